/*
 * Gson model of one comment with its reactions. Each reaction carries its count and whether the
 * signed-in user reacted.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Comment(
    @SerializedName("id") val id: String = "",
    @SerializedName("sender_id") val senderId: String? = null,
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("content") val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("reactions") val reactions: List<Reaction> = emptyList()
)
