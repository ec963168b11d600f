/*
 * Draws a 20dp white copy icon with a localized description, so screen readers announce it.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun CopyIcon() {
    // White is fixed, not taken from the theme, so the icon only reads on a dark enough surface.
    Icon(
        Icons.Filled.ContentCopy,
        contentDescription = stringResource(R.string.content_desc_copy),
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
