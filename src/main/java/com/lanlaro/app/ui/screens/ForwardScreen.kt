package com.lanlaro.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.ChatDialogsLambda1
import com.lanlaro.app.ui.components.LazyListItemContent
import com.pandatalk.app.debug.R

/**
 * Picks the chats a message is forwarded to: the user's chats; a tap sends it there. A long press marks chats
 * instead (shown as chips above the list, × takes one out); Forward then sends it to each marked chat.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ForwardScreen(chats: List<Chat>, onPick: (Chat) -> Unit, onBack: () -> Unit, onPickSeveral: (List<Chat>) -> Unit = {}) {
    val marked = remember { mutableStateOf<Set<String>>(emptySet()) }
    val mark = { chat: Chat -> marked.value = if (chat.id in marked.value) marked.value - chat.id else marked.value + chat.id }
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = { IconButton(onClick = onBack) { ChatScreenLambda4.instance5() } },
                title = { Text(stringResource(R.string.forward)) },
                actions = {
                    if (marked.value.isNotEmpty()) TextButton(onClick = { onPickSeveral(chats.filter { it.id in marked.value }) }) { Text(stringResource(R.string.forward)) }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            if (marked.value.isNotEmpty()) item {
                val chip = LazyListItemContent(marked.value.toList(), chats, marked, 2)
                LazyRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) { items(marked.value.size) { index -> chip(this, index) } }
            }
            if (chats.isEmpty()) {
                item { ChatDialogsLambda1.INSTANCE17(this) }
            } else {
                item { ChatDialogsLambda1.INSTANCE16(this) }
                items(chats, key = { it.id }) { chat ->
                    val onClick = { if (marked.value.isEmpty()) onPick(chat) else mark(chat) }
                    Row(Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = { mark(chat) }).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(chat.name.orEmpty(), size = 44.dp, userId = chat.id, avatarUrl = chat.avatarUrl)
                        Spacer(Modifier.width(12.dp))
                        Text(chat.name.orEmpty(), fontSize = 16.sp, modifier = Modifier.weight(1f))
                        if (chat.id in marked.value) Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}
