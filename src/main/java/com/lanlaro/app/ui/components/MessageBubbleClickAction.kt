package com.lanlaro.app.ui.components

import com.lanlaro.app.data.model.Message

/** Click action on a message ([id] tags where it is shown): passes the message to [callback]. */
class MessageBubbleClickAction(val callback: Function1<*, *>, val message: Message, val id: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (callback as (Message) -> Unit)(message)
    }
}
