/*
 * Renders one row of the chat list by switching on the item's kind. Date headers get a separator,
 * and image groups get a grid whose taps download the message carrying the tapped image. Message
 * items get a full bubble, with optional extras: an unread divider above it, an animated
 * highlight, a verify link for key-change notices in direct chats, and a poll card below it. Each
 * kind wraps its outer layout in animateItem with the shared placementSpec, so moves are animated.
 * The shared animatingMessageIds set marks messages that should start hidden and animate in, and
 * this code removes each key once that message has been composed.
 */
package com.lanlaro.app.ui.screens.chat

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.ImageGrid
import com.lanlaro.app.ui.components.MessageListItem
import com.lanlaro.app.ui.components.PollCard
import com.lanlaro.app.ui.theme.Accent
import com.pandatalk.app.debug.R
import org.json.JSONObject

/**
 * Content of a single item in the chat message list, rendered inside a lazy list item.
 * The matching item key comes from [chatMessageListItemKey].
 */
@Composable
internal fun LazyItemScope.ChatMessageItemContent(
    index: Int,
    items: List<MessageListItem>,
    placementSpec: SpringSpec<IntOffset>,
    firstUnreadMessageId: String?,
    polls: Map<String, Poll>,
    highlightedMessageId: String?,
    animatingMessageIds: MutableState<Set<String>>,
    chat: Chat?,
    onVerifyClick: (() -> Unit)?,
    onVotePoll: (String, String) -> Unit,
    onClosePoll: (String) -> Unit,
    onDeletePoll: (String) -> Unit,
    isChannel: Boolean,
    messageReactions: Map<String, List<Reaction>>,
    onFileDownload: (Message) -> Unit,
    onForwardMessage: (Message) -> Unit,
    canPostHere: Boolean,
    onReplyMessage: (Message) -> Unit,
    onPinMessage: (Message) -> Unit,
    onUnpinMessage: (Message) -> Unit,
    onReactionToggle: (String, String) -> Unit,
    onReactionLongPress: (String) -> Unit,
    onEditMessage: (Message) -> Unit,
    onDeleteMessageStable: (Message) -> Unit,
    canModerate: Boolean,
    canPinMessages: Boolean,
    savedMessageIds: Set<String>,
    onSaveToggle: (Message) -> Unit,
    pinnedIds: Set<String>,
    linkPreviews: Map<String, LinkPreview>,
    isSelectionMode: Boolean,
    selectedMessageIds: Set<String>,
    onToggleMessageSelection: (String) -> Unit,
    onEnterSelectionMode: (String) -> Unit,
    onCommentsClick: (String) -> Unit,
    onMentionClick: (String) -> Unit,
    onSelfHostUrlDownload: (Message, String) -> Unit,
    uploadProgress: Float?,
    searchHighlightId: String?,
    inChatSearchQuery: String?,
    adminTitleMap: Map<String, String>,
    messageStatusOverrides: Map<String, String>,
    userInfoCache: Map<String, User>,
    showSenderNames: Boolean,
    onCancelUpload: (() -> Unit)?,
    onRetryPending: (Message) -> Unit,
    onDismissPending: (Message) -> Unit,
    onScrollToMessageStable: (String) -> Unit,
    onStatusClick: (Message) -> Unit,
    onAvatarClick: ((String) -> Unit)?,
    currentUserTier: String?,
    customEmojiCache: CustomEmojiMap,
    emojiBaseUrl: String?,
    onEditHistoryClick: (String) -> Unit,
    onThreadClick: (String) -> Unit,
    downloadProgress: Map<String, Float>,
    pausedDownloads: Set<String>,
    onCancelDownload: (Message) -> Unit = {},
    onReportMessage: ((Message) -> Unit)? = null,
) {
    // index must be valid for items, which throws otherwise; the same list is read again at
    // index-1 and index+1 to decide sender grouping.
    val item = items[index]
    when (item) {
        is MessageListItem.DateHeader -> {
            // Wrap date separator in animateItem
            Box(modifier = Modifier.animateItem(placementSpec = placementSpec)) {
                // The lazy-list key for this header is built from the same label in
                // chatMessageListItemKey.
                DateSeparator(label = item.label)
            }
        }
        is MessageListItem.MessageItem -> {
            // Its id is compared below with firstUnreadMessageId, highlightedMessageId, pinnedIds
            // and selectedMessageIds.
            val message = item.message

            // Insert "New messages" indicator above the first unread message
            if (firstUnreadMessageId != null && message.id == firstUnreadMessageId) {
                // Sits in the same list item as the message, so the divider is composed and
                // removed together with that message.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Both dividers have weight 1f, so they split the width left over after the
                    // label equally, which centres the label.
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
                    )
                    // Modifier order matters: the first padding is the gap to the lines,
                    // background draws the pill, and the last padding is the space inside the
                    // pill.
                    Text(
                        text = stringResource(R.string.label_unread_messages),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .background(
                                MaterialTheme.colorScheme.background.copy(alpha = 0.8f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 10.dp, vertical = 3.dp)
                    )
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f)
                    )
                }
            }

            // The phrase check runs on the raw content, so a JSON payload only gets a card if that
            // phrase appears somewhere in its text, for example in its fallback.
            val pollCardData: Poll? = if (message.type == "system" && message.content.contains("created a poll:")) {
                // Returns an empty string when neither JSON nor quoted text yields a question.
                val question = parsePollQuestion(message.content)
                // Polls are matched by question text alone, so two polls with the same question
                // both resolve to the first one found in the map's iteration order.
                if (question.isNotEmpty()) {
                    // Buscar en cualquier encuesta, por pregunta
                    polls.values.firstOrNull { it.question == question }
                } else null
            } else null

            // Ephemeral highlight for the highlighted message
            val highlightColor = if (highlightedMessageId == message.id) {
                // At 0.2 alpha the primary colour tints the bubble without hiding its content.
                MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
            } else {
                // The target is fully transparent, so after a highlight the colour fades from 0.2
                // down to 0 alpha over 1500 ms.
                MaterialTheme.colorScheme.background.copy(alpha = 0f)
            }
            // 300ms al resaltar, 1500ms al desvanecer.
            val animatedHighlight by animateColorAsState(
                targetValue = highlightColor,
                animationSpec = tween(durationMillis = if (highlightedMessageId == message.id) 300 else 1500, delayMillis = 0),
                label = "highlight"
            )

            // Animación de entrada con spring, con clave localClientId o id.
            val animKey = message.localClientId ?: message.id
            // The result is remembered per animKey and wrapped in derivedStateOf, so changes to
            // the shared set only recompose this item when its own membership flips. Keying on
            // localClientId first keeps the same key across an id change, as long as localClientId
            // stays set.
            val isNewlyInserted = remember(animKey) { derivedStateOf { animatingMessageIds.value.contains(animKey) } }
            // The effect below only enters composition while the key is still in the set.
            if (isNewlyInserted.value) {
                // This drops the key once the item has been composed, so only the first
                // composition of a newly inserted message starts hidden. Without it, the message
                // would stay in the set and animate in again whenever its item is composed anew.
                LaunchedEffect(animKey) {
                    // The set is replaced rather than mutated, so readers of the MutableState see
                    // the change. Removing a key that is already gone leaves the set unchanged.
                    animatingMessageIds.value = animatingMessageIds.value - animKey
                }
            }
            // Consecutive messages of one sender are one group: name on its first, avatar and tail on its last
            val sameSender = { i: Int -> (items.getOrNull(i) as? MessageListItem.MessageItem)?.message?.senderId == message.senderId }
            // Built as a lambda so the bubble is composed only inside AnimatedVisibility, at a
            // single call site.
            val bubbleContent: @Composable () -> Unit = {
                Box {
                    // getOrNull gives null for index-1 at the first row and index+1 at the last
                    // row, and for a non-message neighbour. With a non-null senderId, such rows
                    // end a group, so a date header or image group splits one sender's run.
                    // Delete-for-everyone is passed only when canModerate is true. Selecting
                    // toggles the message in selection mode and enters selection mode otherwise. A
                    // null search query becomes "".
                    MessageRow(
                        item = item,
                        isFirstInGroup = !sameSender(index - 1), isLastInGroup = !sameSender(index + 1), onReport = onReportMessage,
                        isChannel = isChannel, messageReactions = messageReactions,
                        onFileDownload = onFileDownload, onForwardMessage = onForwardMessage,
                        canPostHere = canPostHere, onReplyMessage = onReplyMessage,
                        onPinMessage = onPinMessage, onUnpinMessage = onUnpinMessage,
                        onReactionToggle = onReactionToggle, onReactionLongPress = onReactionLongPress,
                        onEditMessage = onEditMessage, onDeleteMessage = onDeleteMessageStable,
                        onDeleteForEveryone = if (canModerate) onDeleteMessageStable else null,
                        canModerate = canModerate, canPinMessages = canPinMessages,
                        savedMessageIds = savedMessageIds, onSaveToggle = onSaveToggle,
                        isPinned = pinnedIds.contains(message.id),
                        linkPreviews = linkPreviews,
                        isSelectionMode = isSelectionMode,
                        isSelected = selectedMessageIds.contains(message.id),
                        onSelectMessage = { if (isSelectionMode) onToggleMessageSelection(message.id) else onEnterSelectionMode(message.id) },
                        onCommentsClick = { onCommentsClick(message.id) },
                        onMentionClick = { userId -> onMentionClick(userId) },
                        onSelfHostUrlDownload = onSelfHostUrlDownload,
                        uploadProgress = uploadProgress,
                        highlightColor = animatedHighlight,
                        searchHighlightId = searchHighlightId,
                        inChatSearchQuery = inChatSearchQuery ?: "",
                        adminTitleMap = adminTitleMap,
                        messageStatusOverrides = messageStatusOverrides,
                        userInfoCache = userInfoCache,
                        showSenderNames = showSenderNames,
                        onCancelUpload = onCancelUpload,
                        onRetryPending = onRetryPending,
                        onDismissPending = onDismissPending,
                        onScrollToMessage = onScrollToMessageStable,
                        onStatusClick = onStatusClick,
                        onAvatarClick = onAvatarClick,
                        currentUserTier = currentUserTier,
                        customEmojiCache = customEmojiCache,
                        emojiBaseUrl = emojiBaseUrl,
                        onEditHistoryClick = onEditHistoryClick,
                        onThreadClick = onThreadClick,
                        downloadProgress = downloadProgress,
                        pausedDownloads = pausedDownloads,
                        onCancelDownload = onCancelDownload,
                    )
                }
            }
            // The slide starts one full item height below the final position; a 80 px tall bubble
            // starts at offset (0, 80) and rises into place.
            val slideOffset = remember(message) { { size: IntSize -> IntOffset(0, size.height) } }
            // A newly inserted message starts hidden and animates in; any other starts visible.
            // The bubble keeps one call site, so its remembered state survives the key leaving
            // the set.
            val entryState = remember(animKey) { MutableTransitionState(!isNewlyInserted.value).apply { targetState = true } }
            // Enter combines a 120 ms linear fade, a scale from 0.96 anchored at the bottom-right
            // corner for own messages and the bottom-left for others, and a spring slide. The
            // target is never set back to false here, so no exit animation runs.
            AnimatedVisibility(
                visibleState = entryState,
                // animateItem must sit on the item's outermost layout, which is this one.
                modifier = Modifier.animateItem(placementSpec = placementSpec),
                enter = fadeIn(animationSpec = tween(120, easing = LinearEasing))
                    + scaleIn(
                        initialScale = 0.96f,
                        transformOrigin = TransformOrigin(if (message.isMine) 1f else 0f, 1f),
                        animationSpec = spring(dampingRatio = 0.85f, stiffness = 1500f)
                    )
                    + slideIn(initialOffset = slideOffset, animationSpec = spring(dampingRatio = 0.85f, stiffness = 1500f))
            ) {
                bubbleContent()
            }

            // Add Verify button after key change notification messages
            // Only show for 1:1 chats
            if (message.type == "system" && (message.id.startsWith("key_warning_") || message.id.startsWith("key_rotation_"))) {
                // A null chat or any type other than "direct" shows no link.
                if (chat?.type == "direct") {
                    // Without a callback the link is not drawn at all, rather than drawn without
                    // an action.
                    onVerifyClick?.let { verifyCallback ->
                        Text(
                            text = stringResource(R.string.verify_now),
                            color = Accent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { verifyCallback() }
                                .padding(vertical = 4.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Render PollCard BELOW the message
            if (pollCardData != null) {
                // Compared against the user id held by ApiClient, so the result depends on that
                // value being set at composition time.
                val isCreator = pollCardData.creatorId == ApiClient.userId
                PollCard(
                    poll = pollCardData,
                    isCreator = isCreator,
                    onVote = { pollId, optionId -> onVotePoll(pollId, optionId) },
                    onClose = onClosePoll,
                    onDelete = onDeletePoll
                )
            }
        }
        is MessageListItem.ImageGroupItem -> {
            // Animate image group placement
            Box(modifier = Modifier.animateItem(placementSpec = placementSpec)) {
                // A tapped image is downloaded through the message that carries it.
                ImageGrid(
                    messages = item.messages,
                    onImageClick = { a -> item.messages.firstOrNull { it.fileAttachment == a }?.let(onFileDownload) }
                )
            }
        }
    }
}

/**
 * Tries the JSON form first and falls back to plain text; returns "" when no question can be
 * found, which makes the caller skip the poll card.
 */
private fun parsePollQuestion(content: String): String {
    // System poll messages may carry JSON with "params.question" and a "fallback" text.
    try {
        // Content that is not a JSON object throws here and is handled as plain text in the catch.
        val json = JSONObject(content)
        val params = json.optJSONObject("params")
        // A missing params object or question field both give "", which moves on to the fallback
        // text.
        val jsonQuestion = params?.optString("question", "") ?: ""
        if (jsonQuestion.isNotEmpty()) return jsonQuestion
        // Fallback: extract from the fallback string
        val fallback = json.optString("fallback", "")
        // A JSON object with neither a question nor a quoted fallback yields "", not a retry as
        // plain text.
        return quotedSection(fallback)
    } catch (_: Exception) {
        // Legacy plaintext format: someone created a poll: "question"
        return quotedSection(content)
    }
}

/**
 * Extract the text between the first opening quote (`"` or `\u201C`) and the last closing
 * quote (`"` or `\u201D`). Returns an empty string when there is no such pair.
 */
private fun quotedSection(content: String): String {
    // A straight double quote counts as both opening and closing; -1 means none was found.
    val startQuote = content.indexOfFirst { it == '"' || it == '\u201C' }
    // Searching from the end keeps any inner quotes: for the text "Say "hi"" the result is Say
    // "hi".
    val endQuote = content.indexOfLast { it == '"' || it == '\u201D' }
    // This needs two distinct quote positions; a single straight quote gives start == end and
    // falls through.
    if (startQuote >= 0 && startQuote < endQuote) {
        // For Someone created a poll: "Lunch?", the text strictly between the two quotes, Lunch?,
        // is returned.
        return content.substring(startQuote + 1, endQuote)
    }
    return ""
}
