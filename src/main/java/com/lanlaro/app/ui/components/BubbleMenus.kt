/*
 * Builds the menus and badges that belong to a message bubble: the long-press context menu with
 * its quick-reaction row, the full emoji picker, one reaction chip per emoji, and the thread link.
 * The quick row, the picker and the chips all report a reaction the same way, as
 * onReact(messageId, emoji), so the caller decides what a repeated tap means. Menu entries and
 * picker cells call onDismiss before they act, and the quick row's plus button hands over to the
 * picker through onShowEmojiPicker. A null action hides its menu entry; in the picker and the
 * chips, a null callback leaves the tap with no effect beyond closing the picker.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.UrlPreview
import com.lanlaro.app.ui.components.bubbles.EMOJI_MAP
import com.pandatalk.app.debug.R

private val MenuBackground = Color(0xFF2B2F36)
/**
 * The six quick reactions shown in the context menu row.
 */
private val QuickReactions = listOf("\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDD25")
/**
 * The picker lists the six quick reactions first and adds twelve more, 18 in all, which it lays
 * out six per row as three rows.
 */
private val PickerEmojis = QuickReactions + listOf(
    "\uD83D\uDC4E", "\uD83D\uDE21", "\uD83D\uDC4F", "\uD83C\uDF89", "\uD83D\uDE0D", "\uD83E\uDD14",
    "\uD83D\uDE4F", "\uD83D\uDCAF", "\uD83D\uDE0E", "\uD83E\uDD23", "\uD83D\uDE31", "\uD83E\uDD70",
)

/**
 * Long-press menu of a message bubble: a row of quick reactions (the "+" opens the full picker),
 * then the actions this message allows. Every entry closes the menu before it acts.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BubbleContextMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    offset: DpOffset,
    message: Message,
    mine: Boolean,
    canPin: Boolean,
    isPinned: Boolean,
    isPending: Boolean,
    reactions: List<MessageReactionEntity>,
    canDeleteForEveryone: Boolean,
    onReply: ((Message) -> Unit)?,
    onEdit: ((Message) -> Unit)?,
    onCopy: ((Message) -> Unit)?,
    onForward: ((Message) -> Unit)?,
    onSelect: ((Message) -> Unit)?,
    onReact: ((String, String) -> Unit)?,
    onPin: ((Message) -> Unit)?,
    onSaveToFavorites: ((Message) -> Unit)?,
    onRetry: ((Message) -> Unit)?,
    onDelete: ((Message) -> Unit)?,
    onReport: ((Message) -> Unit)?,
    onShowEmojiPicker: () -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss, offset = offset, containerColor = MenuBackground) {
        // The quick row is left out for pending messages and when reacting is not offered at all.
        if (onReact != null && !isPending) {
            Row(modifier = Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A cell is highlighted when any reaction in the list has that emoji, whoever made
                // it.
                QuickReactions.forEach { emoji ->
                    EmojiCell(emoji, reactions.any { it.emoji == emoji }) { onDismiss(); onReact(message.id, emoji) }
                }
                Icon(
                    Icons.Filled.Add,
                    contentDescription = stringResource(R.string.content_desc_emoji),
                    tint = Color.White,
                    modifier = Modifier.clip(CircleShape).clickable { onDismiss(); onShowEmojiPicker() }.padding(6.dp),
                )
            }
        }
        // Shared builder for the action rows. An entry is drawn only when its condition holds and
        // its action is non-null, and its click closes the menu before passing this message to the
        // action. The entries below are built in order, so their call order is the menu order.
        val entry: @Composable (Boolean, ((Message) -> Unit)?, @Composable () -> Unit, @Composable () -> Unit) -> Unit =
            { show, action, text, icon ->
                if (show && action != null) {
                    DropdownMenuItem(text = text, leadingIcon = icon, onClick = { onDismiss(); action(message) })
                }
            }
        // Retry appears only on the user's own messages whose status is failed.
        entry(mine && message.status == "failed", onRetry, { MenuLabel(stringResource(R.string.retry)) }, { MenuIcon(Icons.Filled.Refresh) })
        entry(!isPending, onReply, { ReplyText() }, { ReplyIcon() })
        // Copy is hidden when the content is empty or whitespace.
        entry(message.content.isNotBlank(), onCopy, { CopyText() }, { CopyIcon() })
        // Takes the first match of LinkRegex in the content, and only for text messages; other
        // message types never get the open-link entry.
        val link = LinkRegex.find(message.content)?.value?.takeIf { message.type == "text" }
        val uriHandler = LocalUriHandler.current
        // The action ignores the message it receives. Instead it invokes the function that
        // ReplyQuoteLambda returns for the found link, the value 4 and the URI handler.
        entry(link != null, { ReplyQuoteLambda(UrlPreview(link.orEmpty()), 4, uriHandler)() }, { OpenLinkText() }, { MenuIcon(Icons.Filled.Link) })
        // Editing is limited to the user's own text messages that are no longer pending.
        entry(mine && !isPending && message.type == "text", onEdit, { EditText() }, { EditIcon() })
        // Forward is hidden when the message has noForward set.
        entry(!isPending && !message.noForward, onForward, { ForwardText() }, { ForwardIcon() })
        // One entry does both jobs: its label and icon switch on isPinned, and onPin receives the
        // message in either case.
        entry(canPin && !isPending, onPin, { if (isPinned) UnpinText() else PinText() }, { if (isPinned) UnpinIcon() else PinIcon() })
        entry(!isPending, onSaveToFavorites, { MenuLabel(stringResource(R.string.save)) }, { MenuIcon(Icons.Filled.BookmarkBorder) })
        entry(!isPending, onSelect, { MenuLabel(stringResource(R.string.bubble_select)) }, { MenuIcon(Icons.Filled.CheckCircle) })
        entry(!mine && !isPending, onReport, { MenuLabel(stringResource(R.string.bubble_report)) }, { MenuIcon(Icons.Filled.Flag) })
        // Delete has no pending check. It shows for the user's own messages, or for other people's
        // messages when canDeleteForEveryone is set.
        entry(mine || canDeleteForEveryone, onDelete, { DeleteText() }, { DeleteIcon() })
    }
}

@Composable
private fun MenuLabel(text: String) = Text(text, color = Color.White)

@Composable
private fun MenuIcon(icon: ImageVector) = Icon(icon, contentDescription = null, tint = Color.White)

/**
 * clip comes before background and clickable, so both the highlight and the ripple stay circular.
 */
