/*
 * Renders a run of chat messages' image attachments as one chat bubble. The bubble holds a grid of
 * up to four square tiles and a footer with the time of the last message. ImageGrid picks the
 * bubble side, colours and grid layout from the first message and the attachment count, and hands
 * each tile to GridImageCell. GridImageCell turns an attachment into a loadable URL and shows a
 * spinner while Coil fetches it. formatGridTime turns the last message's createdAt into local
 * HH:mm text.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.FileAttachment
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.ui.theme.LocalAccentColor
import com.lanlaro.app.ui.theme.LocalIsDarkTheme
import com.lanlaro.app.ui.theme.ReceivedBubble
import com.lanlaro.app.ui.theme.ReceivedBubbleLight
import com.lanlaro.app.ui.theme.TextInverse
import com.lanlaro.app.ui.theme.TextInverseLight
import com.lanlaro.app.ui.theme.TextMuted
import com.lanlaro.app.ui.theme.TextMutedLight

// 網格間距與圓角
val GRID_GAP  = 3.dp
/**
 * GRID_RADIUS is applied only to the grid's outer corners, so the inner corners between tiles stay
 * square and the tiles read as one rounded block.
 */
val GRID_RADIUS = 12.dp

/**
 * 多圖網格顯示
 */
@Composable
fun ImageGrid(
    messages: List<Message>,
    onImageClick: (FileAttachment) -> Unit,
    modifier: Modifier = Modifier
) {
    // Returns before anything is drawn when no message carries an attachment, so the first() and
    // last() calls below never run on an empty list.
    if (messages.none { it.fileAttachment != null }) return

    // The side and colours come from the first message alone, so the whole group is drawn as if
    // from one sender.
    val isMine = messages.first().isMine
    val configuration = LocalConfiguration.current
    // Caps the bubble at 75% of the screen width; for example, a 360dp-wide screen gives a 270dp
    // maximum.
    val maxBubbleWidth = (configuration.screenWidthDp * 0.75f).dp
    
    // Messages without an attachment are dropped here, so the grid indices below count
    // attachments, not messages.
    val attachments = messages.mapNotNull { it.fileAttachment }
    val count = attachments.size
    val displayCount = attachments.take(4)
    // Counts the attachments beyond the four shown. Six attachments give overflow 2 and a "+2"
    // badge, while three give -1 and no badge.
    val overflow = count - 4
    
    val isDark = LocalIsDarkTheme.current
    val bubbleColor = if (isMine) LocalAccentColor.current else (if (isDark) ReceivedBubble else ReceivedBubbleLight)
    val timeColor   = if (isMine) (if (isDark) TextInverse else TextInverseLight).copy(alpha = 0.6f) else (if (isDark) TextMuted else TextMutedLight)
    // Uses the same rule as timeColor, so the check mark always matches the time text.
    val checkColor  = if (isMine) (if (isDark) TextInverse else TextInverseLight).copy(alpha = 0.6f) else (if (isDark) TextMuted else TextMutedLight)
    
    // The one sharp 4dp corner sits on the sender's side: bottom-end for own messages,
    // bottom-start for received ones.
    val bubbleShape = if (isMine) {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 16.dp, bottomEnd = 4.dp)
    } else {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomStart = 4.dp, bottomEnd = 16.dp)
    }

    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 3.dp),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The 120dp minimum keeps a bubble with a single image from shrinking below a usable
        // width.
        Box(
            modifier = Modifier
                .widthIn(min = 120.dp, max = maxBubbleWidth)
                .clip(bubbleShape)
                .background(bubbleColor)
                .padding(6.dp), // 較小的圖片 padding
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                // Chooses the layout from the number of tiles shown, one to four. Each branch
                // rounds only the corners that face the outside of the grid.
                when {
                    // ── 1 張：滿寬展示 ──────────────────────────
                    displayCount.size == 1 -> {
                        GridImageCell(attachments[0], onImageClick,
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(GRID_RADIUS)))
                    }
                    // ── 2 張：左右各半 ──────────────────────────
                    displayCount.size == 2 -> {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GRID_GAP), verticalAlignment = Alignment.Top) {
                            // Both cells take weight(1f), so each gets half of the row width left
                            // after GRID_GAP. The square aspect ratio then makes each cell's
                            // height equal its width.
                            GridImageCell(attachments[0], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(topStart = GRID_RADIUS, bottomStart = GRID_RADIUS)))
                            GridImageCell(attachments[1], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(topEnd = GRID_RADIUS, bottomEnd = GRID_RADIUS)))
                        }
                    }
                    // ── 3 張：上大下小二 ───────────────────────────
                    displayCount.size == 3 -> {
                        Column(verticalArrangement = Arrangement.spacedBy(GRID_GAP)) {
                            GridImageCell(attachments[0], onImageClick, Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = GRID_RADIUS, topEnd = GRID_RADIUS)))
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GRID_GAP), verticalAlignment = Alignment.Top) {
                                GridImageCell(attachments[1], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(bottomStart = GRID_RADIUS)))
                                GridImageCell(attachments[2], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(bottomEnd = GRID_RADIUS)))
                            }
                        }
                    }
                    // ── 4 張以上：2x2 網格 (可帶溢出計數) ───────────────────
                    else -> {
                        Column(verticalArrangement = Arrangement.spacedBy(GRID_GAP)) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GRID_GAP), verticalAlignment = Alignment.Top) {
                                GridImageCell(attachments[0], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(topStart = GRID_RADIUS)))
                                GridImageCell(attachments[1], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(topEnd = GRID_RADIUS)))
                            }
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GRID_GAP), verticalAlignment = Alignment.Top) {
                                GridImageCell(attachments[2], onImageClick, Modifier.weight(1f).clip(RoundedCornerShape(bottomStart = GRID_RADIUS)))
                                // The fourth tile and the overlay share one Box, so the
                                // translucent "+N" layer covers exactly that square tile and
                                // repeats its rounded bottom-end corner.
                                Box(Modifier.weight(1f)) {
                                    GridImageCell(attachments[3], onImageClick, Modifier.fillMaxWidth().clip(RoundedCornerShape(bottomEnd = GRID_RADIUS)))
                                    if (overflow > 0) {
                                        Box(Modifier.fillMaxSize().clip(RoundedCornerShape(bottomEnd = GRID_RADIUS)).background(Color.Black.copy(alpha = 0.55f)), contentAlignment = Alignment.Center) {
                                            Text("+$overflow", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // 網格底部的時間和已讀狀態
                val lastMsg = messages.last()
                // Aligned to the end of the column, so the time and check sit under the grid's
                // right edge whichever side the bubble is on.
                Row(
                    modifier = Modifier.align(Alignment.End).padding(top = 4.dp, end = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = formatGridTime(lastMsg.createdAt), color = timeColor, fontSize = 11.sp)
                    // The check appears only on own messages whose status is neither "sending" nor
                    // "failed".
                    if (isMine && lastMsg.status != "sending" && lastMsg.status != "failed") {
                        Text(text = " ✓", color = checkColor, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
fun GridImageCell(
    attachment: FileAttachment,
    onImageClick: (FileAttachment) -> Unit,
    modifier: Modifier = Modifier
) {
    // Strips the API path to get the server root; for example, "host/api/v1/" becomes "host".
    // Relative file paths are joined onto this root.
    val baseUrl = ApiClient.baseUrl.removeSuffix("/api/v1/")
    val imageUrl = buildString {
        // The thumbnail is used when present, and the full file URL is used only when there is
        // none.
        val raw = attachment.thumbnailUrl ?: attachment.url
        // A path starting with "/" is joined to the root. A URL that already has the root is kept
        // as is, and so are device content: or file: URIs. Any other value is replaced by the
        // download endpoint built from fileId.
        append(when {
            raw.startsWith("/") -> "$baseUrl$raw"
            raw.startsWith(baseUrl) -> raw
            // A picked file still uploading shows from the device
            raw.startsWith("content:") || raw.startsWith("file:") -> raw
            else -> "$baseUrl/api/v1/files/${attachment.fileId}/download"
        })
        // Adds size=100 only when a thumbnail URL was used. It joins with "&" when the URL already
        // has a query string, and with "?" otherwise.
        if (attachment.thumbnailUrl != null) {
            append(if (contains("?")) "&" else "?")
            append("size=100")
        }
    }

    // aspectRatio(1f) makes every tile square, and Crop fills the square without stretching the
    // image. Clicking a tile passes the whole attachment, not the URL, to onImageClick.
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = attachment.originalName,
        modifier = modifier.aspectRatio(1f).clickable { onImageClick(attachment) },
        loading = {
            Box(Modifier.fillMaxSize().background(Color(0xFF2A2A2A)), Alignment.Center) {
                // The loading slot shows this small spinner on a dark square while the image
                // loads.
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            }
        },
        success = { SubcomposeAsyncImageContent() },
        contentScale = ContentScale.Crop
    )
}

/**
 * Returns "" for blank input. Otherwise it tries two timestamp formats in turn and returns the
 * input unchanged when neither one parses.
 */
fun formatGridTime(dateString: String): String {
    if (dateString.isBlank()) return ""
    return try {
        // The first attempt accepts an ISO-8601 instant, such as one ending in Z, and converts it
        // to the device's time zone.
        val instant = java.time.Instant.parse(dateString)
        val zonedDateTime = instant.atZone(java.time.ZoneId.systemDefault())
        val time = zonedDateTime.toLocalTime()
        "%02d:%02d".format(time.hour, time.minute)
    } catch (e: Exception) {
        // The fallback reads "yyyy-MM-dd HH:mm:ss" as UTC after cutting everything from the first
        // "."; for example, 08:30:15.123 shows as 16:30 on a UTC+8 device.
        try {
            val formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            val datePart = dateString.substringBefore(".")
            val localDateTime = java.time.LocalDateTime.parse(datePart, formatter)
            val zonedDateTime = localDateTime.atZone(java.time.ZoneId.of("UTC"))
                .withZoneSameInstant(java.time.ZoneId.systemDefault())
            val time = zonedDateTime.toLocalTime()
            "%02d:%02d".format(time.hour, time.minute)
        } catch (e2: Exception) {
            // An unparseable value is shown as the raw string rather than left blank.
            dateString
        }
    }
}
