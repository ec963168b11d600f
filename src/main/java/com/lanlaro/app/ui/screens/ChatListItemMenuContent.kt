/*
 * Renders one chat row with its long-press context menu, a mute-duration menu and delete and leave
 * confirmation dialogs. Four MutableState<Boolean> flags from the caller decide what is shown, and
 * each menu or dialog appears only while its flag is true. A long press sets the context-menu
 * flag, and the dropdown content is handed the other three flags. The mute-duration menu replaces
 * the context menu rather than stacking on it. Mute choices call onMuteChat here, while the other
 * chat callbacks are passed on to the dropdown content and the dialog buttons.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.ui.components.ChatListItem
import com.pandatalk.app.debug.R

/**
 * Content of a swipeable chat row: the chat item itself plus its context menu,
 * mute-duration menu and the delete / leave confirmation dialogs.
 */
class ChatListItemMenuContent(
    @JvmField val `$chat`: Chat,
    @JvmField val `$onClick`: (Chat) -> Unit,
    @JvmField val `$hasActiveStatus`: Boolean,
    @JvmField val `$onStatusRingClick`: (() -> Unit)?,
    @JvmField val `$showContextMenu$delegate`: MutableState<Boolean>,
    @JvmField val `$currentUserId`: String?,
    @JvmField val `$typingUserName`: String?,
    @JvmField val `$isVerified`: Boolean,
    @JvmField val `$showMuteDurations$delegate`: MutableState<Boolean>,
    @JvmField val `$showDeleteDialog$delegate`: MutableState<Boolean>,
    @JvmField val `$showLeaveDialog$delegate`: MutableState<Boolean>,
    @JvmField val `$onUnpinChat`: (Chat) -> Unit,
    @JvmField val `$onPinChat`: (Chat) -> Unit,
    @JvmField val `$onUnmuteChat`: (Chat) -> Unit,
    @JvmField val `$onUnarchiveChat`: (Chat) -> Unit,
    @JvmField val `$onArchiveChat`: (Chat) -> Unit,
    @JvmField val `$onMarkAsRead`: (Chat) -> Unit,
    @JvmField val `$onMuteChat`: (Chat, Int) -> Unit,
    @JvmField val `$onDeleteChat`: (Chat) -> Unit,
    @JvmField val `$onLeaveChat`: (Chat) -> Unit
) {
    /**
     * Receives the RowScope of the row. It reads all four flag values during composition, so
     * changing any flag recomposes this content and shows or hides the matching menu or dialog.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        val chat = `$chat`
        // The click action is rebuilt only when the chat id or the click callback changes, so it
        // keeps the chat it captured for as long as the id stays the same.
        val onItemClick = remember(chat.id, `$onClick`) {
            SearchScreenChatAction(1, chat, `$onClick`)
        }
        val showContextMenu = `$showContextMenu$delegate`
        // Sets the shared context-menu flag, which opens the first DropdownMenu below.
        val onItemLongPress = remember(chat.id) { { showContextMenu.value = true } }
        val hasActiveStatus = `$hasActiveStatus`
        // The status-ring handler is passed on only when the chat has an active status; otherwise
        // ChatListItem gets null.
        val onStatusClick = if (hasActiveStatus) `$onStatusRingClick` else null
        val showMuteDurations = `$showMuteDurations$delegate`
        val showDeleteDialog = `$showDeleteDialog$delegate`
        val showLeaveDialog = `$showLeaveDialog$delegate`

        // Box wrapping the item so the menus anchor to it
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            ChatListItem(
                chat, onItemClick, onItemLongPress, `$currentUserId`, `$typingUserName`, `$isVerified`,
                hasActiveStatus, onStatusClick
            )

            // Context menu stays hidden while the mute-duration menu is open
            val showMenu = showContextMenu.value && !showMuteDurations.value
            // Clears the context-menu flag when the user taps outside the menu or presses back.
            val onMenuDismiss = remember(showContextMenu) { { showContextMenu.value = false } }
            DropdownMenu(showMenu, onMenuDismiss) {
                // The dropdown content is built with the same flag objects, so any flag it sets is
                // seen directly by the menus and dialogs in this Box.
                ChatListItemWithMenuDropdownContent(
                    chat, showContextMenu, `$onUnpinChat`, `$onPinChat`, `$onUnmuteChat`,
                    showMuteDurations, `$onUnarchiveChat`, `$onArchiveChat`, `$onMarkAsRead`,
                    showLeaveDialog, showDeleteDialog
                )(this)
            }

            val showDurations = showMuteDurations.value
            // Both flags must be cleared. If only the mute flag were reset, showContextMenu would
            // still be true, so showMenu would evaluate to true && !false and the context menu
            // would reopen.
            val onDurationsDismiss = remember(showMuteDurations, showContextMenu) {
                {
                    showMuteDurations.value = false
                    showContextMenu.value = false
                }
            }
            DropdownMenu(showDurations, onDurationsDismiss) {
                // Durations go to onMuteChat in seconds; 0 mutes until unmuted.
                val durations = listOf(
                    ChatListScreenLambda4.instance22 to 3600,
                    ChatListScreenLambda4.instance23 to 8 * 3600,
                    ChatListScreenLambda4.instance24 to 24 * 3600,
                    ChatListScreenLambda4.instance25 to 7 * 24 * 3600,
                    ChatListScreenLambda4.instance27 to 0
                )
                // Each pair becomes one item. Picking the second pair, for example, calls
                // onMuteChat(chat, 28800) and then closes both menus.
                for ((label, seconds) in durations) {
                    DropdownMenuItem(text = { label() }, onClick = {
                        `$onMuteChat`(chat, seconds)
                        onDurationsDismiss()
                    })
                }
            }

            // The delete dialog is composed only while its flag is set. Its dismiss lambda is
            // remembered against that same state object.
            if (showDeleteDialog.value) {
                // Tapping outside the dialog and pressing the cancel button both run this lambda,
                // which hides the dialog.
                val onDeleteDismiss = remember(showDeleteDialog) { { showDeleteDialog.value = false } }
                AlertDialog(
                    onDeleteDismiss,
                    { ChatListItemWithMenuDialogButton(showDeleteDialog, `$onDeleteChat`, chat, 0)() },
                    dismissButton = { TextButton(onDeleteDismiss) { ChatListScreenLambda20(26)(this) } },
                    title = { ChatListScreenLambda4.instance28() },
                    text = { ChatListScreenLambda4.instance29() }
                )
            }
            // The leave dialog follows the same pattern as the delete dialog, using the leave
            // flag, onLeaveChat and 1 for its confirm button. The title falls back to an empty
            // name when chat.name is null. For any chat type other than "group", text is null, so
            // the dialog shows no body text.
            if (showLeaveDialog.value) {
                val onLeaveDismiss = remember(showLeaveDialog) { { showLeaveDialog.value = false } }
                AlertDialog(
                    onLeaveDismiss,
                    { ChatListItemWithMenuDialogButton(showLeaveDialog, `$onLeaveChat`, chat, 1)() },
                    dismissButton = { TextButton(onLeaveDismiss) { ChatListScreenLambda20(28)(this) } },
                    // The title names the chat; a group also says what leaving means.
                    title = {
                        Text(stringResource(R.string.confirm_leave_channel, chat.name ?: ""), fontWeight = FontWeight.Bold)
                    },
                    text = if (chat.type == "group") {
                        { Text(stringResource(R.string.confirm_leave_group_desc)) }
                    } else null
                )
            }
        }
    }
}