@Composable
private fun EmojiCell(emoji: String, chosen: Boolean, onClick: () -> Unit) {
    Text(
        emoji,
        fontSize = 22.sp,
        modifier = Modifier
            .clip(CircleShape)
            .background(if (chosen) Color.White.copy(alpha = 0.2f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(6.dp),
    )
}

/** Full reaction picker; the message's current reactions are marked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EmojiPickerPopup(
    expanded: Boolean,
    onDismiss: () -> Unit,
    messageId: String,
    reactions: List<MessageReactionEntity>,
    onReact: ((String, String) -> Unit)?,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss, containerColor = MenuBackground) {
        // Fixed 264 dp width with at most six cells per row.
        FlowRow(modifier = Modifier.width(264.dp).padding(horizontal = 6.dp), maxItemsInEachRow = 6) {
            // Unlike the context menu, the picker still opens when onReact is null; a cell tap
            // then only closes it.
            PickerEmojis.forEach { emoji ->
                EmojiCell(emoji, reactions.any { it.emoji == emoji }) { onDismiss(); onReact?.invoke(messageId, emoji) }
            }
        }
    }
}

/** One chip per distinct reaction with its count; a tap toggles it, a long press shows who reacted. */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun ReactionBadges(
    reactions: List<MessageReactionEntity>,
    messageId: String,
    mine: Boolean,
    onReact: ((String, String) -> Unit)?,
    onLongPress: ((String) -> Unit)?,
) {
    // With no reactions, nothing is laid out, not even the empty row with its top padding.
    if (reactions.isEmpty()) return
    // Chips line up at the end for the user's own messages and at the start otherwise, 4 dp apart.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, if (mine) Alignment.End else Alignment.Start),
    ) {
        // groupingBy with eachCount keeps first-appearance order, so reactions a, b, a give the
        // chips "a 2" then "b 1". The label shows the EMOJI_MAP entry for the key when there is
        // one, or else the key itself, while onReact always gets the raw key.
        reactions.groupingBy { it.emoji }.eachCount().forEach { (emoji, count) ->
            Text(
                "${EMOJI_MAP[emoji] ?: emoji} $count",
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .combinedClickable(
                        onClick = { onReact?.invoke(messageId, emoji) },
                        onLongClick = { onLongPress?.invoke(messageId) },
                    )
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            )
        }
    }
}

/** Link under a message that opens its thread; drawn only where threads can be opened. */
@Composable
fun ThreadReplyBadge(message: Message, mine: Boolean, onOpenThread: ((Message) -> Unit)?) {
    // No badge is drawn where threads cannot be opened.
    if (onOpenThread == null) return
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        Text(
            stringResource(R.string.thread_reply_placeholder),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onOpenThread(message) }.padding(horizontal = 6.dp, vertical = 3.dp),
        )
    }
}
