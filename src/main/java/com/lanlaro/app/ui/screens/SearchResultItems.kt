package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.components.Avatar

/** Click action of a chat search result ([id] tags the list it belongs to): passes the chat on. */
class SearchScreenChatAction(val id: Int, val chat: Chat, val cb: Function1<*, *>) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (cb as (Chat) -> Unit)(chat)
    }
}

/** Click action of a user search result: passes the result on. */
class SearchScreenUserAction(val cb: Function1<*, *>, val result: UserSearchResult, val id: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (cb as (UserSearchResult) -> Unit)(result)
    }
}

/** A found user: avatar, name and @username, the parts matching [query] in bold. */
@Composable
internal fun UserSearchResultItem(result: UserSearchResult, query: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val name = result.displayName.ifBlank { result.username }
        Avatar(name = name, size = 50.dp, userId = result.userId, avatarUrl = result.avatarUrl)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                highlighted(name, query), color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Text(highlighted("@" + result.username, query), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, maxLines = 1)
        }
    }
}

/** A found message: sender avatar and name, the text with [query] in bold, and its time. */
@Composable
internal fun MessageSearchResultItem(message: Message, query: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(name = message.senderName, size = 50.dp, userId = message.senderId, avatarUrl = message.senderAvatar)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    message.senderName, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Text(message.createdAt.take(10), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            Text(
                highlighted(message.content, query), color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// The text with every case-insensitive occurrence of query in bold
private fun highlighted(text: String, query: String): AnnotatedString = buildAnnotatedString {
    append(text)
    if (query.isBlank()) return@buildAnnotatedString
    var start = text.indexOf(query, ignoreCase = true)
    while (start >= 0) {
        addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, start + query.length)
        start = text.indexOf(query, start + query.length, ignoreCase = true)
    }
}
