package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class UserSearchResult(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    // The direct chat with this user
    @SerializedName("chat_id") val chatId: String? = null
)

// What a @username resolves to
data class ResolveResult(
    // "user", "group" or "channel"
    @SerializedName("type") val type: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("chat_id") val chatId: String? = null
)
