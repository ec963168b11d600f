/*
 * Renders small fixed pieces of chat-list UI, chosen by the integer held in the instance. One
 * invoke overload draws a single Text label inside a RowScope. The other draws section headers, an
 * empty-search message or a divider inside a LazyItemScope. Neither overload reads its scope
 * argument; the argument type only decides which overload, and so which table of IDs, applies. An
 * ID missing from the called overload's table falls through to that overload's else branch instead
 * of failing.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanlaro.app.ui.components.SectionHeader
import com.pandatalk.app.debug.R

// classId selects which of the chat list's small composable lambdas is rendered.
class ChatListScreenLambda20(
    private val classId: Int,
) {
    /**
     * Handles IDs 0–8, 18 and 21–28. Any other value, including an ID listed in the LazyItemScope
     * overload such as 9, renders the tfa_nudge_later label at 13sp.
     */
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        // Several IDs draw the same cancel string but style it differently: 2, 4, 6, 7 and 8 tint
        // it onSurfaceVariant, while 21, 24, 26 and 28 keep the default Text color. Labels for
        // revoke, clear history, remove, delete and leave use the theme's error color.
        when (classId) {
            0 -> {
                // Retry sets SemiBold but no color, so it takes the content color provided by the
                // enclosing row.
                Text(text = stringResource(R.string.retry), fontWeight = FontWeight.SemiBold)
            }
            1 -> {
                val text = stringResource(R.string.btn_revoke)
                Text(text = text, color = MaterialTheme.colorScheme.error)
            }
            2 -> {
                val text = stringResource(R.string.cancel)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            3 -> {
                val text = stringResource(R.string.action_clear_history)
                Text(text = text, color = MaterialTheme.colorScheme.error)
            }
            4 -> {
                val text = stringResource(R.string.cancel)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            5 -> {
                val text = stringResource(R.string.remove)
                Text(text = text, color = MaterialTheme.colorScheme.error)
            }
            6 -> {
                val text = stringResource(R.string.cancel)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            7 -> {
                val text = stringResource(R.string.cancel)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            8 -> {
                val text = stringResource(R.string.cancel)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // This label carries its own 16dp horizontal and 4dp vertical padding plus a fixed
            // 15sp size, instead of relying on the caller's styling like the other labels.
            18 -> {
                val text = stringResource(R.string.msg_new_chat_hint)
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            21 -> {
                Text(text = stringResource(R.string.cancel))
            }
            // IDs 22 and 23 show the same folder_delete_btn string: 22 marks it as destructive
            // with error color and SemiBold, while 23 uses default styling.
            22 -> {
                val text = stringResource(R.string.folder_delete_btn)
                Text(text = text, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold)
            }
            23 -> {
                Text(text = stringResource(R.string.folder_delete_btn))
            }
            24 -> {
                Text(text = stringResource(R.string.cancel))
            }
            25 -> {
                val text = stringResource(R.string.delete)
                Text(text = text, color = MaterialTheme.colorScheme.error)
            }
            26 -> {
                Text(text = stringResource(R.string.cancel))
            }
            27 -> {
                val text = stringResource(R.string.btn_leave)
                Text(text = text, color = MaterialTheme.colorScheme.error)
            }
            28 -> {
                Text(text = stringResource(R.string.cancel))
            }
            else -> {
                // Fallback for every unlisted ID; its 13sp size sets it apart from the other
                // labels, which use the default size.
                val text = stringResource(R.string.tfa_nudge_later)
                Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
        }
    }

    /**
     * Handles IDs 9–17 and 19; every other value draws the divider plus all-chats header from the
     * else branch.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // IDs 9–11 use ChannelSectionHeader, while 12–16 and 19 use SectionHeader from the
        // components package.
        when (classId) {
            9 -> {
                ChannelSectionHeader(title = stringResource(R.string.section_information))
            }
            10 -> {
                // The 8dp spacer separates the invite-link and actions headers from the item
                // above; ID 9 emits its header with no spacer.
                Spacer(modifier = Modifier.height(8.dp))
                ChannelSectionHeader(title = stringResource(R.string.section_invite_link))
            }
            11 -> {
                Spacer(modifier = Modifier.height(8.dp))
                ChannelSectionHeader(title = stringResource(R.string.section_actions))
            }
            12 -> {
                SectionHeader(title = stringResource(R.string.section_chats))
            }
            13 -> {
                SectionHeader(title = stringResource(R.string.section_people))
            }
            14 -> {
                SectionHeader(title = stringResource(R.string.section_groups))
            }
            15 -> {
                SectionHeader(title = stringResource(R.string.section_channels))
            }
            16 -> {
                SectionHeader(title = stringResource(R.string.section_messages))
            }
            17 -> {
                // The column fills the width with 32dp padding and centers its children
                // horizontally, while each Text also sets its own TextAlign for wrapped lines.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "\ud83d\udd0d",
                        style = MaterialTheme.typography.displayMedium,
                        textAlign = TextAlign.Center,
                    )
                    // Spacers of 12dp and then 8dp separate the glyph, the title and the tips.
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.msg_no_results),
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Start alignment with a 22sp line height makes multi-line tips wrap as a
                    // paragraph, whereas the other two texts in this column are centered.
                    Text(
                        text = stringResource(R.string.help_search_tips),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        lineHeight = 22.sp,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Start,
                    )
                }
            }
            19 -> {
                // The pinned header is the only SectionHeader call here that passes an icon.
                val icon = Icons.Filled.PushPin
                SectionHeader(title = stringResource(R.string.section_pinned), icon = icon)
            }
            else -> {
                // A half-alpha outline divider is drawn directly above the all-chats header. This
                // pair is what any ID outside 9–17 and 19 produces.
                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                )
                SectionHeader(title = stringResource(R.string.section_all_chats))
            }
        }
    }
}
