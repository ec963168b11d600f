package com.lanlaro.app.ui.components

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.FileAttachment
import com.pandatalk.app.debug.R

/**
 * Corner shape shared by the rectangular media pieces; it is applied before clickable, so the
 * touch ripple is clipped to the same corners.
 */
private val MediaShape = RoundedCornerShape(12.dp)
private val MediaBackdrop = Color(0xFF2A2A2A)

/**
 * Minutes and zero-padded seconds, with no hour field: 125 gives 2:05 and 3725 gives 62:05.
 */
private fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** The picture of an image message (its thumbnail when there is one); a tap calls [onClick]. */
@Composable
fun ImagePreview(attachment: FileAttachment, onClick: (FileAttachment) -> Unit, modifier: Modifier = Modifier) {
    // The thumbnail URL is used when present and the full URL otherwise. sizeIn only bounds the
    // image between 120 and 260 dp wide and 120 and 320 dp tall, and Crop fills whatever size
    // results.
    AsyncImage(
        model = resolveMediaUrl(attachment.thumbnailUrl ?: attachment.url),
        contentDescription = attachment.originalName,
        modifier = modifier
            .sizeIn(minWidth = 120.dp, minHeight = 120.dp, maxWidth = 260.dp, maxHeight = 320.dp)
            .clip(MediaShape)
            .clickable { onClick(attachment) },
        contentScale = ContentScale.Crop,
    )
}

/** A video's thumbnail (only when [autoLoad]) under a play mark and its length; a tap calls [onClick]. */
@Composable
fun VideoPreview(attachment: FileAttachment, onClick: (FileAttachment) -> Unit, modifier: Modifier = Modifier, autoLoad: Boolean = true) {
    Box(
        modifier = modifier.size(240.dp, 180.dp).clip(MediaShape).background(MediaBackdrop).clickable { onClick(attachment) },
        contentAlignment = Alignment.Center,
    ) {
        // With autoLoad false, or with no thumbnail, nothing is fetched and only the dark backdrop
        // shows behind the play mark; the tap still reaches onClick.
        if (autoLoad && attachment.thumbnailUrl != null) {
            AsyncImage(
                model = resolveMediaUrl(attachment.thumbnailUrl),
                contentDescription = attachment.originalName,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The play mark stays centred over the thumbnail or the bare backdrop, on a translucent
        // black circle.
        Icon(
            Icons.Filled.PlayArrow,
            contentDescription = stringResource(R.string.bubble_play),
            tint = Color.White,
            modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.45f)).padding(8.dp),
        )
        // The length badge appears only when the attachment has a duration, which toInt turns into
        // whole seconds before formatting.
        attachment.duration?.let {
            Text(
                formatDuration(it.toInt()),
                color = Color.White,
                fontSize = 11.sp,
                modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                    .background(Color.Black.copy(alpha = 0.45f), RoundedCornerShape(6.dp)).padding(horizontal = 4.dp),
            )
        }
    }
}

