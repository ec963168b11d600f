/*
 * Draws the bodies of special message types and of plain text inside a chat bubble. Contact,
 * location and payment bubbles parse their JSON content with org.json and show less, or the raw
 * text, when fields are missing. UrlPreviewCard draws a server-made link preview. FormattedText
 * builds an annotated string with clickable links and mentions, inline custom emoji images and
 * search highlights. When mine is true, text and accents are drawn white, and server image paths
 * go through resolveMediaUrl.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.model.CustomEmoji
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.UrlPreview
import com.pandatalk.app.debug.R
import org.json.JSONObject

/** A shared contact, as a contact message carries it in its JSON content. */
data class ContactCard(val name: String, val phone: String?, val userId: String?)

/** The contact in [content] (`{"name", "phone" and/or "user_id"}`), or null when it is no contact card. */
fun tryParseContactCard(content: String): ContactCard? {
    /**
     * Content that is not a JSON object after trimming is no contact: JSONObject throws, and
     * runCatching turns that into null.
     */
    val json = runCatching { JSONObject(content.trim()) }.getOrNull() ?: return null
    /**
     * optString gives "" for a missing key, so a card without name falls back to display_name, and
     * blank values are treated as absent below.
     */
    val name = json.optString("name").ifBlank { json.optString("display_name") }
    val phone = json.optString("phone").takeIf { it.isNotBlank() }
    val userId = json.optString("user_id").takeIf { it.isNotBlank() }
    /**
     * A card needs a name plus a phone or a user id. {"name":"Ann","phone":""} has neither, so it
     * returns null and the message is not a contact card.
     */
    return if (name.isNotBlank() && (phone != null || userId != null)) ContactCard(name, phone, userId) else null
}

private fun bubbleTextColor(mine: Boolean) = if (mine) Color.White else Color.Unspecified

/** A shared position (`{"lat", "lng"}` or "lat,lng"); the link opens it in a maps app. */
@Composable
fun LocationBubble(content: String, mine: Boolean) {
    val json = runCatching { JSONObject(content) }.getOrNull()
    val (lat, lng) = if (json != null) {
        // Each coordinate tries its keys in order: lat then latitude, and lng then lon then
        // longitude. optDouble returns NaN when a key is missing or not a number.
        json.optDouble("lat", json.optDouble("latitude")) to json.optDouble("lng", json.optDouble("lon", json.optDouble("longitude")))
    } else {
        // Non-JSON text is read as "lat,lng": "52.37, 4.89" gives 52.37 and 4.89, while a missing
        // or unparsable part becomes NaN, so "abc" gives NaN for both.
        content.split(",").map { it.trim().toDoubleOrNull() ?: Double.NaN }.let { it.getOrElse(0) { Double.NaN } to it.getOrElse(1) { Double.NaN } }
    }
    val uriHandler = LocalUriHandler.current
    val color = bubbleTextColor(mine)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.LocationOn, contentDescription = null, tint = if (mine) Color.White else MaterialTheme.colorScheme.primary, modifier = Modifier.size(36.dp))
        Spacer(Modifier.width(8.dp))
        Column {
            Text("%.5f, %.5f".format(lat, lng), color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The map link needs both numbers. The geo URI puts the point in both path and query,
            // and runCatching drops any exception from openUri.
            if (!lat.isNaN() && !lng.isNaN()) {
                Text(
                    stringResource(R.string.bubble_open_map),
                    color = if (mine) Color.White else MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable { runCatching { uriHandler.openUri("geo:$lat,$lng?q=$lat,$lng") } },
                )
            }
        }
    }
}

/** A payment request (`{"amount", "note"}`); other content is shown as it is. */
@Composable
fun PaymentBubble(content: String, mine: Boolean) {
    val json = runCatching { JSONObject(content) }.getOrNull()
    val color = bubbleTextColor(mine)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Payment, contentDescription = null, tint = if (mine) Color.White else MaterialTheme.colorScheme.primary, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(stringResource(R.string.attach_payment), color = color, fontSize = 12.sp)
            // A blank or missing amount shows the whole content instead; the same happens when the
            // content is not JSON at all.
            Text(json?.optString("amount")?.ifBlank { null } ?: content, color = color, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            json?.optString("currency")?.takeIf { it.isNotBlank() }?.let { Text(it, color = color, fontSize = 12.sp) }
            // The note falls back to description and is shown only when one of them is non-blank.
            json?.optString("note")?.ifBlank { json.optString("description") }?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = color, fontSize = 13.sp)
            }
        }
    }
}

/** A shared contact: avatar, name and phone number. */
@Composable
fun ContactCardBubble(content: String, mine: Boolean) {
    // Parsing is remembered per content string; when the content is no contact card, the
    // composable returns early and draws nothing.
    val card = remember(content) { tryParseContactCard(content) } ?: return
    val color = bubbleTextColor(mine)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The colour key falls back to the name when there is no user id; no avatar URL is passed,
        // so the initial is shown.
        Avatar(card.name, size = 40.dp, userId = card.userId ?: card.name)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(card.name, color = color, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            card.phone?.let { Text(it, color = color, fontSize = 13.sp) }
        }
    }
}

