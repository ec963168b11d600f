/*
 * Renders one chat message row in Jetpack Compose. MessageBubble resolves the bubble's shape and
 * colors from the theme locals, then stacks its content inside one clipped box that can be
 * long-pressed, double-tapped and swiped: a reply quote, a forwarded label, the sender name, at
 * most one media or file body, location, payment and contact blocks, text, a link preview and a
 * time/status row. The image and video helpers lay a progress ring over the media and, when the
 * bubble holds nothing but that media, a dark time/status chip as well. View-once media check
 * ViewOnceTracker before they are shown and mark themselves consumed on tap. Ordinary photos and
 * videos first test the active network against the auto-download preferences and show a
 * tap-to-download placeholder when those do not allow loading.
 */
package com.lanlaro.app.ui.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.ViewOnceTracker
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.data.model.FileAttachment
import com.lanlaro.app.data.model.ForwardedFrom
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.ReplyToInfo
import com.lanlaro.app.data.model.UrlPreview
import com.lanlaro.app.data.model.UserInfoLite
import com.lanlaro.app.data.repository.EncryptionRepository
import com.lanlaro.app.ui.components.bubbles.SENDER_COLORS
import com.lanlaro.app.ui.components.bubbles.TelegramProgressState
import com.lanlaro.app.ui.theme.Accent
import com.lanlaro.app.ui.theme.DividerColorLight
import com.lanlaro.app.ui.theme.LocalAccentColor
import com.lanlaro.app.ui.theme.LocalBubbleCornerRadius
import com.lanlaro.app.ui.theme.LocalChatThemeColors
import com.lanlaro.app.ui.theme.LocalIsDarkTheme
import com.lanlaro.app.ui.theme.ReceivedBubble
import com.lanlaro.app.ui.theme.ReceivedBubbleLight
import com.lanlaro.app.ui.theme.TextInverse
import com.lanlaro.app.ui.theme.TextInverseLight
import com.lanlaro.app.ui.theme.TextPrimary
import com.lanlaro.app.ui.theme.TextPrimaryLight
import com.pandatalk.app.debug.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.roundToInt

// ========== Telegram Progress Ring Composable ==========
@Composable
fun BoxScope.MediaProgressOverlay(
    attachment: FileAttachment,
    mine: Boolean,
    isPending: Boolean,
    status: String,
    uploadProgress: Float?,
    downloadProgress: Float?,
    onCancelUpload: (() -> Unit)?,
    onCancelDownload: ((FileAttachment) -> Unit)?,
    onRetryUpload: () -> Unit,
    onOpen: () -> Unit
) {
    // The upload ring needs all four conditions: the message is mine, it is pending, a progress
    // value exists and the status is not "failed". A failed status therefore wins over an upload
    // that is still reporting progress.
    val isUploading = mine && isPending && uploadProgress != null && status != "failed"
    // A failure ring is offered only for my own messages, so received messages never show a retry
    // control.
    val failed = mine && status == "failed"
    // The download ring depends only on a supplied progress value, so it can appear on sent and
    // received messages alike.
    val isDownloading = downloadProgress != null

    // With none of the three flags set, nothing is drawn. This means the else branch of the when
    // below is never reached; it is there only because a when without a subject needs one to be
    // exhaustive.
    if (!isUploading && !failed && !isDownloading) return

    // The branch order sets precedence: failed, then uploading, then downloading. For example, my
    // message with status "failed", uploadProgress 0.4 and downloadProgress 0.2 is shown as
    // FAILED, not as a download.
    val state = when {
        failed -> TelegramProgressState.FAILED
        isUploading -> TelegramProgressState.UPLOADING
        isDownloading -> TelegramProgressState.DOWNLOADING
        else -> TelegramProgressState.IDLE
    }
    // A failed upload reuses its last upload fraction, or falls back to 0f when the upload never
    // reported progress, so the ring always has a number to draw in that state.
    val progress = when (state) {
        TelegramProgressState.UPLOADING -> uploadProgress
        TelegramProgressState.DOWNLOADING -> downloadProgress
        TelegramProgressState.FAILED -> uploadProgress ?: 0f
        else -> null
    }
    // The lambda is remembered with the state and both callbacks as keys, so it is rebuilt when
    // the state flips between uploading and downloading. It then cancels the matching transfer. In
    // the FAILED state a tap on cancel does nothing.
    val onCancel: () -> Unit = remember(state, onCancelUpload, onCancelDownload, attachment) {
        {
            when (state) {
                TelegramProgressState.UPLOADING -> onCancelUpload?.invoke()
                TelegramProgressState.DOWNLOADING -> onCancelDownload?.invoke(attachment)
                else -> Unit
            }
        }
    }
    // The same tap target does two jobs: after a failure it retries the upload, and in every other
    // state it opens the media.
    val onRetry: () -> Unit = remember(state, onRetryUpload, onOpen) {
        {
            if (state == TelegramProgressState.FAILED) onRetryUpload() else onOpen()
        }
    }
    // The ring is centred through Modifier.align, which is available only because this function is
    // an extension on BoxScope. Callers must therefore place it inside a Box that wraps the media.
    TelegramProgressRing(
        progress,
        state,
        onCancel,
        onRetry,
        modifier = Modifier.align(Alignment.Center)
    )
}

/**
 * Draws the time/status row on a translucent black pill with white text and icons, so it stays
 * readable on top of a photo or video. It is used only when the bubble has no separate status row
 * of its own.
 */
@Composable
fun MediaStatusOverlay(
    message: Message,
    status: String,
    mine: Boolean,
    isPinned: Boolean,
    onStatusClick: ((String) -> Unit)?,
    onCancelSend: ((String) -> Unit)?,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black.copy(alpha = 0.45f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // White is passed for both the time color and the status color. localClientId is passed by
        // name because the call skips the modifier argument that the in-bubble call further down
        // passes by position.
        MessageStatusRow(
            message.createdAt, status, mine, isPinned,
            message.isEdited, Color.White, Color.White, onStatusClick, message.id,
            onCancelSend, localClientId = message.localClientId
        )
    }
}

