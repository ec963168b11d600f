/*
 * Builds the items of a chat's context menu, choosing each item from the chat's current flags. It
 * offers pin or unpin, mute or unmute, and archive or unarchive, shows mark as read only when
 * there are unread messages, offers leave for groups and channels the user does not own, and
 * always offers delete. Each of the pin, unpin, unmute, archive, unarchive and mark-as-read items
 * runs a remembered ChatListItemWithMenuAction built from the menu flag, the chat, the matching
 * callback and its own index from 0 to 5. Mute, leave and delete only set MutableState flags,
 * which hands the next step to whatever code observes them.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanlaro.app.data.model.Chat

/**
 * The three MutableState flags are written here but come from the caller, so the menu, the mute
 * durations and the two dialogs share state with the code that built this object.
 */
class ChatListItemWithMenuDropdownContent(
    val chat: Chat,
    val showContextMenu: MutableState<Boolean>,
    val onUnpinChat: (Chat) -> Unit,
    val onPinChat: (Chat) -> Unit,
    val onUnmuteChat: (Chat) -> Unit,
    val showMuteDurations: MutableState<Boolean>,
    val onUnarchiveChat: (Chat) -> Unit,
    val onArchiveChat: (Chat) -> Unit,
    val onMarkAsRead: (Chat) -> Unit,
    val showLeaveDialog: MutableState<Boolean>,
    val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Exactly one of pin or unpin is emitted, and the choice follows chat.isPinned at the time
        // of this composition.
        if (chat.isPinned) {
            val unpinText = ComposableSingletonsChatListScreenKt.unpinText
            val icon = ComposableSingletonsChatListScreenKt.unpinIcon
            // Because chat is a key, a Chat that is not equal to the previous one, such as after
            // isPinned changes, gets a fresh action instead of one that holds the stale chat.
            val value = remember(showContextMenu, onUnpinChat, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onUnpinChat, 0)
            }
            DropdownMenuItem(
                text = unpinText,
                onClick = value,
                leadingIcon = icon
            )
        } else {
            val pinText = ComposableSingletonsChatListScreenKt.pinText
            val icon2 = ComposableSingletonsChatListScreenKt.pinIcon
            val value2 = remember(showContextMenu, onPinChat, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onPinChat, 1)
            }
            DropdownMenuItem(
                text = pinText,
                onClick = value2,
                leadingIcon = icon2
            )
        }
        if (chat.isMuted) {
            val unmuteText = ComposableSingletonsChatListScreenKt.unmuteText
            val icon3 = ComposableSingletonsChatListScreenKt.unmuteIcon
            val value3 = remember(showContextMenu, onUnmuteChat, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onUnmuteChat, 2)
            }
            DropdownMenuItem(
                text = unmuteText,
                onClick = value3,
                leadingIcon = icon3
            )
        } else {
            // This item does not close the menu or call a chat callback; its click only sets
            // showMuteDurations.
            val muteText = ComposableSingletonsChatListScreenKt.muteText
            val icon4 = ComposableSingletonsChatListScreenKt.muteIcon
            // Opens the mute duration choices
            val value4 = remember(showMuteDurations) {
                { showMuteDurations.value = true }
            }
            DropdownMenuItem(
                text = muteText,
                onClick = value4,
                leadingIcon = icon4
            )
        }
        if (chat.isArchived) {
            val unarchiveText = ComposableSingletonsChatListScreenKt.unarchiveText
            val icon5 = ComposableSingletonsChatListScreenKt.unarchiveIcon
            val value5 = remember(showContextMenu, onUnarchiveChat, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onUnarchiveChat, 3)
            }
            DropdownMenuItem(
                text = unarchiveText,
                onClick = value5,
                leadingIcon = icon5
            )
        } else {
            val archiveText = ComposableSingletonsChatListScreenKt.archiveText
            val icon6 = ComposableSingletonsChatListScreenKt.archiveIcon
            val value6 = remember(showContextMenu, onArchiveChat, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onArchiveChat, 4)
            }
            DropdownMenuItem(
                text = archiveText,
                onClick = value6,
                leadingIcon = icon6
            )
        }
        // This item is hidden when unreadCount is zero or negative; for example, 3 unread shows it
        // and 0 hides it.
        if (chat.unreadCount > 0) {
            val readText = ComposableSingletonsChatListScreenKt.markAsReadText
            val icon7 = ComposableSingletonsChatListScreenKt.markAsReadIcon
            val value7 = remember(showContextMenu, onMarkAsRead, chat) {
                ChatListItemWithMenuAction(showContextMenu, chat, onMarkAsRead, 5)
            }
            DropdownMenuItem(
                text = readText,
                onClick = value7,
                leadingIcon = icon7
            )
        }
        // Leaving is offered in groups and channels, but not to their owner
        if (chat.type == "group" || chat.type == "channel") {
            // A myRole of null or any other string gets the item, and the match is exact, so
            // "Owner" would not count as the owner.
            if (chat.myRole != "owner") {
                // The label is built inline because it includes the chat type, giving "Leave
                // group" or "Leave channel".
                val leaveText: @Composable () -> Unit = {
                    Text(text = "Leave ${chat.type}")
                }
                // The menu is closed first and then the leave dialog is raised; this item never
                // calls a chat callback itself.
                val value8 = remember(showContextMenu, showLeaveDialog) {
                    {
                        showContextMenu.value = false
                        showLeaveDialog.value = true
                    }
                }
                DropdownMenuItem(
                    text = leaveText,
                    onClick = value8,
                    leadingIcon = ComposableSingletonsChatListScreenKt.leaveIcon
                )
            }
        }
        // Delete appears for every chat type and role, including owners, who get no leave item.
        val deleteText = ComposableSingletonsChatListScreenKt.deleteText
        // This uses the same close-then-open order as leave, and the keys are just the two flags
        // because the lambda captures no chat.
        val value9 = remember(showContextMenu, showDeleteDialog) {
            {
                showContextMenu.value = false
                showDeleteDialog.value = true
            }
        }
        DropdownMenuItem(
            text = deleteText,
            onClick = value9,
            leadingIcon = ComposableSingletonsChatListScreenKt.deleteIcon
        )
    }
}
