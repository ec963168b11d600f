/*
 * Draws one row of a lazy list, and the tab number decides which list the row comes from. On the
 * contacts tab, tapping a contact sends it into the current chat. The chats tab shows a chat entry
 * with online status and a divider, and any other tab shows a scheduled message. The caller owns
 * every MutableState holder, and this code only writes to them from click handlers. The index must
 * be valid for whichever list the tab selects.
 */
package com.lanlaro.app.ui.navigation.routes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.data.model.ScheduledMessage
import com.lanlaro.app.ui.components.ChatListItem
import com.lanlaro.app.ui.screens.ScheduledMessageItem
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Содержимое одного элемента ленивого списка с номером [index]:
 * [visibleTab] выбирает список — 0 контакты, 1 чаты, иначе запланированные сообщения.
 */
@Composable
internal fun LazyItemScope.ChatRoutesItemContent(
    visibleTab: Int,
    index: Int,
    filteredContacts: List<ContactItem>,
    filteredChats: List<Chat>,
    scheduledMessages: List<ScheduledMessage>,
    chatViewModel: ChatViewModel,
    chatId: String,
    showContactPicker: MutableState<Boolean>,
    snackbarError: MutableState<String?>,
    onOpenChat: (String) -> Unit,
    myUserId: String,
    lastReadAt: Map<String, String>,
    onlineUserIds: Set<String>,
    messageToDelete: MutableState<ScheduledMessage?>,
    showDeleteDialog: MutableState<Boolean>,
    onEditScheduledMessage: (ScheduledMessage) -> Unit,
    onOpenScheduledChat: (String) -> Unit
) {
    // Any value other than 0 or 1, such as 2 or -1, falls through to the scheduled-messages
    // branch.
    when (visibleTab) {
        0 -> {
            // The filtered list is indexed directly, so the caller must size the lazy list from
            // the same filtered contacts, and an index past its end throws.
            val contact = filteredContacts[index]
            val contactName = contact.displayName
            val contactUsername = contact.username
            // The picker is closed before sendContact is called. Any error passed to the callback
            // is written into the shared snackbar state for the caller to show.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            showContactPicker.value = false
                            chatViewModel.sendContact(chatId, contact) { error ->
                                snackbarError.value = error
                            }
                        }
                    )
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Round 40 dp avatar with a gradient fill that shows the contact's first
                // character.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFF97316),
                                    Color(0xFFFB923C)
                                )
                            ),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // For an empty display name, take(1) returns an empty string instead of
                    // throwing, so the avatar is left blank; "anna" shows "A".
                    Text(
                        contactName.take(1).uppercase(),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        contactName,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The @handle line is left out when the username is empty or only whitespace,
                    // so the row then holds just the name.
                    if (contactUsername.isNotBlank()) {
                        Text(
                            text = "@$contactUsername",
                            color = Color(0xFFA3A3A3),
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        1 -> {
            val chat = filteredChats[index]
            // The click lambda is remembered with onOpenChat and chat as keys, so it keeps its
            // identity until either of them changes. Online status is true only for direct chats
            // whose other user id is in onlineUserIds, so other chat types never show it.
            ChatListItem(
                chat = chat,
                onChatClick = remember(onOpenChat, chat) { { onOpenChat(chat.id) } },
                currentUserId = myUserId,
                lastReadAt = lastReadAt[chat.id],
                isOnline = chat.type == "direct" &&
                    chat.otherUserId != null &&
                    onlineUserIds.contains(chat.otherUserId)
            )
            // Only chat rows get this divider; contact and scheduled rows have none.
            HorizontalDivider(
                modifier = Modifier.padding(start = 78.dp),
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
            )
        }
        else -> {
            // The index must fall inside scheduledMessages, which is used as given with no
            // filtering.
            val message = scheduledMessages[index]
            // onDelete does not delete anything. It stores the message and raises the dialog flag,
            // leaving the decision to the caller's dialog. All three callbacks are remembered per
            // message.
            ScheduledMessageItem(
                message = message,
                onDelete = remember(messageToDelete, message, showDeleteDialog) {
                    {
                        messageToDelete.value = message
                        showDeleteDialog.value = true
                    }
                },
                onEdit = remember(onEditScheduledMessage, message) { { onEditScheduledMessage(message) } },
                onOpen = remember(onOpenScheduledChat, message) { { onOpenScheduledChat(message.chatId) } }
            )
        }
    }
}
