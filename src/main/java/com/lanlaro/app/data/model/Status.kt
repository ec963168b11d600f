package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

// A user with the statuses they have posted
data class StatusUser(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("statuses") val statuses: List<UserStatus> = emptyList()
)

data class UserStatus(
    @SerializedName("id") val id: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    // null until the viewer's state is known; only true counts as viewed
    @SerializedName("viewed") val viewed: Boolean? = null,
    // The text of a "text" status; the media URL of an "image" or "video" one
    @SerializedName("content") val content: String = "",
    @SerializedName("type") val type: String = "text"
)
