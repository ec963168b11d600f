/*
 * Shows the localized delete string in the theme's error color, so the label adapts to light and
 * dark schemes.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun DeleteText() {
    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
}
