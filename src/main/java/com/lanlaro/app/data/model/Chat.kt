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
    @SerializedName("auto_delete_seconds") val autoDeleteSeconds: Int = 0,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
    // The signed-in user's unsent text
    @SerializedName("draft") val draft: String = "",
    @SerializedName("last_message") val lastMessage: Message? = null,
    // ISO 8601 time of the last message; null when there is none
    @SerializedName("last_activity_at") val lastActivityAt: String? = null,
    // Display names of the other members typing in it now
    @SerializedName("typing") val typing: List<String> = emptyList(),
    // Public @name of a group or channel
    @SerializedName("username") val username: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("subscriber_count") val subscriberCount: Int = 0,
    // The signed-in user asked to join and waits for an admin's approval
    @SerializedName("join_request_pending") val joinRequestPending: Boolean = false
)

data class ChatMember(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    // "owner", "admin" or "member"
    @SerializedName("role") val role: String = "member",
    @SerializedName("is_online") val isOnline: Boolean = false,
    @SerializedName("subscription_tier") val subscriptionTier: String? = null,
    // An admin's rights (delete_messages, ban_users, invite_users, pin_messages)
    @SerializedName("rights") val rights: Map<String, Boolean>? = null
)

// A user-defined tab of the chat list
data class ChatFolder(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    // ARGB
    @SerializedName("color") val color: Int = 0,
    @SerializedName("emoji") val emoji: String = "",
    @SerializedName("chat_ids") val chatIds: List<String> = emptyList()
)
