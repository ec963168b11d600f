package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.ui.components.bubbles.SENDER_COLORS
import java.net.URI

/**
 * Round avatar: the image at [avatarUrl] when there is one, drawn over the first letter of [name]
 * on a colour picked from [userId], which also shows while the image loads or when it fails.
 */
@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    userId: String,
    avatarUrl: String? = null,
) {
    val key = userId.ifBlank { name }
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(SENDER_COLORS[Math.floorMod(key.hashCode(), SENDER_COLORS.size)]),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = name.trim().take(1).uppercase().ifEmpty { "?" },
            color = Color.White,
            fontSize = (size.value * 0.42f).sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (!avatarUrl.isNullOrBlank()) {
            AsyncImage(
                model = resolveMediaUrl(avatarUrl),
                contentDescription = name,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** A server path ("/uploads/a.jpg" or "files/1/download") made absolute against [ApiClient.baseUrl]. */
internal fun resolveMediaUrl(url: String): String =
    runCatching { URI(ApiClient.baseUrl).resolve(url).toString() }.getOrDefault(url)
