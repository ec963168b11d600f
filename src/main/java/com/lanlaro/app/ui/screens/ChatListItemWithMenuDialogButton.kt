/*
 * Renders one of two chat dialog confirm buttons, with its label and click action chosen by
 * variant. The action is a ChatListItemWithMenuAction built from the dialog flag, the chat and
 * onDeleteChat, and remember holds it so it is rebuilt only when one of those three changes.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanlaro.app.data.model.Chat

class ChatListItemWithMenuDialogButton(
    val showDeleteDialog: MutableState<Boolean>,
    val onDeleteChat: (Chat) -> Unit,
    val chat: Chat,
    val variant: Int
) {
    @Composable
    operator fun invoke() {
        // Variant 0 is the delete confirmation, any other value the second dialog's button
        if (variant == 0) {
            val value = remember(showDeleteDialog, onDeleteChat, chat) {
                ChatListItemWithMenuAction(showDeleteDialog, chat, onDeleteChat, 6)
            }
            TextButton(
                onClick = value,
                content = ComposableSingletonsChatListScreenKt.deleteConfirmText
            )
        } else {
            // Index 7 rather than 6 keeps this action apart from the first branch's, though both
            // take the same three inputs.
            val value2 = remember(showDeleteDialog, onDeleteChat, chat) {
                ChatListItemWithMenuAction(showDeleteDialog, chat, onDeleteChat, 7)
            }
            TextButton(
                onClick = value2,
                content = ComposableSingletonsChatListScreenKt.leaveConfirmText
            )
        }
    }
}
