package com.lanlaro.app.ui.components

import com.lanlaro.app.data.model.Message

/** One row of the chat message list. */
sealed class MessageListItem {
    /** Day separator; label is the text shown, e.g. "Today". */
    data class DateHeader(val label: String) : MessageListItem()

    data class MessageItem(val message: Message) : MessageListItem()

    /** Consecutive image messages drawn as one grid; never empty. */
    data class ImageGroupItem(val messages: List<Message>) : MessageListItem()
}
