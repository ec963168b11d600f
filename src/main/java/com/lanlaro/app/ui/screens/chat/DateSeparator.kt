/*
 * Draws a full-width row with the day label centred in it, as a small rounded pill whose fill is
 * the theme's surfaceVariant at 80% opacity.
 */
package com.lanlaro.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Centred day label between the messages of two days. */
@Composable
internal fun DateSeparator(label: String) {
    // The Box takes the full width so that Alignment.Center can centre the pill in the row; the
    // vertical padding keeps it apart from the messages above and below.
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // The background comes before the padding, so the rounded fill reaches 10dp past the text
        // on each side and 3dp above and below it.
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
                .padding(horizontal = 10.dp, vertical = 3.dp)
        )
    }
}
