/*
 * Draws a 20dp white share icon with no content description.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ShareIcon() {
    // With a null description, accessibility services skip this icon, so the meaning must come
    // from nearby text.
    Icon(
        Icons.Filled.Share,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
