/*
 * Draws a 20dp delete icon in the theme's error color with a localized description for screen
 * readers.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun DeleteIcon() {
    // The tint comes from the color scheme, so it shifts between light and dark themes.
    Icon(
        Icons.Filled.Delete,
        contentDescription = stringResource(R.string.content_desc_delete),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.error
    )
}
