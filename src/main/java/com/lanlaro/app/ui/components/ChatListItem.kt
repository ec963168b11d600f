/*
 * Draws one chat row as four parts: the avatar (with an optional status ring and online dot), the
 * name with its marks, a one-line preview, and a trailing pin or unread badge. The preview picks,
 * in priority order, a typing line, the draft, or the last message. previewText turns the last
 * message into text. For the viewer's own last message, a single or double tick is shown. The
 * double tick comes from the message status or from comparing the lastReadAt string with the
 * message's createdAt string.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.Message
import com.pandatalk.app.debug.R

/**
 * One chat of a list: avatar (ringed while the chat has an unseen status), name with muted/favourite marks,
 * the typing line, draft or last message (the viewer's own, sent by [currentUserId], with its read mark: read
 * once the others have read it, or by [lastReadAt], when the others read up to), and the unread count (or a pin).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatListItem(
    chat: Chat,
    onChatClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    currentUserId: String? = null,
    typingUserName: String? = null,
    isVerified: Boolean = false,
    hasActiveStatus: Boolean = false,
    onStatusRingClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    lastReadAt: String? = null,
    isOnline: Boolean = false,
) {
    // A null name becomes empty and is passed to Avatar as is.
    val name = chat.name ?: ""
    // combinedClickable treats a null onLongClick as having no long-press action. The caller's
    // modifier is applied first, before the fill and padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onChatClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            val ring = if (hasActiveStatus) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier
            // The avatar is clickable only when there is an active status and a handler. Otherwise
            // the tap goes to the row's own click.
            Box(ring.padding(2.dp).clickable(enabled = hasActiveStatus && onStatusRingClick != null) { onStatusRingClick?.invoke() }) {
                // When otherUserId is null, the chat id is used instead as the avatar's userId.
                Avatar(name = name, size = 50.dp, userId = chat.otherUserId ?: chat.id, avatarUrl = chat.avatarUrl)
            }
            if (isOnline) {
                // Drawn after the avatar Box, so the dot sits on top of the avatar's bottom-end
                // corner.
                Box(Modifier.align(Alignment.BottomEnd).size(12.dp).background(Color(0xFF22C55E), CircleShape))
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (isVerified) {
                    Icon(Icons.Filled.Verified, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(start = 4.dp).size(16.dp))
                }
                if (chat.isMuted) {
                    Icon(Icons.Filled.NotificationsOff, stringResource(R.string.content_desc_mute), Modifier.padding(start = 4.dp).size(14.dp), MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (chat.isFavorite) {
                    Icon(Icons.Filled.Star, stringResource(R.string.list_favorite), Modifier.padding(start = 4.dp).size(14.dp), Color(0xFFF5B400))
                }
            }
            // What is typed now, else the unsent draft, else the last message
            val last = chat.lastMessage
            // The viewer's own message gets the bubble_you prefix. In a chat whose type is
            // "group", another sender's name is prefixed instead, so sender S with text "hi" shows
            // "S: hi". In any other chat, only the text is shown.
            val preview = when {
                // The typing line is the typer's name followed by an ellipsis character.
                typingUserName != null -> "$typingUserName…"
                chat.draft.isNotEmpty() -> stringResource(R.string.list_draft, chat.draft)
                last == null -> null
                last.isMine -> stringResource(R.string.bubble_you) + ": " + previewText(last)
                chat.type == "group" && last.senderName.isNotEmpty() -> last.senderName + ": " + previewText(last)
                else -> previewText(last)
            }
            // With no typing, no draft and no last message, the row has only the name line.
            if (preview != null) Row(verticalAlignment = Alignment.CenterVertically) {
                // Typing and draft lines are drawn in the primary colour and never get ticks.
                val accent = typingUserName != null || chat.draft.isNotEmpty()
                // The own last message's ticks, as its bubble draws them
                if (!accent && last != null && (last.isMine || last.senderId == currentUserId)) {
                    // The timestamps are compared as plain strings. This orders them correctly
                    // only when both use the same fixed-width, sortable format. An empty createdAt
                    // never counts as read by this test.
                    val read = last.status == "read" || (lastReadAt != null && last.createdAt.isNotEmpty() && lastReadAt >= last.createdAt)
                    Icon(
                        if (read) Icons.Filled.DoneAll else Icons.Filled.Done, contentDescription = if (read) "read" else "sent",
                        tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 4.dp).size(16.dp),
                    )
                }
                Text(
                    preview, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    color = if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The pin shows only with zero unread. Any unread count replaces it with the badge.
        if (chat.isPinned && chat.unreadCount == 0) {
            Icon(Icons.Filled.PushPin, stringResource(R.string.section_pinned), Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The count is printed in full with no cap. The padding around it makes the
        // primary-coloured circle into a pill for multi-digit counts.
        if (chat.unreadCount > 0) {
            Text(
                chat.unreadCount.toString(),
                fontSize = 12.sp,
                color = Color.White,
                modifier = Modifier.background(MaterialTheme.colorScheme.primary, CircleShape).padding(horizontal = 7.dp, vertical = 2.dp),
            )
        }
    }
}

/**
 * The last message as the list shows it: a sticker, location or contact (whose content is no text) by its kind,
 * a photo, video, voice message or file by its caption, or its kind when it has none.
 */
@Composable
private fun previewText(message: Message): String = when {
    // Sticker, location and contact are tested before the content, so their content is never
    // shown.
    message.type == "sticker" -> stringResource(R.string.content_desc_sticker)
    message.type == "location" -> stringResource(R.string.attach_location)
    message.type == "contact" -> stringResource(R.string.attach_contact)
    // Any other type with non-blank content shows that content, so a captioned photo shows its
    // caption.
    message.content.isNotBlank() -> message.content
    // This flag is tested before the type checks. A message flagged as a video note takes this
    // label whatever its type.
    message.isVideoNote -> stringResource(R.string.attach_video_note)
    message.type == "image" -> stringResource(R.string.attach_photo)
    message.type == "video" -> stringResource(R.string.list_video)
    message.type == "audio" -> stringResource(R.string.list_voice)
    // A type outside these with blank content falls through to its own blank content.
    message.type == "file" -> stringResource(R.string.attach_file)
    else -> message.content
}
