/*
 * Draws a close icon labeled with the localized cancel string, tinted pure white regardless of
 * theme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun CancelIcon() {
    // No size modifier is given, so the Material 3 icon default of 24dp applies.
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cancel), tint = Color.White)
}
