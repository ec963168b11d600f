/*
 * Builds the items of one topic's context menu inside a dropdown column. Every item first sets
 * contextMenuTopicId to null, which closes the menu. Each item then either calls a callback with
 * the negated current flag, or records the topic id in a state that a dialog reads. The mute and
 * hide items appear only when their callbacks are non-null.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanlaro.app.data.model.Topic

/**
 * Content of a topic's context menu: pin, close, optional mute and hide, and delete.
 */
@Composable
fun ColumnScope.TopicsListContextMenu(
    topic: Topic,
    contextMenuTopicId: MutableState<String?>,
    onPinTopic: (String, Boolean) -> Unit,
    onCloseTopic: (String, Boolean) -> Unit,
    onMuteTopic: ((String, Boolean) -> Unit)?,
    onHideTopic: ((String, Boolean) -> Unit)?,
    deleteConfirmTopicId: MutableState<String?>,
    muteTopicId: MutableState<String?>,
    mutedTopicIds: Set<String>
) {
    // Passes the inverse of the current flag, so a pinned topic leads to onPinTopic(id, false).
    DropdownMenuItem(
        text = { Text(if (topic.isPinned) "Unpin" else "Pin") },
        onClick = {
            contextMenuTopicId.value = null
            onPinTopic(topic.id, !topic.isPinned)
        }
    )
    DropdownMenuItem(
        text = { Text(if (topic.isClosed) "Reopen" else "Close") },
        onClick = {
            contextMenuTopicId.value = null
            onCloseTopic(topic.id, !topic.isClosed)
        }
    )
    // Mute state is read from mutedTopicIds, not from the topic itself.
    if (onMuteTopic != null) {
        val topicId = topic.id
        val contains = mutedTopicIds.contains(topicId)
        DropdownMenuItem(
            text = { Text(if (contains) "Unmute" else "Mute") },
            onClick = {
                contextMenuTopicId.value = null
                // Unmuting happens at once; muting goes through the mute dialog
                if (contains) {
                    onMuteTopic(topic.id, false)
                } else {
                    // The callback is not called here; storing the id in muteTopicId hands the
                    // topic to the mute dialog.
                    muteTopicId.value = topic.id
                }
            }
        )
    }
    if (onHideTopic != null) {
        DropdownMenuItem(
            text = { Text(if (topic.isHidden) "Show" else "Hide") },
            onClick = {
                contextMenuTopicId.value = null
                onHideTopic(topic.name, !topic.isHidden)
            }
        )
    }
    // Delete calls no callback itself; it only records the id in deleteConfirmTopicId for a
    // confirmation step.
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = {
            contextMenuTopicId.value = null
            deleteConfirmTopicId.value = topic.id
        }
    )
}
