/*
 * Holds one custom emoji pack as Gson maps it from JSON; the emojis list is nullable, so a payload
 * without emojis can be told apart from an empty one.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class CustomEmojiPack(
    // accepts either `id` or `pack_id` as the pack identifier
    @SerializedName(value = "id", alternate = ["pack_id"]) val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("creator_id") val creatorId: String = "",
    @SerializedName("is_public") val isPublic: Boolean = false,
    @SerializedName("emoji_count") val emojiCount: Int = 0,
    @SerializedName("emojis") val emojis: List<CustomEmoji>? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
