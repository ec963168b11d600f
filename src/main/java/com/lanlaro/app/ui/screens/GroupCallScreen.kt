package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanlaro.app.data.api.MediaRoom
import com.lanlaro.app.data.api.RequestFailure
import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.viewmodel.ChatViewModel
import com.pandatalk.app.debug.R
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A group call in room [roomId]: joins the room, polls its state from the server (who is in it, whether
 * it ended) and applies each update; leaving closes the room, and an ended call leaves by itself.
 */
@Composable
fun GroupCallScreen(chatViewModel: ChatViewModel, roomId: String, onBack: () -> Unit) {
    val state by chatViewModel.groupCallState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val tracked = remember { AtomicBoolean(true) }
    val connectionState = remember { mutableStateOf("") }
    val ended = remember { mutableStateOf(false) }
    val room = remember { mutableStateOf(roomId) }
    val livekitRoom = remember { mutableStateOf<Closeable?>(null) }
    val pollingJob = remember { mutableStateOf<Job?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val onUpdate = remember { GroupCallScreenLambda(tracked, scope, onBack, connectionState, ended, room, livekitRoom, pollingJob) }

    LaunchedEffect(roomId) {
        try {
            livekitRoom.value = MediaRoom.join(roomId)
        } catch (e: RequestFailure) {
            error.value = e.message
            return@LaunchedEffect
        }
        pollingJob.value = scope.launch {
            while (isActive) {
                chatViewModel.refreshGroupCall(roomId)?.let(onUpdate)
                delay(1000)
            }
        }
    }
    val leave = {
        tracked.set(false)
        pollingJob.value?.cancel()
        VoiceCallScreenLambda24(livekitRoom)
    }
    DisposableEffect(Unit) { onDispose { leave() } }

    val participants = state.participants.takeIf { state.roomId == roomId }.orEmpty()
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { leave(); onBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
            }
            Text(
                stringResource(if (connectionState.value == "connected") R.string.call_connected else R.string.call_connecting),
                color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp,
            )
        }
        error.value?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        LazyColumn(Modifier.weight(1f)) {
            items(participants, key = { it.userId }) { p ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(p.name, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
                    if (p.muted) Icon(Icons.Default.MicOff, stringResource(R.string.content_desc_mute), Modifier.size(18.dp))
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            TextButton(onClick = { leave(); onBack() }) { CallLinksScreenLambda2.`INSTANCE$26`(this) }
            TextButton(onClick = { chatViewModel.endGroupCall(roomId) }) { Text(stringResource(R.string.call_end), color = ErrorRed) }
        }
    }
}
