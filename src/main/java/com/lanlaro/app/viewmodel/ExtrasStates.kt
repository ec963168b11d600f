package com.lanlaro.app.viewmodel

/** The user's live location in [chatId], carried by the location message [messageId], for [durationSeconds]. */
data class LiveLocationShare(val chatId: String, val messageId: String, val durationSeconds: Int)