// ========== Chat Message Bubble ==========
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun MessageBubble(
    message: Message,
    isGroupChat: Boolean = false,
    isFirstInGroup: Boolean = true,
    isLastInGroup: Boolean = true,
    isPinned: Boolean = false,
    reactions: List<MessageReactionEntity> = emptyList(),
    onMediaClick: (FileAttachment) -> Unit = {},
    downloadProgress: Float? = null,
    uploadProgress: Float? = null,
    onCancelUpload: (() -> Unit)? = null,
    onCancelDownload: ((FileAttachment) -> Unit)? = null,
    onCopy: ((Message) -> Unit)? = null,
    onForward: ((Message) -> Unit)? = null,
    onEdit: ((Message) -> Unit)? = null,
    onReply: ((Message) -> Unit)? = null,
    onRetry: ((Message) -> Unit)? = null,
    onDelete: ((Message) -> Unit)? = null,
    onReact: ((String, String) -> Unit)? = null,
    onPin: ((Message) -> Unit)? = null,
    onSaveToFavorites: ((Message) -> Unit)? = null,
    canPin: Boolean = false,
    canDeleteForEveryone: Boolean = false,
    onSelect: ((Message) -> Unit)? = null,
    onReplyQuoteClick: ((String) -> Unit)? = null,
    onStatusClick: ((String) -> Unit)? = null,
    onSenderClick: ((String) -> Unit)? = null,
    urlPreview: UrlPreview? = null,
    onReactionLongPress: ((String) -> Unit)? = null,
    selectionMode: Boolean = false,
    isSelected: Boolean = false,
    onToggleSelection: ((Message) -> Unit)? = null,
    onReport: ((Message) -> Unit)? = null,
    searchQuery: String = "",
    senderPremiumTier: String = "free",
    senderTitle: String? = null,
    groupName: String = "",
    premiumTier: String = "free",
    customEmojiMap: CustomEmojiMap = CustomEmojiMap.EMPTY,
    currentUsername: String = "",
    onMentionClick: ((String) -> Unit)? = null,
    onLinkClick: ((String, String) -> Unit)? = null,
    onCancelSend: ((String) -> Unit)? = null,
    onOpenThread: ((Message) -> Unit)? = null,
    statusOverride: String? = null,
    sender: UserInfoLite? = null, // overrides the sender name and avatar when set
    modifier: Modifier = Modifier,
    // A channel post's own long-press menu (given the state that closes it) and reaction chips replace the bubble's
    channelPostMenu: (@Composable ColumnScope.(MutableState<Boolean>) -> Unit)? = null,
    channelReactions: (@Composable FlowRowScope.() -> Unit)? = null,
) {
    // Each piece of state below is remembered with message.id as its key. When a recycled row is
    // given a different message, the open menus, touch point and swipe offset start fresh instead
    // of carrying over from the previous message. This flag controls the channel-post dropdown.
    val channelMenuOpen = remember(message.id) { mutableStateOf(false) }
    val mine = message.isMine
    // A non-null statusOverride replaces message.status in every status check below, including
    // isPending, the media overlays and both status rows.
    val status = statusOverride ?: message.status
    // This is a var because group posts replace it with the group name inside the bubble column. A
    // supplied sender takes priority over the name stored on the message.
    var displayName = sender?.displayName ?: message.senderName

    val avatarUrl = sender?.avatarUrl ?: message.senderAvatar
    // The bubble may use at most 75% of the screen width, in dp. For example, a 400dp-wide screen
    // allows bubbles up to 300dp wide.
    val maxBubbleWidth = LocalConfiguration.current.screenWidthDp * 0.75f
    var showContextMenu by remember(message.id) { mutableStateOf(false) }
    var showEmojiPicker by remember(message.id) { mutableStateOf(false) }
    var touchOffset by remember(message.id) { mutableStateOf(Offset(0f, 0f)) }
    val swipeOffset = remember(message.id) { Animatable(0f) }
    val coroutineScope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    val density = LocalDensity.current
    // Both distances are converted to pixels because drag events report pixels. At density 2.5 the
    // reply threshold is 150px and the drag stops at 200px; releasing at or beyond 150px triggers
    // onReply.
    val swipeThreshold = with(density) { 60.dp.toPx() }
    val maxSwipe = with(density) { 80.dp.toPx() }
    // Makes the threshold haptic fire once per drag instead of on every drag event past the
    // threshold. The flag is cleared when the drag ends or is cancelled.
    var swipeTriggered by remember { mutableStateOf(false) }

    // Failed messages count as pending here. They therefore cannot be swipe-replied or double-tap
    // reacted, and never get the time overlay on their media.
    val isPending = status == "pending" || status == "failed" || status == "sending"
    // Swipe-to-reply needs a reply handler and a message that is not pending.
    val canSwipeReply = onReply != null && !isPending

    val cornerRadius = LocalBubbleCornerRadius.current
    // Only the last bubble of a run gets a 4dp tail corner: at the bottom end for my messages and
    // at the bottom start for others. Every earlier bubble in the run has all corners at the theme
    // radius.
    val bubbleShape = when {
        !isLastInGroup -> RoundedCornerShape(cornerRadius.dp)
        mine -> RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp, bottomEnd = 4.dp, bottomStart = cornerRadius.dp)
        else -> RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp, bottomEnd = cornerRadius.dp, bottomStart = 4.dp)
    }

    val isDarkTheme = LocalIsDarkTheme.current
    val chatColors = LocalChatThemeColors.current
    val acc = LocalAccentColor.current
    var textColor = if (isDarkTheme) TextInverse else TextInverseLight
    val receivedBubble = if (isDarkTheme) ReceivedBubble else ReceivedBubbleLight
    val primaryText = if (isDarkTheme) TextPrimary else TextPrimaryLight
    // How the bubble color is chosen. My bubble uses the theme's mine color with an alpha of at
    // least 0.42, or the plain accent color when the theme sets none. Their bubble uses the
    // theme's color at backplateAlpha with no floor, or the opaque receivedBubble. For example,
    // with backplateAlpha 0.3 my bubble is drawn at 0.42 and theirs at 0.3.
    var bubbleColor = chatColors.mineBubble ?: acc
    val theirBubbleColor = chatColors.theirBubble ?: receivedBubble
    val mineBubbleAlpha = chatColors.backplateAlpha.coerceAtLeast(0.42f)
    if (mine) {
        if (chatColors.mineBubble != null) bubbleColor = bubbleColor.copy(alpha = mineBubbleAlpha)
    } else if (chatColors.theirBubble != null) {
        bubbleColor = theirBubbleColor.copy(alpha = chatColors.backplateAlpha)
    } else {
        bubbleColor = theirBubbleColor
    }
    // My text keeps the inverse text color unless the theme sets mineText. Their text always comes
    // from theirText, or from the primary text color when the theme leaves theirText unset.
    if (mine) {
        chatColors.mineText?.let { textColor = it }
    } else {
        textColor = chatColors.theirText ?: primaryText
    }
    // Time and status use the text color at reduced alpha: 0.6 on my bubbles, and on theirs 0.55
    // in the dark theme or 0.5 in the light theme.
    val timeColor = textColor.copy(alpha = if (mine) 0.6f else if (isDarkTheme) 0.55f else 0.5f)
    val statusColor = textColor.copy(alpha = if (mine) 0.6f else if (isDarkTheme) 0.55f else 0.5f)
    // A border is drawn only in the light theme, on received bubbles, when the theme sets no
    // custom color for their bubble. In every other case the border color is transparent and the
    // border modifier is skipped.
    val borderColor = if (!isDarkTheme && !mine && chatColors.theirBubble == null) DividerColorLight else Color.Transparent

    val isImage = message.fileAttachment?.isImage() == true
    // Video notes are excluded here so that they fall through to the round player branch below
    // instead of the regular video preview.
    val isVideo = message.fileAttachment?.isVideo() == true && !message.isVideoNote

    // The content is parsed at most once per content string, not on every recomposition.
    val isMetadataContent = remember(message.content) { isAttachmentMetadataJson(message.content) }
    var captionContent = remember(message.content) { extractAttachmentCaption(message.content) }
    // Blank content skips the contact-card parse and is treated as no card.
    val contactCard = remember(message.content) { if (message.content.isBlank()) null else tryParseContactCard(message.content) }
    // The time row moves onto the media only when the image or video is the whole bubble. That
    // means the text is blank, or is metadata JSON with no caption, and there is no reply quote,
    // forward label, link preview, reply markup, location or payment type, and the message is not
    // pending. Pending media keep the normal status row inside the bubble.
    val isMediaTimeOverlay = (isImage || isVideo) &&
        (message.content.isBlank() || (isMetadataContent && captionContent == null)) &&
        message.replyTo == null && message.forwardedFrom == null &&
        urlPreview == null && message.replyMarkup == null &&
        message.type != "location" && message.type != "payment_request" && !isPending

    val selectionBackground = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
    // In selection mode a tap anywhere on the row toggles this message, not only a tap on the
    // checkbox.
    val selectionClick = if (selectionMode) Modifier.clickable { onToggleSelection?.invoke(message) } else Modifier

    // In selection mode a long press toggles the selection. Otherwise it gives a haptic tick and
    // opens the standard menu. When a channel post menu is supplied, the standard menu is closed
    // again straight away and the channel dropdown is opened in its place.
    val onBubbleLongClick: () -> Unit = {
        if (selectionMode) {
            onToggleSelection?.invoke(message)
        } else {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            showContextMenu = true
            if (channelPostMenu != null) { showContextMenu = false; channelMenuOpen.value = true }
        }
    }
    // A double tap adds a heart reaction. It is ignored in selection mode and on pending messages,
    // and does nothing when onReact is null.
    val onBubbleDoubleClick: () -> Unit = {
        if (!selectionMode && !isPending) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onReact?.invoke(message.id, "❤️")
        }
    }

    // The 3dp top and bottom padding on the first bubble of a run versus 1dp on the rest makes
    // consecutive messages from one sender sit close together.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(selectionBackground)
            .then(selectionClick)
            .padding(horizontal = if (selectionMode) 4.dp else 12.dp, vertical = if (isFirstInGroup) 3.dp else 1.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Checkbox in selection mode
        if (selectionMode) {
            Checkbox(
                checked = isSelected,
                onCheckedChange = { onToggleSelection?.invoke(message) },
                modifier = Modifier.padding(end = 4.dp),
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary,
                    uncheckedColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }

        // weight(1f) gives this Box all the width the selection checkbox leaves free.
        Box(modifier = Modifier.weight(1f)) {
            // Reply icon revealed while swiping
            if (swipeOffset.value > 0f) {
                // The icon fades in with the drag. An offset of 30px against a 60px threshold
                // gives alpha 0.5. Once the threshold is reached, the circle and the tint switch
                // to the primary color scheme.
                val swipeProgress = (swipeOffset.value / swipeThreshold).coerceIn(0f, 1f)
                val thresholdReached = swipeOffset.value >= swipeThreshold
                // The icon sits at the end edge because the content moves toward the start during
                // the swipe and uncovers this space.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(start = 8.dp)
                        .alpha(swipeProgress)
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(
                            if (thresholdReached) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surfaceVariant
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.Reply,
                        contentDescription = stringResource(R.string.reply),
                        modifier = Modifier.size(18.dp),
                        tint = if (thresholdReached) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // The offset is negated, so a positive swipe value moves the bubble column toward the
            // left by that many pixels.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset { IntOffset(-swipeOffset.value.roundToInt(), 0) },
                horizontalAlignment = if (mine) Alignment.End else Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Avatar for theirs (group only)
                    if (!mine && isGroupChat) {
                        // Only the last bubble of a run shows the avatar. Earlier bubbles get a
                        // 34dp spacer, equal to the 28dp avatar plus its 6dp end padding, so their
                        // left edges line up.
                        if (isLastInGroup) {
                            // Tapping the avatar opens the sender only for a real user: not a
                            // group post, with a handler and a non-blank sender id.
                            val avatarClickable = !message.postedAsGroup && onSenderClick != null &&
                                message.senderId.isNotBlank()
                            Box(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .clickable(enabled = avatarClickable) { onSenderClick?.invoke(message.senderId) }
                            ) {
                                // A group post shows the group's name, an id of "group_" plus that
                                // name, and an empty avatar URL. A blank sender name falls back to
                                // "?".
                                Avatar(
                                    name = if (message.postedAsGroup && groupName.isNotBlank()) groupName
                                    else if (displayName.isBlank()) "?" else displayName,
                                    size = 28.dp,
                                    userId = if (message.postedAsGroup) "group_$groupName" else message.senderId,
                                    avatarUrl = if (message.postedAsGroup) "" else avatarUrl
                                )
                            }
                        } else {
                            Spacer(modifier = Modifier.width(34.dp)) // match avatar width
                        }
                    }

                    // This outer Box holds the bubble and its popups together, so the menus are
                    // anchored to the bubble's position.
                    Box {
                        // ===== BUBBLE =====
                        Box(
                            modifier = Modifier
                                .widthIn(max = maxBubbleWidth.dp)
                                .clip(bubbleShape)
                                .then(if (borderColor != Color.Transparent) Modifier.border(1.dp, borderColor, bubbleShape) else Modifier)
                                .background(bubbleColor)
                                .pointerInput(message.id) {
                                    // Remember where the bubble was touched to anchor the context menu
                                    awaitPointerEventScope {
                                        // Listening in the Initial pass sees every touch before
                                        // combinedClickable and the drag detector handle it. The
                                        // change is not consumed, so the last touch point is
                                        // recorded without affecting those handlers. The loop ends
                                        // when this pointerInput is cancelled.
                                        while (true) {
                                            val event = awaitPointerEvent(PointerEventPass.Initial)
                                            event.changes.firstOrNull()?.let { touchOffset = it.position }
                                        }
                                    }
                                }
                                .combinedClickable(
                                    onLongClick = onBubbleLongClick,
                                    onDoubleClick = onBubbleDoubleClick,
                                    onClick = { if (selectionMode) onToggleSelection?.invoke(message) }
                                )
                                .then(
                                    if (canSwipeReply && !selectionMode) {
                                        // The drag detector is attached only when swipe-reply is
                                        // allowed and selection mode is off. Its key is
                                        // message.id, so it restarts for a different message.
                                        Modifier.pointerInput(message.id) {
                                            // A drag toward the left gives a negative dragAmount,
                                            // and subtracting it grows the offset. For example,
                                            // from 0 a drag of -20px gives 20px. The result is
                                            // clamped to 0..maxSwipe, so a drag toward the right
                                            // cannot push the bubble the other way. snapTo is a
                                            // suspend call and is launched on the remembered
                                            // scope. When the drag ends, the reply fires if the
                                            // offset reached the threshold, and both end and
                                            // cancel animate the bubble back to 0.
                                            detectHorizontalDragGestures(
                                                onDragEnd = {
                                                    if (swipeOffset.value >= swipeThreshold) onReply?.invoke(message)
                                                    swipeTriggered = false
                                                    coroutineScope.launch { swipeOffset.animateTo(0f) }
                                                },
                                                onDragCancel = {
                                                    swipeTriggered = false
                                                    coroutineScope.launch { swipeOffset.animateTo(0f) }
                                                },
                                                onHorizontalDrag = { change, dragAmount ->
                                                    val newOffset = (swipeOffset.value - dragAmount).coerceIn(0f, maxSwipe)
                                                    change.consume()
                                                    coroutineScope.launch { swipeOffset.snapTo(newOffset) }
                                                    if (newOffset >= swipeThreshold && !swipeTriggered) {
                                                        // Setting the flag before the haptic keeps the tick
                                                        // to one per drag, even though events keep arriving
                                                        // past the threshold.
                                                        swipeTriggered = true
                                                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                                    }
                                                }
                                            )
                                        }
                                    } else Modifier
                                )
                                .padding(
                                    horizontal = if (isImage) 6.dp else 14.dp,
                                    vertical = if (isImage) 6.dp else 10.dp
                                )
                        ) {
                            // The order of the children in this Column is the vertical order of
                            // the bubble's contents.
                            Column {
                                // Reply quote (inline)
                                message.replyTo?.let { reply ->
                                    ReplyQuote(reply, mine, textColor, onReplyQuoteClick)
                                }

                                // Forwarded-from indicator
                                message.forwardedFrom?.let { fwd ->
                                    ForwardedFromLabel(fwd, mine, textColor)
                                }

                                // For group posts the group's name replaces the sender's in the
                                // name row below, as long as the group name is not blank.
                                if (message.postedAsGroup && groupName.isNotBlank()) {
                                    displayName = groupName
                                }

                                // Sender name (only for theirs in groups)
                                if (!mine && isGroupChat && isFirstInGroup && displayName.isNotBlank()) {
                                    Spacer(modifier = Modifier.height(4.dp))
                                    SenderNameRow(message, displayName, senderTitle, senderPremiumTier, onSenderClick)
                                    Spacer(modifier = Modifier.height(2.dp))
                                }

                                // File attachment
                                when {
                                    // At most one body is drawn, and the first matching branch
                                    // wins: a sticker with non-blank content, then an image, then
                                    // a video note with a video attachment, then a regular video,
                                    // then audio, then any other file.
                                    message.type == "sticker" && message.content.isNotBlank() -> {
                                        StickerMessageContent(message.content)
                                    }
                                    isImage -> {
                                        ImageBubbleContent(
                                            message, mine, isPinned, isMediaTimeOverlay, isPending, status,
                                            uploadProgress, downloadProgress, onMediaClick, onCancelUpload,
                                            onCancelDownload, onRetry, onStatusClick, onCancelSend
                                        )
                                    }
                                    message.isVideoNote && message.fileAttachment != null && message.fileAttachment.isVideo() -> {
                                        // A missing duration becomes 0 seconds. The note is always
                                        // drawn at a fixed 200dp size.
                                        VideoNotePlayer(
                                            url = message.fileAttachment.url,
                                            thumbnailUrl = message.fileAttachment.thumbnailUrl,
                                            durationSeconds = message.fileAttachment.duration?.toInt() ?: 0,
                                            size = 200.dp,
                                            attachment = message.fileAttachment
                                        )
                                        Spacer(modifier = Modifier.height(4.dp))
                                    }
                                    isVideo -> {
                                        VideoBubbleContent(
                                            message, mine, isPinned, isMediaTimeOverlay, isPending, status,
                                            uploadProgress, downloadProgress, onMediaClick, onCancelUpload,
                                            onCancelDownload, onRetry, onStatusClick, onCancelSend
                                        )
                                    }
                                    // Audio attachments use the voice player, with the viewer's
                                    // premium tier passed along.
                                    message.fileAttachment?.isAudio() == true -> {
                                        VoiceMessageContent(message.fileAttachment, mine, premiumTier)
                                    }
                                    // Any attachment that is not an image, video or audio falls
                                    // through to the generic file card.
                                    message.fileAttachment != null -> {
                                        FileMessageContent(
                                            message, mine, isPending, status, uploadProgress, downloadProgress,
                                            onMediaClick, onCancelUpload, onRetry
                                        )
                                    }
                                    else -> {}
                                }

                                // Location bubble
                                if (message.type == "location" && message.content.isNotBlank()) {
                                    // The location, payment and contact blocks are separate ifs,
                                    // not part of the when above. They are drawn in addition to
                                    // any attachment body.
                                    LocationBubble(message.content, mine)
                                    Spacer(modifier = Modifier.height(4.dp))
                                }

                                // Payment request bubble
                                if (message.type == "payment_request" && message.content.isNotBlank()) {
                                    PaymentBubble(message.content, mine)
                                    Spacer(modifier = Modifier.height(4.dp))
                                }

                                // Contact card bubble
                                if (contactCard != null) {
                                    ContactCardBubble(message.content, mine)
                                    Spacer(modifier = Modifier.height(4.dp))
                                }

                                // JSON content on an attachment is metadata; only its caption is shown
                                val trimmedContent = message.content.trim()
                                // On a message with an attachment, content that starts with { or [
                                // counts as metadata even if it does not parse. For example,
                                // "[1,2]" on a file message is never shown as text.
                                val looksLikeJson = message.fileAttachment != null &&
                                    (trimmedContent.startsWith("{") || trimmedContent.startsWith("["))
                                val isMetadata = isMetadataContent || looksLikeJson
                                // Outside metadata, the caption is cleared so the text view falls
                                // back to the full content. For example, a message with no
                                // attachment and content {"caption":"hi"} has no metadata keys, so
                                // the raw JSON text is shown, not "hi".
                                if (!isMetadata) captionContent = null

                                // Skip plain-text rendering for: sticker, location, payment, contact card, voice/audio
                                if (message.content.isBlank() == false && message.type != "location" && message.type != "payment_request"
                                    && message.type != "sticker" && contactCard == null && message.fileAttachment?.isAudio() != true
                                    && (!isMetadata || captionContent != null)) {
                                    // The text view receives the bubble's own long-press and
                                    // double-tap handlers, so those gestures still work when they
                                    // land on the text.
                                    TextMessageContent(
                                        message, textColor, mine, searchQuery, customEmojiMap, currentUsername,
                                        onMentionClick, onLinkClick, captionContent, onBubbleLongClick, onBubbleDoubleClick
                                    )
                                }

                                // Link preview (inline)
                                if (urlPreview != null && urlPreview.hasContent) {
                                    // The preview card is drawn only when UrlPreview.hasContent is
                                    // true; an empty preview object draws nothing.
                                    Spacer(modifier = Modifier.height(6.dp))
                                    UrlPreviewCard(urlPreview, mine)
                                }

                                // Timestamp + status (inside bubble), unless shown over the media
                                if (!isMediaTimeOverlay) {
                                    // When the time chip is drawn over the media, this in-bubble
                                    // row is skipped, so the time never appears twice.
                                    Spacer(modifier = Modifier.height(4.dp))
                                    // Modifier.align(Alignment.End) pushes the row to the end edge
                                    // of the bubble column, whichever side the bubble sits on.
                                    MessageStatusRow(
                                        message.createdAt, status, mine, isPinned,
                                        message.isEdited, timeColor, statusColor, onStatusClick, message.id,
                                        onCancelSend, Modifier.align(Alignment.End), message.localClientId
                                    )
                                }
                            }
                        } // end bubble Box

                        // Context menu popup
                        BubbleContextMenu(
                            showContextMenu,
                            { showContextMenu = false },
                            DpOffset(with(density) { touchOffset.x.toDp() }, with(density) { touchOffset.y.toDp() }),
                            message, mine, canPin, isPinned, isPending, reactions, canDeleteForEveryone,
                            onReply, onEdit, onCopy, onForward, onSelect, onReact, onPin, onSaveToFavorites,
                            onRetry, onDelete, onReport,
                            { showEmojiPicker = true }
                        )

                        // The channel dropdown opens at the same last touch point as the standard
                        // menu, converted from pixels to dp. Its content receives the open-state
                        // holder so a menu item can close the dropdown itself.
                        channelPostMenu?.let { menu ->
                            DropdownMenu(channelMenuOpen.value, { channelMenuOpen.value = false },
                                offset = DpOffset(with(density) { touchOffset.x.toDp() }, with(density) { touchOffset.y.toDp() })) { menu(channelMenuOpen) }
                        }

                        // Emoji reaction picker popup
                        EmojiPickerPopup(
                            showEmojiPicker, { showEmojiPicker = false }, message.id,
                            reactions, onReact
                        )
                    }
                }

                // Reaction badges
                ReactionBadges(reactions, message.id, mine, onReact, onReactionLongPress)
                // Channel reaction chips are laid out in a FlowRow under the standard badges and
                // wrap onto new lines when they do not fit in one.
                channelReactions?.let { chips -> FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) { chips() } }

                // Thread reply badge
                ThreadReplyBadge(message, mine, onOpenThread)
            }
        }
    }
}

