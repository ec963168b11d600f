/*
 * Gson models of custom emojis and sticker packs. A pack lists its stickers, and each sticker is
 * tied to a file by fileId and to an emoji.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class CustomEmoji(
    @SerializedName("file_id") val fileId: String = "",
    @SerializedName("shortcode") val shortcode: String = ""
)

// Custom emojis available to message text, keyed by shortcode
data class CustomEmojiMap(val emojis: Map<String, *>) {
    /**
     * EMPTY is one shared map with no emojis. As a data class, it equals any other CustomEmojiMap
     * built from an empty map.
     */
    companion object {
        val EMPTY = CustomEmojiMap(emptyMap<String, Any?>())
    }
}

data class StickerPack(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("stickers") val stickers: List<Sticker> = emptyList()
)

data class Sticker(
    @SerializedName("id") val id: String = "",
    @SerializedName("file_id") val fileId: String = "",
    @SerializedName("emoji") val emoji: String = ""
)
