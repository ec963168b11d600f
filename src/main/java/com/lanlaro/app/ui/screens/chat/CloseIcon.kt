/*
 * Draws the Material close icon, tinted onSurfaceVariant, with the localized close string as its
 * accessibility description.
 */
package com.lanlaro.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun CloseIcon() {
    Icon(Icons.Default.Close, stringResource(R.string.close), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