// ==================== Inline composable helpers ====================

@Composable
fun ReplyQuote(reply: ReplyToInfo, isMine: Boolean, textColor: Color, onClick: ((String) -> Unit)?) {
    // Draws a tappable quote of the replied-to message: an accent bar, the sender's name ("User"
    // when missing) and a one-line preview. My bubbles use a 10% black tint behind the quote, and
    // others use a 10% primary-color tint.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 6.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isMine) Color.Black.copy(alpha = 0.1f) else MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
            .clickable(onClick = ReplyQuoteLambda(onClick, 0, reply)::invokeAction)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 3dp by 28dp bar in the primary color marks the quote's leading edge.
        Box(Modifier.width(3.dp).height(28.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(
                reply.senderName ?: "User",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The preview line shows whatever EncryptionRepository.previewFor returns for the
            // quoted message's id and content, cut to one line with an ellipsis.
            val replyText = EncryptionRepository.previewFor(reply.messageId, reply.content)
            Text(
                replyText,
                color = if (isMine) textColor.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
fun ForwardedFromLabel(fwd: ForwardedFrom, isMine: Boolean, textColor: Color) {
    // A small forwarded-from line using the reply icon. A blank sender name is replaced by the
    // localized fallback label.
    Row(
        modifier = Modifier.padding(bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.AutoMirrored.Filled.Reply,
            contentDescription = stringResource(R.string.content_desc_forwarded_message),
            modifier = Modifier.size(12.dp),
            tint = if (isMine) textColor.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.size(4.dp))
        val fallbackName = stringResource(R.string.label_forwarded_from_user)
        Text(
            text = "${stringResource(R.string.label_forwarded_from)} ${if (fwd.senderName.isBlank()) fallbackName else fwd.senderName}",
            color = if (isMine) textColor.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
fun StickerMessageContent(content: String) {
    // The sticker URL is built from the base URL with its trailing "/api/v1/" removed, written
    // here as B. Content "/api/v1/stickers/x" becomes B followed by that path. Content that
    // already starts with B is kept as it is. A bare name "x" becomes B/api/v1/stickers/x. If
    // baseUrl does not end in exactly "/api/v1/", removeSuffix leaves it unchanged.
    val url = remember(content) {
        // Sticker paths carry their own /api/v1 prefix, so strip it from the base URL
        val base = ApiClient.baseUrl.removeSuffix("/api/v1/")
        when {
            content.startsWith("/") -> "$base$content"
            content.startsWith(base) -> content
            else -> "$base/api/v1/stickers/$content"
        }
    }
    // The sticker is scaled to fit inside a 200dp square with 4dp padding.
    AsyncImage(
        model = url,
        contentDescription = stringResource(R.string.content_desc_sticker),
        modifier = Modifier.size(200.dp).padding(4.dp),
        contentScale = ContentScale.Fit
    )
}

@Composable
fun VoiceMessageContent(
    attachment: FileAttachment,
    isMine: Boolean,
    premiumTier: String
) {
    // Hands off to the voice player and adds the 4dp gap that the other bodies also leave before
    // the next block.
    VoicePlayerBubble(attachment, isMine, premiumTier)
    Spacer(Modifier.height(4.dp))
}

@Composable
fun ImageBubbleContent(
    message: Message,
    isMine: Boolean,
    isPinned: Boolean,
    isMediaTimeOverlay: Boolean,
    isPending: Boolean,
    status: String,
    uploadProgress: Float?,
    downloadProgress: Float?,
    onMediaClick: (FileAttachment) -> Unit,
    onCancelUpload: (() -> Unit)?,
    onCancelDownload: ((FileAttachment) -> Unit)?,
    onRetry: ((Message) -> Unit)?,
    onStatusClick: ((String) -> Unit)?,
    onCancelSend: ((String) -> Unit)?
) {
    // Without an attachment, nothing is drawn, not even the trailing spacer.
    val fa = message.fileAttachment ?: return
    Box {
        ImageMediaContent(message, onMediaClick)
        // The retry and open lambdas are remembered, so the overlay's own remembered callbacks see
        // stable inputs across recompositions.
        val onRetryUpload: () -> Unit = remember(onRetry, message) { { onRetry?.invoke(message) } }
        val onOpen: () -> Unit = remember(onMediaClick, fa) { { onMediaClick(fa) } }
        MediaProgressOverlay(
            fa, isMine, isPending, status, uploadProgress, downloadProgress,
            onCancelUpload, onCancelDownload, onRetryUpload, onOpen
        )
        // The time chip is laid at the bottom end of the image, 6dp in from the edges.
        if (isMediaTimeOverlay) {
            MediaStatusOverlay(
                message, status, isMine, isPinned, onStatusClick, onCancelSend,
                Modifier.align(Alignment.BottomEnd).padding(6.dp)
            )
        }
    }
    // The gap is added only when a normal status row will follow inside the bubble.
    if (!isMediaTimeOverlay) Spacer(Modifier.height(4.dp))
}

@Composable
fun ImageMediaContent(message: Message, onMediaClick: (FileAttachment) -> Unit) {
    // For view-once media, only the receiver checks ViewOnceTracker. The sender never sees the
    // consumed placeholder.
    if (message.viewOnce) {
        val context = LocalContext.current
        val isReceiver = !message.isMine
        // The lookup happens once per message id and side. A blank id is never looked up and
        // counts as not consumed.
        val alreadyConsumed = remember(message.id, isReceiver) {
            if (isReceiver) {
                val messageId = message.id
                if (messageId.isNotBlank()) {
                    ViewOnceTracker.ensureLoaded(context)
                    ViewOnceTracker.consumed.contains(messageId)
                } else false
            } else false
        }
        var revealed by remember { mutableStateOf(false) }
        var viewed by remember { mutableStateOf(false) }
        // The receiver sees the placeholder once the tracker lists the message or once the
        // revealed preview has been tapped. The viewed flag has no effect on the sender.
        if (alreadyConsumed || (viewed && isReceiver)) {
            ViewOnceConsumedPlaceholder(stringResource(R.string.view_once_photo_viewed))
        } else if (revealed) {
            Box {
                val attachment = message.fileAttachment!!
                // A tap on the revealed image sets viewed instead of opening the media viewer, so
                // the receiver's inline view ends on that tap.
                ImagePreview(attachment, { _ -> viewed = true })
            }
        } else {
            ViewOnceTapOverlay(stringResource(R.string.view_once_tap_to_view)) {
                // The consumption is recorded on the reveal tap, before the image is drawn, so
                // leaving the chat after revealing still counts as viewed.
                if (isReceiver) ViewOnceTracker.markConsumed(context, message.id)
                revealed = true
            }
        }
    } else {
        val context = LocalContext.current
        // Photos follow their own auto-download rule, as videos do below
        val autoDownload = remember(message.id) { autoDownloads(context, "photos") }
        var downloadRequested by remember { mutableStateOf(false) }
        if (!autoDownload && !downloadRequested) {
            // Without auto-download and before a tap, the function shows the placeholder and
            // returns before building any preview. The tap sets downloadRequested, which triggers
            // a recomposition that shows the image.
            MediaPlaceholder(message.fileAttachment!!, stringResource(R.string.tap_to_download), { downloadRequested = true })
            return
        }
        var spoilerRevealed by remember { mutableStateOf(false) }
        Box {
            val attachment = message.fileAttachment!!
            var onClick = onMediaClick
            // While a spoiler is hidden, a tap reveals it instead of opening the viewer, and the
            // image is blurred by 20dp until then.
            if (message.isSpoiler && !spoilerRevealed) {
                onClick = { _ -> spoilerRevealed = true }
            }
            ImagePreview(
                attachment,
                onClick,
                if (message.isSpoiler && !spoilerRevealed) Modifier.blur(20.dp) else Modifier
            )
            if (message.isSpoiler && !spoilerRevealed) {
                SpoilerOverlay { spoilerRevealed = true }
            }
        }
    }
}

/** Whether Data and storage's auto-download rule for the current network lets [kind] ("photos", "videos", "files") load by itself; the defaults are that screen's. */
internal fun autoDownloads(context: Context, kind: String): Boolean {
    // No connectivity service or no active network means no auto-download. Wi-Fi is checked before
    // cellular, so a network that reports both follows the Wi-Fi rule. Unsaved preferences default
    // to true on Wi-Fi and false when roaming. On ordinary mobile data the default is true only
    // for "photos". Any other transport always allows loading. For example, "videos" on cellular
    // without roaming and with no saved preference gives false. Keys are the network prefix plus
    // kind, for example wifi_photos.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val capabilities = manager?.activeNetwork?.let { manager.getNetworkCapabilities(it) } ?: return false
    val prefs = context.getSharedPreferences("mars_media_download", Context.MODE_PRIVATE)
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> prefs.getBoolean("wifi_$kind", true)
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) prefs.getBoolean("roaming_$kind", false)
            else prefs.getBoolean("mobile_$kind", kind == "photos")
        else -> true
    }
}

@Composable
fun VideoBubbleContent(
    message: Message,
    isMine: Boolean,
    isPinned: Boolean,
    isMediaTimeOverlay: Boolean,
    isPending: Boolean,
    status: String,
    uploadProgress: Float?,
    downloadProgress: Float?,
    onMediaClick: (FileAttachment) -> Unit,
    onCancelUpload: (() -> Unit)?,
    onCancelDownload: ((FileAttachment) -> Unit)?,
    onRetry: ((Message) -> Unit)?,
    onStatusClick: ((String) -> Unit)?,
    onCancelSend: ((String) -> Unit)?
) {
    // Same layering as the image body: the preview, then the progress ring, then the optional time
    // chip, with no output at all when there is no attachment.
    val fa = message.fileAttachment ?: return
    Box {
        VideoMediaContent(message, onMediaClick)
        val onRetryUpload: () -> Unit = remember(onRetry, message) { { onRetry?.invoke(message) } }
        val onOpen: () -> Unit = remember(onMediaClick, fa) { { onMediaClick(fa) } }
        MediaProgressOverlay(
            fa, isMine, isPending, status, uploadProgress, downloadProgress,
            onCancelUpload, onCancelDownload, onRetryUpload, onOpen
        )
        if (isMediaTimeOverlay) {
            MediaStatusOverlay(
                message, status, isMine, isPinned, onStatusClick, onCancelSend,
                Modifier.align(Alignment.BottomEnd).padding(6.dp)
            )
        }
    }
    if (!isMediaTimeOverlay) Spacer(Modifier.height(4.dp))
}

@Composable
fun VideoMediaContent(message: Message, onMediaClick: (FileAttachment) -> Unit) {
    // View-once handling matches the image version, except that the revealed video is loaded at
    // once through autoLoad = true.
    if (message.viewOnce) {
        val context = LocalContext.current
        val isReceiver = !message.isMine
        val alreadyConsumed = remember(message.id, isReceiver) {
            if (isReceiver) {
                val messageId = message.id
                if (messageId.isNotBlank()) {
                    ViewOnceTracker.ensureLoaded(context)
                    ViewOnceTracker.consumed.contains(messageId)
                } else false
            } else false
        }
        var revealed by remember { mutableStateOf(false) }
        var viewed by remember { mutableStateOf(false) }
        if (alreadyConsumed || (viewed && isReceiver)) {
            ViewOnceConsumedPlaceholder(stringResource(R.string.view_once_video_viewed))
        } else if (revealed) {
            Box {
                val attachment = message.fileAttachment!!
                VideoPreview(attachment, { _ -> viewed = true }, autoLoad = true)
            }
        } else {
            ViewOnceTapOverlay(stringResource(R.string.view_once_tap_to_view)) {
                if (isReceiver) ViewOnceTracker.markConsumed(context, message.id)
                revealed = true
            }
        }
    } else {
        val context = LocalContext.current
        // Auto-download depends on the current network and the user's media download preferences
        val autoDownload = remember(message.id) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val network = connectivityManager?.activeNetwork
            val capabilities = network?.let { connectivityManager?.getNetworkCapabilities(it) }
            when {
                capabilities == null -> false
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                    context.getSharedPreferences("mars_media_download", Context.MODE_PRIVATE)
                        .getBoolean("wifi_videos", true)
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                    if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                        context.getSharedPreferences("mars_media_download", Context.MODE_PRIVATE)
                            .getBoolean("roaming_videos", false)
                    } else {
                        context.getSharedPreferences("mars_media_download", Context.MODE_PRIVATE)
                            .getBoolean("mobile_videos", false)
                    }
                else -> true
            }
        }
        var downloadRequested by remember { mutableStateOf(false) }
        var spoilerRevealed by remember { mutableStateOf(false) }
        // Unlike the image path there is no early return. The placeholder and the preview are the
        // two branches of one if.
        if (!autoDownload && !downloadRequested) {
            val attachment = message.fileAttachment!!
            MediaPlaceholder(attachment, stringResource(R.string.tap_to_download), { downloadRequested = true })
        } else {
            Box {
                val attachment = message.fileAttachment!!
                var onClick = onMediaClick
                if (message.isSpoiler && !spoilerRevealed) {
                    onClick = { _ -> spoilerRevealed = true }
                }
                VideoPreview(
                    attachment,
                    onClick,
                    if (message.isSpoiler && !spoilerRevealed) Modifier.blur(20.dp) else Modifier,
                    autoLoad = (autoDownload || downloadRequested) && (!message.isSpoiler || spoilerRevealed)
                )
                if (message.isSpoiler && !spoilerRevealed) {
                    SpoilerOverlay { spoilerRevealed = true }
                }
            }
        }
    }
}

@Composable
fun FileMessageContent(
    message: Message,
    isMine: Boolean,
    isPending: Boolean,
    status: String,
    uploadProgress: Float?,
    downloadProgress: Float?,
    onMediaClick: (FileAttachment) -> Unit,
    onCancelUpload: (() -> Unit)?,
    onRetry: ((Message) -> Unit)?
) {
    // The file card receives downloadProgress directly and draws download progress itself. The
    // ring overlay below is used only for my own uploads.
    val fa = message.fileAttachment ?: return
    Box {
        FileCard(fa, isMine, onMediaClick, downloadProgress)
        // The overlay appears only for my pending messages with a known upload fraction. A failed
        // file whose progress is null gets no ring here.
        if (isMine && isPending && uploadProgress != null) {
            val onRetryUpload: () -> Unit = remember(onRetry, message) { { onRetry?.invoke(message) } }
            val onOpen: () -> Unit = remember(onMediaClick, fa) { { onMediaClick(fa) } }
            // A null download progress and no download-cancel handler limit the overlay to the
            // uploading and failed states.
            MediaProgressOverlay(
                fa, true, true, status, uploadProgress, null,
                onCancelUpload, null, onRetryUpload, onOpen
            )
        }
    }
    Spacer(Modifier.height(4.dp))
}

@Composable
fun TextMessageContent(
    message: Message,
    textColor: Color,
    isMine: Boolean,
    searchQuery: String,
    customEmojiMap: CustomEmojiMap,
    currentUsername: String,
    onMentionClick: ((String) -> Unit)?,
    onLinkClick: ((String, String) -> Unit)?,
    captionContent: String? = null,
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null
) {
    // A 2dp gap separates a caption from the attachment drawn above it.
    if (message.fileAttachment != null) Spacer(Modifier.height(2.dp))
    // The crossfade target is the text together with the search query, so a change of caption or
    // query fades over 180ms. The old pair keeps rendering while it fades out.
    Crossfade(
        targetState = (captionContent ?: message.content) to searchQuery,
        animationSpec = tween(180),
        label = "message-content"
    ) { (content, query) ->
        FormattedText(
            message, content, query, textColor, isMine, customEmojiMap, currentUsername,
            onMentionClick, onLinkClick, onLongClick, onDoubleClick
        )
    }
}

/**
 * Shows the sender's name in a per-user color, followed by an optional title chip and a premium
 * badge. The name is clickable only for a real sender with a non-blank id when a handler is
 * supplied.
 */
@Composable
fun SenderNameRow(
    message: Message,
    name: String,
    senderTitle: String?,
    premiumTier: String,
    onSenderClick: ((String) -> Unit)?
) {
    // Deterministic color per user (hash-based)
    val nameColor = run {
        // Messages posted as the group use the primary color
        if (message.postedAsGroup) return@run MaterialTheme.colorScheme.primary
        // When the sender id is blank, the color is derived from the sender name instead.
        val uid = message.senderId.ifBlank { message.senderName }
        var hash = 0
        // (hash shl 5) - hash is hash * 31, so each step computes hash * 31 + char code, with Int
        // overflow wrapping around. For example, "ab" gives 97, then 97 * 31 + 98 = 3105.
        for (c in uid) hash = (hash shl 5) - hash + c.code
        // 3105 % 8 = 1 selects SENDER_COLORS[1]. The table needs at least 8 entries for this
        // index.
        SENDER_COLORS[abs(hash) % 8]
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            name,
            color = nameColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = if (!message.postedAsGroup && onSenderClick != null && message.senderId.isNotBlank())
                Modifier.clickable { onSenderClick(message.senderId) }
            else Modifier
        )
        // The title chip appears only for a non-blank title and uses the Accent color on a 12%
        // Accent background.
        if (!senderTitle.isNullOrBlank()) {
            Spacer(Modifier.width(4.dp))
            Text(
                senderTitle,
                color = Accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .background(Accent.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            )
        }
        // The badge is shown only when isPremiumTier() accepts the sender's tier string.
        if (premiumTier.isPremiumTier()) {
            Spacer(Modifier.width(4.dp))
            PremiumBadge(premiumTier, false)
        }
    }
}

/**
 * Returns the trimmed "caption" field of a JSON object stored as message content, or null when
 * there is none.
 */
fun extractAttachmentCaption(content: String): String? {
    // Whitespace is trimmed first. Then any leading byte-order marks and double quotes are
    // stripped, so content that starts with a quote before its opening brace is still read as an
    // object.
    val trimmed = content.trim().trimStart('\uFEFF', '"')
    // Only a JSON object can carry a caption; arrays and plain text return null straight away.
    if (!trimmed.startsWith("{")) return null
    return try {
        // For example, {"caption":"  hi  "} gives "hi". A missing or all-blank caption gives null,
        // as does any parse failure caught below.
        val caption = JSONObject(trimmed).optString("caption", "").trim()
        if (caption.isNotBlank()) caption else null
    } catch (e: Exception) {
        null
    }
}

/**
 * True when the content is a JSON object containing at least one of nine attachment keys.
 * MessageBubble relies on this to hide raw metadata.
 */
fun isAttachmentMetadataJson(content: String): Boolean {
    // The same preparation as extractAttachmentCaption, so both helpers agree on what counts as an
    // object.
    val trimmed = content.trim().trimStart('\uFEFF', '"')
    if (!trimmed.startsWith("{")) return false
    return try {
        val json = JSONObject(trimmed)
        // For example, {"url":"x","caption":"c"} is metadata and shows "c", while {"caption":"c"}
        // alone contains none of these keys and is not metadata.
        json.has("file_id") || json.has("url") || json.has("mime") || json.has("original_name") ||
            json.has("thumbnail_url") || json.has("blurhash") || json.has("voice") ||
            json.has("video_note") || json.has("waveform")
    } catch (e: Exception) {
        // Content that starts with a brace but does not parse counts as not metadata.
        false
    }
}
