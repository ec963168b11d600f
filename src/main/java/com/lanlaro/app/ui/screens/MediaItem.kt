package com.lanlaro.app.ui.screens

import android.net.Uri
import android.view.SurfaceView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.lanlaro.app.ui.components.ReplyQuoteLambda
import com.lanlaro.app.ui.components.resolveMediaUrl
import com.lanlaro.app.viewmodel.MediaDownloads
import com.pandatalk.app.debug.R
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.lanlaro.app.data.model.FileAttachment

/** A photo or video of a chat, as the media viewer and the vault show it. */
data class MediaItem(
    val attachment: FileAttachment,
    val senderName: String? = null,
    val date: String? = null,
)

/** Absolute address of the item's file; the server gives addresses relative to its API. */
private fun MediaItem.fileUrl(): String = resolveMediaUrl(attachment.url)

@Composable
fun ZoomableImage(item: MediaItem, onTap: () -> Unit) = ZoomableAsyncImage(item.fileUrl(), onTap)

@Composable
fun ZoomableImage(uri: Uri, onTap: () -> Unit = {}) = ZoomableAsyncImage(uri, onTap)

/** Full-size image; a double tap zooms in or back out, a tap calls [onTap]. */
@Composable
private fun ZoomableAsyncImage(model: Any, onTap: () -> Unit) {
    var scale by remember(model) { mutableFloatStateOf(1f) }
    AsyncImage(
        model = model,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(onTap) {
                detectTapGestures(onTap = { onTap() }, onDoubleTap = { scale = if (scale > 1f) 1f else 2.5f })
            }
            .graphicsLayer { scaleX = scale; scaleY = scale },
    )
}

/**
 * Plays the item's video with media3's player, from its downloaded copy when there is one, looping, while [isActive];
 * paused otherwise. The button in the middle plays or pauses it; a tap elsewhere calls [onTap].
 */
@Composable
fun VideoPlayerView(item: MediaItem, isActive: Boolean, onTap: () -> Unit) {
    val context = LocalContext.current
    val source = remember(item) {
        MediaDownloads.localCopy(context, item.attachment).takeIf { it.exists() }?.toURI()?.toString() ?: item.fileUrl()
    }
    val player = remember(source) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(androidx.media3.common.MediaItem.fromUri(source))
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
        }
    }
    val isPlaying = remember(player) { mutableStateOf(false) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) { isPlaying.value = playing }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener); player.release() }
    }
    LaunchedEffect(player, isActive) { if (isActive) player.playWhenReady = true else player.pause() }
    Box(Modifier.fillMaxSize().pointerInput(onTap) { detectTapGestures(onTap = { onTap() }) }, contentAlignment = Alignment.Center) {
        AndroidView(factory = { SurfaceView(it).also(player::setVideoSurfaceView) }, modifier = Modifier.fillMaxSize())
        IconButton(onClick = { ReplyQuoteLambda(player, 2, isPlaying)() }) {
            Icon(
                if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                stringResource(if (isPlaying.value) R.string.download_pause else R.string.bubble_play),
                tint = Color.White,
                modifier = Modifier.size(56.dp),
            )
        }
    }
}
