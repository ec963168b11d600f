package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class UserSearchResult(
    @SerializedName("user_id") val userId: String = ""
)

// What a @username resolves to
data class ResolveResult(
    // "user", "group" or "channel"
    @SerializedName("type") val type: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("chat_id") val chatId: String? = null
)
