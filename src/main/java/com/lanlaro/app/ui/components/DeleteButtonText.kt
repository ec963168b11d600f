/*
 * Shows the localized delete label in the theme's error color, marking the action as destructive
 * through the color scheme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun DeleteButtonText() {
    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
}
