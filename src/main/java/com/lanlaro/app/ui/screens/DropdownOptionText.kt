/*
 * Draws one option label of a dropdown. invoke compares index with selectedIndex and colours the
 * text primary on a match and onBackground otherwise, so only the matching entry stands out.
 * classId picks the size: 0 forces 15 sp, and any other value keeps Text's default size.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Text of one dropdown option; the selected option is drawn in the primary colour. */
class DropdownOptionText(
    @JvmField val option: String,
    @JvmField val index: Int,
    @JvmField val selectedIndex: Int,
    @JvmField val classId: Int,
) {
    @Composable
    operator fun invoke() {
        // Both branches choose the colour the same way and differ only in fontSize.
        when (classId) {
            0 -> {
                val color: Color
                // Example: index 2 with selectedIndex 2 gives primary. A selectedIndex of -1
                // matches no option, so every label uses onBackground.
                if (index == selectedIndex) {
                    color = MaterialTheme.colorScheme.primary
                } else {
                    color = MaterialTheme.colorScheme.onBackground
                }
                Text(option, color = color, fontSize = 15.sp)
            }
            else -> {
                val color: Color
                if (index == selectedIndex) {
                    color = MaterialTheme.colorScheme.primary
                } else {
                    color = MaterialTheme.colorScheme.onBackground
                }
                Text(option, color = color)
            }
        }
    }
}
