package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Chat(
    @SerializedName("id") val id: String = "",
    // "direct", "group" or "channel"
    @SerializedName("type") val type: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    // The other participant of a direct chat
    @SerializedName("other_user_id") val otherUserId: String? = null,
    @SerializedName("members") val members: List<ChatMember> = emptyList(),
    // "owner", "admin", "member", ...
    @SerializedName("my_role") val myRole: String? = null,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("is_muted") val isMuted: Boolean = false,
    @SerializedName("is_archived") val isArchived: Boolean = false,
    // 0 = messages are kept
    @SerializedName("auto_delete_seconds") val autoDeleteSeconds: Int = 0
)

data class ChatMember(
    @SerializedName("user_id") val userId: String = ""
)
