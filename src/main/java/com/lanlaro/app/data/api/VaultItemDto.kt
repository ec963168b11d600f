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

/** The vault's answers: whether it has a PIN; the token a PIN opened it with; a page of one folder. */
data class VaultStatus(@SerializedName("has_pin") val hasPin: Boolean = false)
data class VaultPinRequest(@SerializedName("pin") val pin: String)
data class VaultOpened(@SerializedName("vault_token") val vaultToken: String = "")
data class VaultItemsPage(
    @SerializedName("items") val items: List<VaultItemDto> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("storage_used") val storageUsed: Long = 0,
    @SerializedName("next_cursor") val nextCursor: String? = null
)
/** [content] is Base64: the file, or the password or note text. */
data class NewVaultItem(
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("content") val content: String,
    @SerializedName("mime_type") val mimeType: String?
)
data class VaultContent(@SerializedName("content") val content: String = "")
