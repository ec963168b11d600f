package com.lanlaro.app.ui.screens

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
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
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.FileAttachment

/** A photo or video of a chat, as the media viewer and the vault show it. */
data class MediaItem(
    val attachment: FileAttachment,
    val senderName: String? = null,
    val date: String? = null,
)

/** Absolute address of the item's file; the server gives paths under its root. */
private fun MediaItem.fileUrl(): String =
    if (attachment.url.startsWith("http")) attachment.url
    else ApiClient.baseUrl.removeSuffix("/api/v1/") + attachment.url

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

/** Plays the item's video, looping, while [isActive]; paused otherwise. A tap calls [onTap]. */
@Composable
fun VideoPlayerView(item: MediaItem, isActive: Boolean, onTap: () -> Unit) {
    val url = item.fileUrl()
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                setOnPreparedListener { it.isLooping = true }
                setVideoURI(Uri.parse(url))
            }
        },
        update = { view ->
            view.setOnClickListener { onTap() }
            if (isActive) view.start() else view.pause()
        },
        modifier = Modifier.fillMaxSize(),
    )
}
