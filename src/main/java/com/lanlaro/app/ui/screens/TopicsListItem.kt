/*
 * Renders one row of a lazy topics list: the topic card, an anchored DropdownMenu for the context
 * menu, and a faint divider. The open-menu state is shared across rows through contextMenuTopicId.
 * An admin long click writes this row's id, and the menu expands only while the stored value
 * matches that id. Dismissing the menu or choosing any item writes null, so at most one row shows
 * its menu at a time. The muted and selected flags come from the passed-in set and id, not from
 * the topic.
 */
package com.lanlaro.app.ui.screens

import android.graphics.Color
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.model.Topic

/**
 * Row of the topics list: the topic card, its context menu for admins and a divider.
 */
@Composable
fun LazyItemScope.TopicsListItem(
    items: List<Topic>,
    index: Int,
    selectedTopicId: String?,
    mutedTopicIds: Set<String>,
    isAdmin: Boolean,
    onSelectTopic: (Topic) -> Unit,
    onNavigateToChat: (String) -> Unit,
    contextMenuTopicId: MutableState<String?>,
    onPinTopic: (String, Boolean) -> Unit,
    onCloseTopic: (String, Boolean) -> Unit,
    onMuteTopic: ((String, Boolean) -> Unit)?,
    onHideTopic: ((String, Boolean) -> Unit)?,
    deleteConfirmTopicId: MutableState<String?>,
    muteTopicId: MutableState<String?>
) {
    // index must lie within items, or the lookup throws.
    val topic = items[index]
    // Falls back to the accent colour when the topic colour can't be parsed
    val rawColor = try {
        // Color.parseColor throws on a malformed string, and the catch then returns AccentOrange;
        // a valid "#FF8800" becomes an opaque Compose colour.
        ComposeColor(Color.parseColor(topic.iconColor))
    } catch (_: Exception) {
        AccentOrange
    }
    val modifier = Modifier
    val topicName = topic.name
    val messageCount = topic.messageCount
    val unreadCount = topic.unreadCount
    val isPinned = topic.isPinned
    val isClosed = topic.isClosed
    val isHidden = topic.isHidden
    val isMuted = mutedTopicIds.contains(topic.id)
    val isSelected = selectedTopicId == topic.id
    // Selection receives the whole topic, while navigation receives only its channelId.
    val onClick = {
        onSelectTopic(topic)
        onNavigateToChat(topic.channelId)
    }
    // Non-admins get a null handler and so have no way to open the menu.
    val onLongClick: (() -> Unit)? = if (isAdmin) {
        { contextMenuTopicId.value = topic.id }
    } else {
        null
    }
    // Wrapping the card and the menu in one Box anchors the dropdown to the card, and the 16.dp x
    // offset shifts it right from there.
    Box(modifier = modifier) {
        TopicCard(
            topicName,
            rawColor,
            messageCount,
            unreadCount,
            isPinned,
            isClosed,
            isHidden,
            isMuted,
            isSelected,
            onClick,
            onLongClick
        )
        val topicId = contextMenuTopicId.value
        // Every row reads the same state, so only the row with the matching id expands.
        val showMenu = topicId == topic.id
        DropdownMenu(
            expanded = showMenu,
            onDismissRequest = { contextMenuTopicId.value = null },
            offset = DpOffset(x = 16.dp, y = 0.dp),
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            TopicsListContextMenu(
                topic = topic,
                contextMenuTopicId = contextMenuTopicId,
                onPinTopic = onPinTopic,
                onCloseTopic = onCloseTopic,
                onMuteTopic = onMuteTopic,
                onHideTopic = onHideTopic,
                deleteConfirmTopicId = deleteConfirmTopicId,
                muteTopicId = muteTopicId,
                mutedTopicIds = mutedTopicIds
            )
        }
    }
    // The divider sits outside the Box and is drawn after every row, including the last.
    HorizontalDivider(
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.06f)
    )
}
