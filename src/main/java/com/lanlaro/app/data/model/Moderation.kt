/*
 * Gson models of a group's moderation: banned users and banned words, join requests, group counts,
 * and a report.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class BannedUser(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = ""
)

data class BannedWord(
    @SerializedName("id") val id: String = "",
    @SerializedName("word") val word: String = ""
)

// A request to join a group that needs approval
data class JoinRequest(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

/**
 * Counts of members, of members online and of messages, each 0 when the reply omits it.
 */
data class GroupStats(
    @SerializedName("member_count") val memberCount: Int = 0,
    @SerializedName("online_count") val onlineCount: Int = 0,
    @SerializedName("message_count") val messageCount: Int = 0
)

/**
 * A report: type names the kind of target, targetId is that target's id, and reason is the text.
 * All three default to empty strings.
 */
data class ReportRequest(
    // "user", "message", ...
    @SerializedName("type") val type: String = "",
    @SerializedName("target_id") val targetId: String = "",
    @SerializedName("reason") val reason: String = ""
)
