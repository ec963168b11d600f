package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class CallLink(
    @SerializedName("id") val id: String = "",
    @SerializedName("slug") val slug: String = "",
    @SerializedName("title") val title: String? = null,
    // "video" or "voice"
    @SerializedName("call_type") val callType: String = "",
    // People waiting for the owner to let them in
    @SerializedName("requests") val requests: List<CallLinkRequest> = emptyList()
)

data class CallLinkRequest(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("name") val name: String = ""
)

/** [status] is "joined" (with the call's [roomId]), "requested" while the owner decides, or "rejected". */
data class CallLinkJoinResult(
    @SerializedName("status") val status: String = "",
    @SerializedName("room_id") val roomId: String? = null
)

data class CallRecord(
    @SerializedName("id") val id: String = "",
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("other_user_id") val otherUserId: String = "",
    @SerializedName("other_user_name") val otherUserName: String = "",
    @SerializedName("other_user_avatar") val otherUserAvatar: String? = null,
    @SerializedName("is_video") val isVideo: Boolean = false,
    @SerializedName("is_outgoing") val isOutgoing: Boolean = false,
    // "completed", "missed", "declined", ...
    @SerializedName("status") val status: String = "",
    @SerializedName("started_at") val startedAt: String = "",
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    // The call's media room
    @SerializedName("room_id") val roomId: String? = null
)
