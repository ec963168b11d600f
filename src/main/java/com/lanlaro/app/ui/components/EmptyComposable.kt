/*
 * Emits no UI; usable wherever a composable slot requires some content.
 */
package com.lanlaro.app.ui.components

import androidx.compose.runtime.Composable

@Composable
internal fun EmptyComposable() {}
