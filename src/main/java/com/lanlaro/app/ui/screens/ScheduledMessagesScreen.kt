package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.model.ScheduledMessage
import com.pandatalk.app.debug.R

/** Messages waiting to be sent: delete, send now, or change text and time (id, content, time). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduledMessagesScreen(
    messages: List<ScheduledMessage>,
    isLoading: Boolean,
    error: String?,
    hasMore: Boolean,
    onBack: () -> Unit,
    onDelete: (String) -> Unit,
    onSendNow: (String) -> Unit,
    onUpdate: (String, String, String) -> Unit,
    onLoadMore: () -> Unit,
    onOpenChat: (String) -> Unit,
) {
    val editing = remember { mutableStateOf<ScheduledMessage?>(null) }
    val toDelete = remember { mutableStateOf<ScheduledMessage?>(null) }
    editing.value?.let { message ->
        ScheduledMessageEditor(message, onClose = { editing.value = null }, onSendNow = { onSendNow(message.id); editing.value = null }) { content, time ->
            onUpdate(message.id, content, time)
            editing.value = null
        }
        return
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.screen_scheduled_messages)) },
                navigationIcon = { IconButton(onClick = onBack) { RegisterScreenLambda1(25)() } }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            error?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
            items(messages, key = { it.id }) { message ->
                // A tap opens the message's chat; its edit icon opens it for editing.
                ScheduledMessageItem(message, onDelete = { toDelete.value = message }, onEdit = { editing.value = message }, onOpen = { onOpenChat(message.chatId) })
            }
            item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    when {
                        isLoading -> CircularProgressIndicator()
                        hasMore -> TextButton(onClick = onLoadMore) { VaultScreenLambda4.instance9(this) }
                        messages.isEmpty() && error == null -> Text(stringResource(R.string.msg_no_results), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
    toDelete.value?.let { message ->
        AlertDialog(
            onDismissRequest = { toDelete.value = null },
            text = { Text(message.content) },
            confirmButton = { TextButton(onClick = { toDelete.value = null; onDelete(message.id) }) { VaultScreenLambda4.instance13(this) } },
            dismissButton = { TextButton(onClick = { toDelete.value = null }) { VaultScreenLambda4.instance2(this) } }
        )
    }
}

/** Edits one scheduled message's text and send time (ISO 8601), or sends it now. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduledMessageEditor(message: ScheduledMessage, onClose: () -> Unit, onSendNow: () -> Unit, onSave: (String, String) -> Unit) {
    val content = remember { mutableStateOf(message.content) }
    val time = remember { mutableStateOf(message.scheduledAt) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { RegisterScreenLambda1(26)() },
                navigationIcon = { IconButton(onClick = onClose) { RegisterScreenLambda1(25)() } },
                actions = { IconButton(onClick = onSendNow) { RegisterScreenLambda1(28)() } }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedTextField(content.value, { content.value = it }, Modifier.fillMaxWidth(), label = { RegisterScreenLambda1(27)() })
            OutlinedTextField(time.value, { time.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text(stringResource(R.string.schedule_time)) }, singleLine = true)
            Button(onClick = { onSave(content.value, time.value) }, Modifier.padding(top = 16.dp), enabled = content.value.isNotBlank()) {
                Text(stringResource(R.string.save))
            }
        }
    }
}
