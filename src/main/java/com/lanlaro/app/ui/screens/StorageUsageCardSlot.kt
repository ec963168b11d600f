/*
 * Draws the inner content of a button in one of three layouts, chosen by classId. The two
 * MutableState values are typed with a star, so each read casts them to the type that layout
 * expects, and a mismatched value throws ClassCastException. The states are read inside the
 * composable, so Compose redraws the content when either value changes.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

/**
 * Button content shared by several screens. [classId] picks the variant, and the
 * variant decides whether each state holds a Boolean or a String.
 */
class StorageUsageCardSlot(
    private val cleared: MutableState<*>,
    private val confirmClear: MutableState<*>,
    private val classId: Int,
) {
    /**
     * Being an operator, an instance can be called directly as slot(scope) from a row's content
     * lambda.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Types each branch expects: 0 takes two Booleans; 1 takes a Boolean cleared and a String
        // confirmClear; any other id takes a String cleared and a Boolean confirmClear.
        when (classId) {
            0 -> {
                Text(
                    text = when {
                        // cleared is checked first, so when both flags are true the label is
                        // cache_cleared.
                        cleared.value as Boolean -> stringResource(R.string.cache_cleared)
                        confirmClear.value as Boolean -> stringResource(R.string.btn_clear_cache_confirm)
                        else -> stringResource(R.string.btn_clear_cache)
                    },
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            1 -> {
                // The spinner and its 8dp spacer appear only while cleared is true, which places
                // them before the label in the row.
                if (cleared.value as Boolean) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // While cleared is true, confirmClear's text is shown. A blank value such as "" or
                // "  " falls back to the creating string.
                Text(
                    text = if (cleared.value as Boolean) {
                        (confirmClear.value as String).ifBlank { stringResource(R.string.create_sticker_pack_creating) }
                    } else {
                        stringResource(R.string.create_sticker_pack_create_button)
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            else -> {
                // The label is in the primary colour only if cleared is non-blank and confirmClear
                // is false. For example, "a" with false gives primary, and "a" with true gives
                // outlineVariant.
                Text(
                    text = stringResource(R.string.create),
                    color = if ((cleared.value as String).isNotBlank() && !(confirmClear.value as Boolean))
                        MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
