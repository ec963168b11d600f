/*
 * Gson models for a message the user saved from a chat and for one scheduled to be sent later.
 * Every field has a default, so keys missing from the JSON read as empty strings, while chat names
 * stay null.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class SavedMessage(
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("message_id") val messageId: String = "",
    @SerializedName("chat_name") val chatName: String? = null,
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

data class ScheduledMessage(
    @SerializedName("id") val id: String = "",
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("chat_name") val chatName: String? = null,
    @SerializedName("content") val content: String = "",
    @SerializedName("scheduled_at") val scheduledAt: String = ""
)
