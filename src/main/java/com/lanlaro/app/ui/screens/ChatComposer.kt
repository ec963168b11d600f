/*
 * Draws the message input bar and, for users who can't post, the bar shown in its place.
 * ChatComposer holds no state of its own. The text, pending attachments, recording flag, duration
 * and levels all come from the caller, and every control only calls back, so the caller must pass
 * new values back in before anything on screen changes. Its Column stacks an optional sending bar,
 * an optional strip of pending attachments, and then either the recording row or the normal input
 * row. ChatJoinBar chooses one of subscribe, pending request, join button or a read-only note from
 * its four flags.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.lanlaro.app.ui.components.LazyListItemContent
import com.pandatalk.app.debug.R

/**
 * The message composer: files waiting to be sent, the text field, attach and GIF/sticker buttons,
 * and send, or the microphone while the field is empty. While recording it shows the running time,
 * the input levels, cancel, lock and send.
 */
@Composable
internal fun ChatComposer(
    text: String,
    onTextChange: (String) -> Unit,
    isSending: Boolean,
    slowModeRemaining: Int,
    pendingAttachmentUris: List<Uri>,
    onRemoveAttachment: (Uri) -> Unit,
    onClearAttachments: () -> Unit,
    isRecording: Boolean,
    recordingDuration: Long,
    amplitudeData: List<Float>,
    onSend: () -> Unit,
    onSchedule: () -> Unit = {},
    onAttach: () -> Unit,
    canAttach: Boolean = true,
    onOpenPanels: () -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    onCancelRecording: () -> Unit,
    onLockRecording: () -> Unit,
) {
    // The context is read once here and handed to the attachment chips built below.
    val context = LocalContext.current
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
        // The thin bar sits above everything while a send is in flight. It doesn't disable any of
        // the controls below it.
        if (isSending) LinearProgressIndicator(Modifier.fillMaxWidth().height(2.dp))
        if (pendingAttachmentUris.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LazyRow(Modifier.weight(1f).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One content object serves every chip. Its remove callback maps a chip's
                    // index back to the Uri in pendingAttachmentUris, so the indices and the list
                    // must come from the same composition.
                    val chip = LazyListItemContent(pendingAttachmentUris, context, { i: Int -> onRemoveAttachment(pendingAttachmentUris[i]) }, 3)
                    items(pendingAttachmentUris.size) { index -> chip(this, index) }
                }
                // Clears every pending attachment at once, beside the strip.
                IconButton(onClick = onClearAttachments) { ChatScreenLambda1.`INSTANCE$26`() }
            }
        }
        // While recording, this row replaces the whole input row, so neither the text field nor
        // the attach button is reachable.
        if (isRecording) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCancelRecording) { ChatDialogsLambda3.INSTANCE29() }
                // recordingDuration is in milliseconds and integer division drops the fraction.
                // For example, 75500 gives 75 seconds, which shows as 1:15 because the seconds are
                // zero-padded to two digits.
                val seconds = recordingDuration / 1000
                Text("%d:%02d".format(seconds / 60, seconds % 60), color = MaterialTheme.colorScheme.error, fontSize = 15.sp)
                Row(Modifier.weight(1f).height(28.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Only the 40 newest levels are drawn, so fewer levels draw fewer bars. Each
                    // level is clamped to 0..1, which makes a bar 4 to 28 dp tall: a level of 0.5
                    // gives 4 + 12 = 16 dp.
                    amplitudeData.takeLast(40).forEach { level ->
                        Box(Modifier.width(3.dp).height((4 + level.coerceIn(0f, 1f) * 24).dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)))
                    }
                }
                IconButton(onClick = onLockRecording) { Icon(Icons.Filled.Lock, "lock recording") }
                IconButton(onClick = onStopRecording) { ChatDialogsLambda3.INSTANCE25() }
            }
            // Leaving the Column's content here means the normal input row below is never composed
            // while recording.
            return@Column
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onOpenPanels) { ChatDialogsLambda3.INSTANCE26() }
            // Transparent container and indicator colours let the field blend into the surface.
            // The field grows to at most five lines.
            TextField(
                value = text,
                onValueChange = onTextChange,
                placeholder = { ChatDialogsLambda3.INSTANCE27() },
                maxLines = 5,
                colors = TextFieldDefaults.colors(
                    unfocusedContainerColor = Color.Transparent, focusedContainerColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent, focusedIndicatorColor = Color.Transparent,
                ),
                modifier = Modifier.weight(1f),
            )
            // When canAttach is false the button is left out entirely rather than disabled.
            if (canAttach) IconButton(onClick = onAttach) { Icon(Icons.Filled.AttachFile, stringResource(R.string.attach_file)) }
            when {
                // Slow mode: the seconds until the next message may be sent
                slowModeRemaining > 0 -> Text("${slowModeRemaining}s", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 12.dp))
                // The order of the branches matters. Slow mode wins, so a user who has to wait
                // sees the countdown even with text typed. Text that is only whitespace, with no
                // files, falls through to the microphone.
                text.isNotBlank() || pendingAttachmentUris.isNotEmpty() -> {
                    // A text may also go out later
                    if (pendingAttachmentUris.isEmpty()) IconButton(onClick = onSchedule) { Icon(Icons.Filled.Schedule, stringResource(R.string.schedule_confirm)) }
                    // The same send button serves text only, files only, or both.
                    IconButton(onClick = onSend) { Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send), tint = MaterialTheme.colorScheme.primary) }
                }
                else -> IconButton(onClick = onStartRecording) { Icon(Icons.Filled.Mic, stringResource(R.string.send_voice_message)) }
            }
        }
    }
}

/** What shows instead of the composer when the user can't post: subscribe, join (or the pending request), or a read-only note. */
@Composable
internal fun ChatJoinBar(
    isChannel: Boolean,
    isMember: Boolean,
    isJoining: Boolean,
    joinRequestPending: Boolean,
    onSubscribe: () -> Unit,
    onJoinChat: () -> Unit,
) {
    Box(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(12.dp), contentAlignment = Alignment.Center) {
        // A channel non-member always gets subscribe, even with a join request pending. For other
        // chats a pending request hides the join button, and a member who reaches the last branch
        // sees the read-only note.
        when {
            isChannel && !isMember -> Button(onClick = onSubscribe, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.action_subscribe)) }
            joinRequestPending -> Text(stringResource(R.string.join_request_pending_title), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // While isJoining the button is disabled and shows a spinner instead of its label, so
            // repeated taps can't call onJoinChat again.
            !isMember -> Button(onClick = onJoinChat, enabled = !isJoining, modifier = Modifier.fillMaxWidth()) {
                if (isJoining) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else ChatScreenLambda1.`INSTANCE$19`()
            }
            else -> Text("Only admins can post here", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}
