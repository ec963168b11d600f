/*
 * Builds a lazy-list key prefixed by item kind; messages and image groups use localClientId when
 * set, otherwise id.
 */
package com.lanlaro.app.ui.screens.chat

import com.lanlaro.app.ui.components.MessageListItem

internal fun chatMessageListItemKey(index: Int, item: MessageListItem): String = when (item) {
    is MessageListItem.DateHeader -> "date_${item.label}"
    is MessageListItem.MessageItem -> "msg_${item.message.localClientId ?: item.message.id}"
    is MessageListItem.ImageGroupItem -> "imggroup_${item.messages.first().localClientId ?: item.messages.first().id}"
}
