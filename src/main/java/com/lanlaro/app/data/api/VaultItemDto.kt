package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName

/** One item of the user's private vault: a photo, file, password or note. */
data class VaultItemDto(
    @SerializedName("id") val id: String = "",
    // "photo", "file", "password" or "note"
    @SerializedName("type") val type: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("size") val size: Long = 0,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
