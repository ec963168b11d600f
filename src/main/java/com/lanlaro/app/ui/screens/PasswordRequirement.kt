/*
 * Draws one checklist line as a small icon and a text tinted in the same color, both chosen from
 * the met and warning flags.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.ui.theme.SuccessGreen

/** One line of the password checklist: green check when met, red cross on warning, else an empty circle. */
@Composable
fun PasswordRequirement(text: String, met: Boolean, warning: Boolean = false) {
    // met is tested before warning, so a line that is both met and warned shows the green check.
    // The same color tints both the icon and the text, so they always agree.
    val color = when {
        met -> SuccessGreen
        warning -> ErrorRed
        else -> MaterialTheme.colorScheme.outlineVariant
    }
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = when {
                met -> Icons.Filled.CheckCircle
                warning -> Icons.Filled.Close
                else -> Icons.Outlined.Circle
            },
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = color
        )
        Spacer(Modifier.width(6.dp))
        Text(text, fontSize = 12.sp, color = color)
    }
}
