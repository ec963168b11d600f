/*
 * Draws small fixed pieces of Compose UI, chosen by an integer id fixed when the object is built.
 * The pieces are button labels for row content, and section headers or an empty-list message for
 * lazy-list items. The RowScope overload handles ids 0–14 and 18–22 and falls back to an
 * upgrade-later label for any other id. The LazyItemScope overload handles ids 15 and 16 and falls
 * back to a no-chats message. The companion holds one shared instance for each id 0–23, and which
 * overload runs depends only on the scope type the caller passes.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

/**
 * Shared button labels and list items for the chat dialogs; [classId] selects which one is drawn.
 */
class ChatDialogsLambda1(private val classId: Int) {
    /**
     * Neither overload reads its scope argument. Every string comes from stringResource during
     * composition, so labels follow the current locale. Ids 15, 16 and 17 have no branch here, so
     * an instance built with one of them draws the else label.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        when (classId) {
            // Ids 0, 1, 5 and 7 draw identical delete labels in the theme's error color. Changing
            // one of these branches does not change the others.
            0 -> run {
                Text(
                    text = stringResource(R.string.delete),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            1 -> run {
                Text(
                    text = stringResource(R.string.delete),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Ids 2, 3, 4, 6 and 8 draw identical cancel labels in onSurfaceVariant.
            2 -> run {
                Text(
                    text = stringResource(R.string.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            3 -> run {
                Text(
                    text = stringResource(R.string.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            4 -> run {
                Text(
                    text = stringResource(R.string.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            5 -> run {
                Text(
                    text = stringResource(R.string.delete),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            6 -> run {
                Text(
                    text = stringResource(R.string.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            7 -> run {
                Text(
                    text = stringResource(R.string.delete),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            8 -> run {
                Text(
                    text = stringResource(R.string.cancel),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Id 9 uses 14 sp, the same size as the else fallback.
            9 -> run {
                Text(
                    text = stringResource(R.string.coach_skip),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }
            // This is a literal rather than a string resource, so it is not translated.
            10 -> run {
                Text(text = "\ud83d\udd12", fontSize = 12.sp)
            }
            // Ids 11 and 13 set no color, so they take the content color of whatever surrounds
            // them.
            11 -> run {
                Text(text = stringResource(R.string.btn_uninstall_pack), fontSize = 12.sp)
            }
            // Ids 12 and 14 produce the same install label in onPrimary, which is the contrast
            // color for content placed on the primary color.
            12 -> run {
                Text(
                    text = stringResource(R.string.btn_install_pack),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 12.sp,
                )
            }
            13 -> run {
                Text(text = stringResource(R.string.btn_installed_pack), fontSize = 12.sp)
            }
            14 -> run {
                Text(
                    text = stringResource(R.string.btn_install_pack),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 12.sp,
                )
            }
            // Ids 18–21 set no color or size and inherit the enclosing text style. Ids 18, 19 and
            // 21 use the platform's own ok and cancel strings, while id 20 uses the app's
            // schedule_confirm string.
            18 -> run {
                Text(stringResource(android.R.string.ok))
            }
            19 -> run {
                Text(stringResource(android.R.string.cancel))
            }
            20 -> run {
                Text(stringResource(R.string.schedule_confirm))
            }
            21 -> run {
                Text(stringResource(android.R.string.cancel))
            }
            // Id 22 is the only label here with an explicit weight, SemiBold at 15 sp.
            22 -> run {
                Text(
                    text = stringResource(R.string.payment_send),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            else -> run {
                // This branch catches every id not listed above, including 15–17, 23, negative ids
                // and ids above 23.
                Text(
                    text = stringResource(R.string.upgrade_later),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }
        }
    }

    /**
     * The two header ids pass their resolved title to SectionHeader. Every other id, including
     * 0–14 and 17–23, draws the empty-state message.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (classId) {
            15 -> run {
                SectionHeader(stringResource(R.string.section_recent_chats))
            }
            16 -> run {
                SectionHeader(stringResource(R.string.section_all_chats))
            }
            else -> run {
                // fillMaxWidth together with Center alignment centers the message across the list.
                // The 32 dp padding applies on all four sides.
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Companion.Center,
                ) {
                    Text(
                        text = stringResource(R.string.msg_no_chats_found),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                }
            }
        }
    }

    companion object {
        @JvmField val INSTANCE = ChatDialogsLambda1(0)
        @JvmField val INSTANCE1 = ChatDialogsLambda1(1)
        @JvmField val INSTANCE2 = ChatDialogsLambda1(2)
        @JvmField val INSTANCE3 = ChatDialogsLambda1(3)
        @JvmField val INSTANCE4 = ChatDialogsLambda1(4)
        @JvmField val INSTANCE5 = ChatDialogsLambda1(5)
        @JvmField val INSTANCE6 = ChatDialogsLambda1(6)
        @JvmField val INSTANCE7 = ChatDialogsLambda1(7)
        @JvmField val INSTANCE8 = ChatDialogsLambda1(8)
        @JvmField val INSTANCE9 = ChatDialogsLambda1(9)
        @JvmField val INSTANCE10 = ChatDialogsLambda1(10)
        @JvmField val INSTANCE11 = ChatDialogsLambda1(11)
        @JvmField val INSTANCE12 = ChatDialogsLambda1(12)
        @JvmField val INSTANCE13 = ChatDialogsLambda1(13)
        @JvmField val INSTANCE14 = ChatDialogsLambda1(14)
        @JvmField val INSTANCE15 = ChatDialogsLambda1(15)
        @JvmField val INSTANCE16 = ChatDialogsLambda1(16)
        @JvmField val INSTANCE17 = ChatDialogsLambda1(17)
        @JvmField val INSTANCE18 = ChatDialogsLambda1(18)
        @JvmField val INSTANCE19 = ChatDialogsLambda1(19)
        @JvmField val INSTANCE20 = ChatDialogsLambda1(20)
        @JvmField val INSTANCE21 = ChatDialogsLambda1(21)
        @JvmField val INSTANCE22 = ChatDialogsLambda1(22)
        @JvmField val INSTANCE23 = ChatDialogsLambda1(23)
    }
}
