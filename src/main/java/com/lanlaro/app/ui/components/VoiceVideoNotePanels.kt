package com.lanlaro.app.ui.components

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.pandatalk.app.debug.R
import java.io.File

/** The finished voice recording: listen to it, then send or discard it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VoicePreviewSheet(
    filePath: String,
    durationSeconds: Int,
    waveformData: List<Float>,
    isSending: Boolean,
    onSend: () -> Unit,
    onDiscard: () -> Unit,
    onDismiss: () -> Unit,
) {
    val player = remember(filePath) { MediaPlayer() }
    var prepared by remember(filePath) { mutableStateOf(false) }
    var playing by remember(filePath) { mutableStateOf(false) }
    DisposableEffect(player) { onDispose { player.release() } }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = {
                when {
                    playing -> { player.pause(); playing = false }
                    prepared -> { player.start(); playing = true }
                    else -> runCatching {
                        player.setDataSource(filePath)
                        player.setOnCompletionListener { playing = false }
                        player.prepare()
                        prepared = true
                        player.start()
                        playing = true
                    }
                }
            }) {
                Icon(
                    if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(if (playing) R.string.download_pause else R.string.bubble_play),
                )
            }
            Row(Modifier.weight(1f).height(32.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                waveformData.takeLast(40).forEach { level ->
                    Box(Modifier.width(3.dp).height((4 + level.coerceIn(0f, 1f) * 28).dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)))
                }
            }
            Text("%d:%02d".format(durationSeconds / 60, durationSeconds % 60), fontSize = 14.sp, modifier = Modifier.padding(horizontal = 8.dp))
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onDiscard, enabled = !isSending) {
                Icon(Icons.Filled.Delete, contentDescription = null)
                Text(stringResource(R.string.discard))
            }
            Box(Modifier.weight(1f))
            if (isSending) {
                CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onSend) { ChatDialogsLambda3.INSTANCE25() }
            }
        }
    }
}

/**
 * Records a round video note with the camera app (a capture into a cache file), then shows it with Send,
 * Retake and Cancel. A cancelled capture closes the recorder.
 */
@Composable
internal fun VideoNoteCapture(onDismiss: () -> Unit, onSend: (File, Int) -> Unit) {
    val context = LocalContext.current
    val file = remember { File(context.cacheDir, "video_note_${System.currentTimeMillis()}.mp4") }
    val uri = remember(file) { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file) }
    var recorded by remember { mutableStateOf(false) }
    val capture = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
        if (success && file.length() > 0) recorded = true else if (!recorded) { file.delete(); onDismiss() }
    }
    LaunchedEffect(Unit) { capture.launch(uri) }
    if (!recorded) return
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            val seconds = remember(file, recorded) { videoSeconds(context, Uri.fromFile(file)) }
            Box(Modifier.size(200.dp).clip(CircleShape).background(Color.Black), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Videocam, contentDescription = stringResource(R.string.attach_video_note), tint = Color.White, modifier = Modifier.size(48.dp))
                Text("%d:%02d".format(seconds / 60, seconds % 60), color = Color.White, fontSize = 12.sp, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp))
            }
            Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { file.delete(); onDismiss() }) { Text(stringResource(R.string.video_note_cancel)) }
                TextButton(onClick = { capture.launch(uri) }) { Text(stringResource(R.string.video_note_retake)) }
                Button(onClick = { onSend(file, seconds) }) { Text(stringResource(R.string.video_note_send)) }
            }
        }
    }
}

/** Length of the recorded video in whole seconds; 0 when it can't be read. */
private fun videoSeconds(context: android.content.Context, uri: Uri): Int = runCatching {
    MediaMetadataRetriever().use { r ->
        r.setDataSource(context, uri)
        ((r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000).toInt()
    }
}.getOrDefault(0)