/** Stand-in for media that is not loaded automatically; a tap ([onClick]) loads it. */
@Composable
fun MediaPlaceholder(attachment: FileAttachment, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.size(240.dp, 160.dp).clip(MediaShape).background(MediaBackdrop).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
    ) {
        Icon(Icons.Filled.Download, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(6.dp))
        Text(label, color = Color.White, fontSize = 13.sp)
        // The name line is dropped when the attachment has no original name; a long name is cut to
        // one line with an ellipsis.
        attachment.originalName?.let {
            Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** What a view-once message shows after it has been opened. */
@Composable
fun ViewOnceConsumedPlaceholder(text: String) {
    Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.VisibilityOff, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }
}

/** Closed view-once media; a tap ([onTap]) opens it. */
@Composable
fun ViewOnceTapOverlay(text: String, onTap: () -> Unit) {
    Column(
        modifier = Modifier.size(200.dp, 140.dp).clip(MediaShape).background(MediaBackdrop).clickable(onClick = onTap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
    ) {
        Icon(Icons.Filled.Visibility, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(6.dp))
        Text(text, color = Color.White, fontSize = 13.sp)
    }
}

/** Veil over blurred spoiler media, filling the box it sits in; a tap reveals it. */
@Composable
fun BoxScope.SpoilerOverlay(onReveal: () -> Unit) {
    // matchParentSize sizes the veil to the enclosing Box without changing how that Box measures
    // itself, which is why this is a BoxScope extension.
    Box(
        modifier = Modifier.matchParentSize().clip(MediaShape).background(Color.Black.copy(alpha = 0.35f)).clickable(onClick = onReveal),
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.bubble_spoiler), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** A file message: the download action (or its progress) beside the file's name and type. */
/** In a message's row, how far its paused download had come; null when its download is not paused. */
val LocalPausedDownload = compositionLocalOf<Float?> { null }

/**
 * The content colour is white on the sender's own bubble and the theme's onSurface otherwise. A
 * tap anywhere on the row passes the attachment to onClick.
 */
@Composable
fun FileCard(attachment: FileAttachment, isMine: Boolean, onClick: (FileAttachment) -> Unit, downloadProgress: Float?) {
    val contentColor = if (isMine) Color.White else MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier.widthIn(max = 260.dp).clip(MediaShape).clickable { onClick(attachment) }.padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(42.dp).clip(CircleShape).background(contentColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // A live downloadProgress always wins, because the paused value from
            // LocalPausedDownload is read only when downloadProgress is null. Example: live 0.4
            // with paused 0.2 draws 0.4 and leaves paused null; live null with paused 0.2 draws
            // 0.2 and sets paused.
            val paused = LocalPausedDownload.current.takeIf { downloadProgress == null }
            val progress = downloadProgress ?: paused
            if (progress != null) {
                CircularProgressIndicator(progress = { progress }, modifier = Modifier.size(38.dp), color = contentColor, strokeWidth = 2.dp)
            }
            // FileCardActionLambda receives whether a ring is drawn, whether that ring shows the
            // paused value, and whose bubble this is. The composable it returns is invoked here,
            // so it draws inside the same 42 dp circle, on top of the ring.
            FileCardActionLambda(progress != null, paused != null, isMine)()
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.AutoMirrored.Filled.InsertDriveFile, contentDescription = null, tint = contentColor, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                // When there is no original name, the file id is shown instead.
                Text(
                    attachment.originalName ?: attachment.fileId,
                    color = contentColor, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            attachment.mimeType?.let { Text(it, color = contentColor.copy(alpha = 0.7f), fontSize = 12.sp) }
        }
    }
}

/** A voice message: play/pause (streamed with the session token) and its length. */
@Composable
fun VoicePlayerBubble(attachment: FileAttachment, isMine: Boolean, premiumTier: String) {
    val context = LocalContext.current
    val url = resolveMediaUrl(attachment.url)
    // The player and both flags are keyed on the URL, so a new URL gets a fresh MediaPlayer with
    // prepared and playing reset to false.
    val player = remember(url) { MediaPlayer() }
    var prepared by remember(url) { mutableStateOf(false) }
    var playing by remember(url) { mutableStateOf(false) }
    // Keyed on the player, so the old MediaPlayer is released both when a new URL replaces it and
    // when the bubble leaves composition.
    DisposableEffect(player) { onDispose { player.release() } }
    val contentColor = if (isMine) Color.White else MaterialTheme.colorScheme.primary
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
        Icon(
            if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = stringResource(if (playing) R.string.download_pause else R.string.bubble_play),
            tint = contentColor,
            modifier = Modifier.size(40.dp).clip(CircleShape).background(contentColor.copy(alpha = 0.15f)).clickable {
                // A tap does one of three things: it pauses while playing, resumes once prepared,
                // and otherwise sets up the source and starts preparing.
                when {
                    playing -> { player.pause(); playing = false }
                    // This branch is also taken after playback completes, since completion clears
                    // playing but leaves prepared true; calling start() on a completed MediaPlayer
                    // plays again from the beginning.
                    prepared -> { player.start(); playing = true }
                    else -> runCatching {
                        // When ApiClient holds a session token, it is sent as a bearer
                        // Authorization header with the stream request; without a token, no
                        // headers are sent.
                        val headers = ApiClient.token?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()
                        player.setDataSource(context, Uri.parse(url), headers)
                        // Playback starts only in the prepared callback, because prepareAsync
                        // returns before the player is ready. prepared is set there so that later
                        // taps take the plain start path.
                        player.setOnPreparedListener { prepared = true; it.start() }
                        player.setOnCompletionListener { playing = false }
                        player.prepareAsync()
                        // This is set after the setup calls, so if any of them throws, runCatching
                        // swallows the exception and the icon stays on play.
                        playing = true
                    }
                }
            }.padding(8.dp),
        )
        Spacer(Modifier.width(8.dp))
        // A missing duration shows as 0:00.
        Text(
            formatDuration(attachment.duration?.toInt() ?: 0),
            color = if (isMine) Color.White.copy(alpha = 0.8f) else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        // Free and blank tiers draw no badge; the badge is shown here without its label.
        if (premiumTier.isPremiumTier()) {
            Spacer(Modifier.width(6.dp))
            PremiumBadge(premiumTier, false)
        }
    }
}

/** A round video message: its thumbnail, a play mark and its length; a tap opens it in a player. */
@Composable
fun VideoNotePlayer(url: String, thumbnailUrl: String?, durationSeconds: Int, size: Dp, attachment: FileAttachment) {
    val uriHandler = LocalUriHandler.current
    // Unlike the other previews, the tap is handled here: the resolved video URL goes to the
    // platform URI handler instead of a callback. size sets both the width and the height of the
    // circle.
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(MediaBackdrop).clickable { uriHandler.openUri(resolveMediaUrl(url)) },
        contentAlignment = Alignment.Center,
    ) {
        // Without a thumbnail, only the backdrop shows under the play mark and the length.
        if (thumbnailUrl != null) {
            AsyncImage(
                model = resolveMediaUrl(thumbnailUrl),
                contentDescription = attachment.originalName,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Icon(Icons.Filled.PlayArrow, contentDescription = stringResource(R.string.bubble_play), tint = Color.White, modifier = Modifier.size(40.dp))
        Text(
            formatDuration(durationSeconds),
            color = Color.White,
            fontSize = 11.sp,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp)
                .background(Color.Black.copy(alpha = 0.45f), RoundedCornerShape(6.dp)).padding(horizontal = 4.dp),
        )
    }
}
