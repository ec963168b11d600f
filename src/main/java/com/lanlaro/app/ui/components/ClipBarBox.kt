/*
 * Draws a small rounded bar, 32dp wide and 4dp tall, in the theme's outlineVariant color.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
internal fun ClipBarBox() {
    // Padding comes first so its 12dp sits outside the bar, for 28dp of total height; clip
    // precedes background so the fill is rounded, and a 2dp radius on a 4dp height gives fully
    // round ends.
    Box(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .width(32.dp)
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(MaterialTheme.colorScheme.outlineVariant)
    )
}
