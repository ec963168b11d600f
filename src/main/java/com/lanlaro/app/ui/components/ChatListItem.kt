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
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat

/**
 * One chat of a list: avatar (ringed while the chat has an unseen status), name, typing line and unread
 * count. [currentUserId] and [lastReadAt] are the viewer's, taken for read marks that are not drawn yet.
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
    val name = chat.name ?: ""
    Row(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onChatClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            val ring = if (hasActiveStatus) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier
            Box(ring.padding(2.dp).clickable(enabled = hasActiveStatus && onStatusRingClick != null) { onStatusRingClick?.invoke() }) {
                Avatar(name = name, size = 50.dp, userId = chat.otherUserId ?: chat.id, avatarUrl = chat.avatarUrl)
            }
            if (isOnline) {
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
            }
            if (typingUserName != null) {
                Text("$typingUserName…", fontSize = 13.sp, color = MaterialTheme.colorScheme.primary, maxLines = 1)
            }
        }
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
