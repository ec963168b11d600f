package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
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
import com.pandatalk.app.debug.R

/** Picks the chat a message is forwarded to: the user's chats; a tap sends it there. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardScreen(chats: List<Chat>, onPick: (Chat) -> Unit, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = { IconButton(onClick = onBack) { ChatScreenLambda4.instance5() } },
                title = { Text(stringResource(R.string.forward)) },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            if (chats.isEmpty()) {
                item { ChatDialogsLambda1.INSTANCE17(this) }
            } else {
                item { ChatDialogsLambda1.INSTANCE16(this) }
                items(chats, key = { it.id }) { chat ->
                    Row(Modifier.fillMaxWidth().clickable { onPick(chat) }.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(chat.name.orEmpty(), size = 44.dp, userId = chat.id, avatarUrl = chat.avatarUrl)
                        Spacer(Modifier.width(12.dp))
                        Text(chat.name.orEmpty(), fontSize = 16.sp)
                    }
                }
            }
        }
    }
}