/** Link preview under a message; a tap opens the link (https:// added where it has no scheme). */
@Composable
fun UrlPreviewCard(preview: UrlPreview, mine: Boolean) {
    val uriHandler = LocalUriHandler.current
    val accent = if (mine) Color.White else MaterialTheme.colorScheme.primary
    val color = bubbleTextColor(mine)
    Row(
        modifier = Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(8.dp))
            .clickable(onClick = ReplyQuoteLambda(preview, 4, uriHandler)::invokeAction),
    ) {
        Box(Modifier.width(3.dp).heightIn(min = 36.dp).background(accent))
        Spacer(Modifier.width(8.dp))
        Column {
            preview.title?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            preview.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = color, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
            preview.imageUrl?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                // The URL may be a server path, so it is resolved against the API base first; the
                // height is capped at 160dp and the picture is cropped to fill.
                AsyncImage(
                    model = resolveMediaUrl(it),
                    contentDescription = preview.title,
                    modifier = Modifier.fillMaxWidth().heightIn(max = 160.dp).clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

internal val LinkRegex = Regex("""https?://[^\s]+|www\.[^\s]+""")
private val MentionRegex = Regex("""@[A-Za-z0-9_]{2,}""")
private val ShortcodeRegex = Regex(""":([A-Za-z0-9_]+):""")

/**
 * Message text with its links (-> [onLinkClick] with the url and the message id), @mentions
 * (-> [onMentionClick] with the username; the user's own name is bold), custom emoji shortcodes
 * drawn as images and the matches of the search [query] highlighted. Long press and double tap
 * outside the links go to [onLongClick] / [onDoubleClick].
 */
@Composable
fun FormattedText(
    message: Message,
    content: String,
    query: String,
    textColor: Color,
    isMine: Boolean,
    customEmojiMap: CustomEmojiMap,
    currentUsername: String,
    onMentionClick: ((String) -> Unit)?,
    onLinkClick: ((String, String) -> Unit)?,
    onLongClick: (() -> Unit)?,
    onDoubleClick: (() -> Unit)?,
) {
    val linkColor = if (isMine) Color.White else MaterialTheme.colorScheme.primary
    val highlight = Color(0x66FFD54F)
    // Filled while the text is built below and read afterwards to make the inline content, so it
    // is only complete once buildAnnotatedString has run.
    val emojiIds = mutableMapOf<String, String>()
    val text = buildAnnotatedString {
        // All matches are merged and sorted by start. The three patterns begin with different
        // characters, so no two matches share a start index.
        val tokens = (LinkRegex.findAll(content) + MentionRegex.findAll(content) + ShortcodeRegex.findAll(content))
            .sortedBy { it.range.first }
        var pos = 0
        for (match in tokens) {
            if (match.range.first < pos) continue
            append(content.substring(pos, match.range.first))
            val token = match.value
            when {
                token.startsWith("@") -> {
                    val username = token.drop(1)
                    val own = username.equals(currentUsername, ignoreCase = true)
                    withLink(LinkAnnotation.Clickable("mention", TextLinkStyles(SpanStyle(color = linkColor, fontWeight = if (own) FontWeight.Bold else FontWeight.Medium))) {
                        onMentionClick?.invoke(username)
                    }) { append(token) }
                }
                token.startsWith(":") -> {
                    // The map is looked up first by the bare name and then by the full token with
                    // colons; an unknown code, or a value that is not a CustomEmoji, stays as
                    // plain text.
                    val emoji = (customEmojiMap.emojis[match.groupValues[1]] ?: customEmojiMap.emojis[token]) as? CustomEmoji
                    if (emoji != null) {
                        emojiIds[token] = emoji.fileId
                        // The token is both the inline content id and the alternate text, so the
                        // annotated string keeps the same length as content; the search
                        // highlighting below relies on that.
                        appendInlineContent(token, token)
                    } else {
                        append(token)
                    }
                }
                else -> {
                    val url = if (token.startsWith("www.")) "https://$token" else token
                    withLink(LinkAnnotation.Clickable("link", TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))) {
                        onLinkClick?.invoke(url, message.id)
                    }) { append(token) }
                }
            }
            pos = match.range.last + 1
        }
        append(content.substring(pos))
        if (query.isNotBlank()) {
            // Matches are searched in content, not in the built string, which only lines up
            // because every token was appended as its own text. Matches do not overlap: "aaa" with
            // query "aa" highlights only the first two letters.
            var at = content.indexOf(query, ignoreCase = true)
            while (at >= 0 && at + query.length <= length) {
                addStyle(SpanStyle(background = highlight), at, at + query.length)
                at = content.indexOf(query, at + query.length, ignoreCase = true)
            }
        }
    }
    // Each custom emoji becomes a 1.2em square placeholder, centred on the text line and filled by
    // the image at files/<fileId>/download on the server.
    val inline = emojiIds.mapValues { (token, fileId) ->
        InlineTextContent(Placeholder(1.2.em, 1.2.em, PlaceholderVerticalAlign.TextCenter)) {
            AsyncImage(model = resolveMediaUrl("files/$fileId/download"), contentDescription = token, modifier = Modifier.fillMaxWidth())
        }
    }
    Text(
        text = text,
        color = textColor,
        fontSize = 15.sp,
        inlineContent = inline,
        modifier = if (onLongClick == null && onDoubleClick == null) Modifier else Modifier.pointerInput(onLongClick, onDoubleClick) {
            detectTapGestures(
                onDoubleTap = onDoubleClick?.let { { _ -> it() } },
                onLongPress = onLongClick?.let { { _ -> it() } },
            )
        },
    )
}
