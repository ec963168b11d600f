/*
 * Renders one chat message with all the state the list keeps about it. Each per-message value is
 * looked up by the message id in the maps the caller passes: reactions, link previews, download
 * progress and status overrides. The sender is looked up by sender id in the user cache. Callbacks
 * that need the message are wrapped here so the bubble can call them without it. Channels and
 * ordinary chats differ in a few places: a channel post gets its menu and reaction chips through
 * slots instead of the bubble's own handling. An edited message also gets a tappable label under
 * the bubble.
 */
package com.lanlaro.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserInfoLite
import com.lanlaro.app.ui.components.ChannelPostMenuContent
import com.lanlaro.app.ui.components.LocalPausedDownload
import com.lanlaro.app.ui.components.MessageBubble
import com.lanlaro.app.ui.components.ReactionChipContent
import com.lanlaro.app.ui.components.MessageListItem
import com.pandatalk.app.debug.R

/**
 * One message of the chat list: the bubble with its menu, reactions and progress, fed from the
 * chat's per-message maps (all keyed by message id, users by user id).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MessageRow(
    item: MessageListItem.MessageItem,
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
    onDeleteMessage: (Message) -> Unit,
    onDeleteForEveryone: ((Message) -> Unit)?,
    canModerate: Boolean,
    canPinMessages: Boolean,
    savedMessageIds: Set<String>,
    onSaveToggle: (Message) -> Unit,
    isPinned: Boolean,
    linkPreviews: Map<String, LinkPreview>,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onSelectMessage: () -> Unit,
    onCommentsClick: () -> Unit,
    onMentionClick: (String) -> Unit,
    onSelfHostUrlDownload: (Message, String) -> Unit,
    uploadProgress: Float?,
    highlightColor: Color,
    searchHighlightId: String?,
    inChatSearchQuery: String,
    adminTitleMap: Map<String, String>,
    messageStatusOverrides: Map<String, String>,
    userInfoCache: Map<String, User>,
    showSenderNames: Boolean,
    onCancelUpload: (() -> Unit)?,
    onRetryPending: (Message) -> Unit,
    onDismissPending: (Message) -> Unit,
    onScrollToMessage: (String) -> Unit,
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
    isFirstInGroup: Boolean = true,
    isLastInGroup: Boolean = true,
    onReport: ((Message) -> Unit)? = null,
) {
    // The message is read once from the item, and every lookup below uses its id or its senderId.
    val message = item.message
    // The clipboard is read during composition because a composition local can't be read inside
    // the non-composable copy callbacks that use it.
    val clipboard = LocalClipboardManager.current
    // This is null when the sender is not in the cache; the bubble then gets no sender info and a
    // sender tier of "free".
    val sender = userInfoCache[message.senderId]
    // The search hit being shown gets the primary tint; otherwise the animated jump highlight.
    val background = if (message.id == searchHighlightId) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) else highlightColor
    // Only a message still on its way up shows the upload progress.
    val isSending = message.status == "pending" || message.status == "sending"
    // A paused download's file card shows where it stopped, with Resume
    CompositionLocalProvider(LocalPausedDownload provides downloadProgress[message.id]?.takeIf { message.id in pausedDownloads }) {
        // The background covers the bubble and the edit label together, so a highlighted message
        // is tinted as one full-width block.
        Column(Modifier.fillMaxWidth().background(background)) {
            // A paused download is split between two channels. If downloadProgress holds 0.4 for
            // this id and the id is in pausedDownloads, LocalPausedDownload gets 0.4 and the
            // bubble's downloadProgress gets null. If the id is not paused, the bubble gets 0.4
            // and the local gets null. In a chat, a Reaction with count 3 becomes three entities
            // carrying its emoji; a channel passes no list here. Delete goes to the for-everyone
            // handler when one is given, and canDeleteForEveryone follows from that same null
            // check.
            MessageBubble(
                message = message,
                isGroupChat = showSenderNames,
                isFirstInGroup = isFirstInGroup, isLastInGroup = isLastInGroup, onReport = onReport,
                isPinned = isPinned,
                // The bubble counts one entity per reaction.
                reactions = if (isChannel) emptyList() else messageReactions[message.id].orEmpty().flatMap { r -> List(r.count) { MessageReactionEntity(emoji = r.emoji) } },
                onMediaClick = { onFileDownload(message) },
                // A paused download shows no progress, so a tap resumes it.
                downloadProgress = downloadProgress[message.id]?.takeUnless { message.id in pausedDownloads },
                onCancelDownload = { onCancelDownload(message) },
                uploadProgress = if (isSending) uploadProgress else null,
                onCancelUpload = onCancelUpload,
                onCopy = { clipboard.setText(AnnotatedString(it.content)) },
                onForward = onForwardMessage,
                onEdit = onEditMessage,
                onReply = if (canPostHere) onReplyMessage else null,
                onRetry = onRetryPending,
                onDelete = onDeleteForEveryone ?: onDeleteMessage,
                onReact = onReactionToggle,
                onPin = { if (isPinned) onUnpinMessage(it) else onPinMessage(it) },
                onSaveToFavorites = onSaveToggle,
                canPin = if (isChannel) canModerate else canPinMessages,
                canDeleteForEveryone = onDeleteForEveryone != null,
                onSelect = { onSelectMessage() },
                onReplyQuoteClick = onScrollToMessage,
                onStatusClick = { onStatusClick(message) },
                onSenderClick = onAvatarClick,
                urlPreview = linkPreviews[message.id],
                onReactionLongPress = onReactionLongPress,
                selectionMode = isSelectionMode,
                isSelected = isSelected,
                onToggleSelection = { onSelectMessage() },
                searchQuery = inChatSearchQuery,
                senderPremiumTier = sender?.subscriptionTier ?: "free",
                senderTitle = adminTitleMap[message.senderId],
                premiumTier = currentUserTier ?: "free",
                // The bubble resolves custom emoji images from the map itself; emojiBaseUrl is not
                // needed for it.
                customEmojiMap = customEmojiCache,
                onMentionClick = onMentionClick,
                // A link in the text goes to the caller, which downloads a self-hosted file or opens
                // the page.
                onLinkClick = { url, _ -> onSelfHostUrlDownload(message, url) },
                onCancelSend = { onDismissPending(message) },
                // A channel post's thread is its comments.
                onOpenThread = { if (isChannel) onCommentsClick() else onThreadClick(it.id) },
                statusOverride = messageStatusOverrides[message.id],
                sender = sender?.let { UserInfoLite(displayName = it.displayName, avatarUrl = it.avatarUrl) },
                channelPostMenu = if (!isChannel) null else { menuState ->
                    ChannelPostMenuContent(
                        if (canPostHere) onReplyMessage else null, menuState, message, onForwardMessage, message.type != "text", message.fileAttachment != null,
                        onSaveToggle, onPinMessage, isPinned, onUnpinMessage, onEditMessage, onDeleteForEveryone ?: onDeleteMessage, canModerate, clipboard,
                        message.id in savedMessageIds,
                    )(this)
                },
                channelReactions = if (!isChannel) null else {
                    {
                        // The chips get the reactions with their counts as they are, not
                        // flattened. A chip tap becomes onReactionToggle with the message id and
                        // the reaction's emoji. The lambda that ReactionChipContent returns is
                        // invoked with this slot's receiver.
                        ReactionChipContent(messageReactions[message.id].orEmpty(), MaterialTheme.colorScheme.primary, { m, r -> onReactionToggle(m.id, r.emoji) },
                            message, MaterialTheme.colorScheme.onSurfaceVariant)(this)
                    }
                },
            )
            // The label appears only for edited messages; it sits on the end side for your own
            // messages and on the start side for others.
            if (message.isEdited) {
                // A tap passes the message id to onEditHistoryClick. Because the padding comes
                // after clickable, the touch area includes the padding.
                Text(
                    text = stringResource(R.string.edit_history_title),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .align(if (message.isMine) Alignment.End else Alignment.Start)
                        .clickable { onEditHistoryClick(message.id) }
                        .padding(horizontal = 16.dp, vertical = 2.dp)
                )
            }
        }
    }
}
