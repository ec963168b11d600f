/*
 * Draws a 20dp white copy icon with no content description.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun CopyLinkIcon() {
    // A null description makes accessibility services skip the icon, so any label next to it must
    // carry the meaning.
    Icon(Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
}
