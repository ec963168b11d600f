package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class SavedMessage(
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("message_id") val messageId: String = ""
)

data class ScheduledMessage(
    @SerializedName("chat_id") val chatId: String = ""
)
