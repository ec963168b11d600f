package com.lanlaro.app.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A direct call with [userId]: the server creates the call (unless a profile or the call history already
 * did), the microphone (and camera for video) is asked for, the call's room is joined and rings until the
 * callee answers. Hang up and mute act on the room; leaving the screen hangs up.
 */
@Composable
fun CallScreen(chatViewModel: ChatViewModel, userId: String, isVideo: Boolean, onBack: () -> Unit) {
    val session by chatViewModel.activeCall.collectAsStateWithLifecycle()
    // A finished call, or one with someone else, is not this screen's.
    val call = session.call.takeIf { session.userId == userId && !session.ended }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val micGranted = remember { mutableStateOf<Boolean?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val roomId = remember { mutableStateOf<String?>(null) }
    val livekitRoom = remember { mutableStateOf<Closeable?>(null) }
    val callState = remember { mutableStateOf(CallState.CONNECTING) }
    var muted by remember { mutableStateOf(false) }

    LaunchedEffect(userId) {
        val current = chatViewModel.activeCall.value
        if (current.userId != userId || current.ended) chatViewModel.startCall(userId, isVideo)
    }
    LaunchedEffect(call?.roomId) { call?.roomId?.let { roomId.value = it } }

    // A denial is reported as "declined" for the created call, and ends it here.
    val onPermission = remember(call?.id) {
        GroupCallScreenLambda(context, call?.id, scope, micGranted, error, roomId, livekitRoom, callState)
    }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        onPermission(result.values.all { it })
    }
    LaunchedEffect(roomId.value) {
        if (roomId.value != null && micGranted.value == null) {
            launcher.launch(if (isVideo) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) else arrayOf(Manifest.permission.RECORD_AUDIO))
        }
    }
    LaunchedEffect(micGranted.value, roomId.value) {
        val id = roomId.value
        if (micGranted.value == true && id != null && livekitRoom.value == null && callState.value != CallState.ENDED) {
            try {
                livekitRoom.value = MediaRoom.join(id)
                callState.value = CallState.RINGING
            } catch (e: RequestFailure) {
                error.value = e.message
                callState.value = CallState.ENDED
            }
        }
    }
    // Rings until the server has the call answered; a call ended on the other side closes the room.
    val live = callState.value == CallState.RINGING || callState.value == CallState.CONNECTED
    LaunchedEffect(live) {
        while (callState.value == CallState.RINGING || callState.value == CallState.CONNECTED) {
            delay(1000)
            when (chatViewModel.refreshCall()?.status) {
                null, "ringing" -> {}
                "answered" -> callState.value = CallState.CONNECTED
                else -> {
                    VoiceCallScreenLambda24(livekitRoom)
                    callState.value = CallState.ENDED
                }
            }
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            VoiceCallScreenLambda24(livekitRoom)
            if (!chatViewModel.activeCall.value.ended) chatViewModel.endCall()
        }
    }

    val shownState = if (session.userId == userId && session.error != null) CallState.ENDED else callState.value
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(call?.otherUserName ?: session.call?.otherUserName.orEmpty(), color = MaterialTheme.colorScheme.onBackground, fontSize = 24.sp)
        Text(
            stringResource(
                when (shownState) {
                    CallState.CONNECTING -> R.string.call_connecting
                    CallState.RINGING -> R.string.call_ringing
                    CallState.CONNECTED -> R.string.call_connected
                    CallState.ENDED -> R.string.call_ended
                }
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        (error.value ?: session.error.takeIf { session.userId == userId })?.let {
            Text(it, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(32.dp))
        if (shownState == CallState.ENDED) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.close)) }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                IconButton(
                    onClick = {
                        val room = livekitRoom.value as? MediaRoom ?: return@IconButton
                        scope.launch {
                            try {
                                room.setMuted(!muted)
                                muted = !muted
                            } catch (e: RequestFailure) {
                                error.value = e.message
                            }
                        }
                    },
                    enabled = livekitRoom.value != null,
                ) {
                    Icon(
                        if (muted) Icons.Default.MicOff else Icons.Default.Mic,
                        stringResource(if (muted) R.string.action_unmute else R.string.action_mute),
                    )
                }
                IconButton(
                    onClick = {
                        VoiceCallScreenLambda24(livekitRoom)
                        chatViewModel.endCall()
                        callState.value = CallState.ENDED
                    },
                    modifier = Modifier.size(56.dp).background(ErrorRed, CircleShape),
                ) {
                    Icon(Icons.Default.CallEnd, stringResource(R.string.call_end), tint = MaterialTheme.colorScheme.onError)
                }
            }
        }
    }
}
