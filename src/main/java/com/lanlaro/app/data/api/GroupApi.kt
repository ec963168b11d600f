/*
 * Declares the Retrofit calls for managing groups and channels (members, bans, invites, join
 * requests, permissions, settings, banned words, topics), plus shared media and saved messages,
 * together with the Gson bodies they send and read. Each call is a suspend function returning
 * Response<ApiResponse<T>>. groupRequest at the end runs one through chatRequest, so failures
 * become a RequestFailure: "NETWORK" when the server can't be reached, or the server's error code.
 * On success the caller gets the envelope's data, which may be null. Many changes reply with the
 * whole list after the change, so a caller can replace its copy with the reply.
 */
package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.AdminLogEntry
import com.lanlaro.app.data.model.BannedUser
import com.lanlaro.app.data.model.BannedWord
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.GroupStats
import com.lanlaro.app.data.model.JoinRequest
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.SavedMessage
import com.lanlaro.app.data.model.Topic
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Name and description are always sent, so an edit must carry the current value of whichever one
 * it does not change.
 */
data class GroupEditRequest(
    @SerializedName("name") val name: String, @SerializedName("description") val description: String,
    // A channel's public username, saved with the name; null leaves it as it is
    @SerializedName("username") val username: String? = null
)

/**
 * The users added in one addMembers call.
 */
data class MemberIdsRequest(@SerializedName("user_ids") val userIds: List<String>)

/**
 * What getMembers, addMembers, setRole, setAdminRights, removeMember and transferOwnership reply
 * with: the member list as it stands after the call.
 */
data class MembersData(@SerializedName("members") val members: List<ChatMember> = emptyList())

data class RoleRequest(@SerializedName("role") val role: String)

/**
 * Permission name to granted, for one admin via setAdminRights; setPermissions instead sends a
 * bare map that applies to the members.
 */
data class AdminRightsRequest(@SerializedName("permissions") val permissions: Map<String, Boolean>)


/**
 * The reply of both createInviteLink and revokeInviteLink; link is null when the reply carries
 * none.
 */
data class InviteLinkData(@SerializedName("link") val link: String? = null)

/**
 * Paging: pass nextCursor as the before argument of getMedia or getUserMedia to load the next
 * page, and stop once it comes back null.
 */
data class MediaData(
    @SerializedName("messages") val messages: List<Message> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    // Where the next page starts; null on the last page
    @SerializedName("next_cursor") val nextCursor: String? = null
)

/**
 * After answerJoinRequest the reply lists the requests still waiting.
 */
data class JoinRequestsData(@SerializedName("requests") val requests: List<JoinRequest> = emptyList())

data class PermissionsData(@SerializedName("permissions") val permissions: Map<String, Boolean> = emptyMap())

/** A group's own settings; null fields stay as they are. */
data class GroupSettingsRequest(
    @SerializedName("slow_mode_seconds") val slowModeSeconds: Int? = null,
    @SerializedName("members_hidden") val membersHidden: Boolean? = null,
    @SerializedName("no_forwards") val noForwards: Boolean? = null
)

/**
 * The reply of both getSettings and updateSettings; a field the reply lacks reads as 0 or false,
 * and 0 slow-mode seconds means off.
 */
data class GroupSettingsData(
    @SerializedName("slow_mode_seconds") val slowModeSeconds: Int = 0,
    @SerializedName("members_hidden") val membersHidden: Boolean = false,
    @SerializedName("no_forwards") val noForwards: Boolean = false
)

/**
 * ban and unban reply with the banned list after the change.
 */
data class BannedUsersData(@SerializedName("banned") val banned: List<BannedUser> = emptyList())

/**
 * The log entries with the total the server reports.
 */
data class AdminLogData(
    @SerializedName("entries") val entries: List<AdminLogEntry> = emptyList(),
    @SerializedName("total") val total: Int = 0
)

/**
 * removeBannedWord takes one of these words' ids, not the word's text.
 */
data class BannedWordsData(@SerializedName("words") val words: List<BannedWord> = emptyList())

data class WordRequest(@SerializedName("word") val word: String)

data class DiscussionRequest(@SerializedName("group_id") val groupId: String?)

/**
 * The group linked after setDiscussionGroup, the same id ChatDetailData carries as
 * discussionGroupId.
 */
data class DiscussionData(@SerializedName("group_id") val groupId: String? = null)

data class TopicsData(@SerializedName("topics") val topics: List<Topic> = emptyList())

/** A topic's fields; null fields stay as they are. */
data class TopicRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("icon_color") val iconColor: String? = null,
    @SerializedName("is_closed") val isClosed: Boolean? = null,
    @SerializedName("is_pinned") val isPinned: Boolean? = null,
    @SerializedName("is_hidden") val isHidden: Boolean? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("icon_emoji") val iconEmoji: String? = null
)

/**
 * true mutes the topic for the user, false unmutes it.
 */
data class TopicMuteRequest(@SerializedName("muted") val muted: Boolean)

/**
 * When hasMore is true, call getSaved again with before set to the last message's id to get the
 * next page.
 */
data class SavedData(
    @SerializedName("messages") val messages: List<SavedMessage> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("count") val count: Int = 0
)

/** The server's group and channel management, topics, shared media and saved messages. */
interface GroupApi {
    /** The members the caller may see (hidden members show only the admins to the others). */
    @GET("groups/{id}/members")
    suspend fun getMembers(@Path("id") chatId: String): Response<ApiResponse<MembersData>>

    // A PATCH with GroupEditRequest; replies with the updated chat.
    @PATCH("groups/{id}")
    suspend fun editGroup(@Path("id") chatId: String, @Body body: GroupEditRequest): Response<ApiResponse<Chat>>

    @POST("groups/{id}/members")
    suspend fun addMembers(@Path("id") chatId: String, @Body body: MemberIdsRequest): Response<ApiResponse<MembersData>>

    // Changes the member's role to the string given; the same member list comes back.
    @PUT("groups/{id}/members/{userId}/role")
    suspend fun setRole(@Path("id") chatId: String, @Path("userId") userId: String, @Body body: RoleRequest): Response<ApiResponse<MembersData>>

    // Sets one admin's individual rights, unlike setPermissions, which covers the group's members.
    @PUT("groups/{id}/members/{userId}/rights")
    suspend fun setAdminRights(@Path("id") chatId: String, @Path("userId") userId: String, @Body body: AdminRightsRequest): Response<ApiResponse<MembersData>>

    // Takes the member out of the group; the reply is the remaining members.
    @DELETE("groups/{id}/members/{userId}")
    suspend fun removeMember(@Path("id") chatId: String, @Path("userId") userId: String): Response<ApiResponse<MembersData>>

    /** Hands the group to [UserIdRequest.userId]; the caller stays as an admin. */
    @POST("groups/{id}/transfer")
    suspend fun transferOwnership(@Path("id") chatId: String, @Body body: UserIdRequest): Response<ApiResponse<MembersData>>

    @GET("groups/{id}/bans")
    suspend fun getBanned(@Path("id") chatId: String): Response<ApiResponse<BannedUsersData>>

    // Bans the user in the path; no body is sent.
    @POST("groups/{id}/bans/{userId}")
    suspend fun ban(@Path("id") chatId: String, @Path("userId") userId: String): Response<ApiResponse<BannedUsersData>>

    @DELETE("groups/{id}/bans/{userId}")
    suspend fun unban(@Path("id") chatId: String, @Path("userId") userId: String): Response<ApiResponse<BannedUsersData>>

    // Asks for an invite link; the reply's link is the one to share.
    @POST("groups/{id}/invite")
    suspend fun createInviteLink(@Path("id") chatId: String): Response<ApiResponse<InviteLinkData>>

    // Revokes the group's invite link.
    @DELETE("groups/{id}/invite")
    suspend fun revokeInviteLink(@Path("id") chatId: String): Response<ApiResponse<InviteLinkData>>

    /** Photos, videos and files of the chat, newest first, a page before [before]. */
    @GET("groups/{id}/media")
    suspend fun getMedia(@Path("id") chatId: String, @Query("before") before: String? = null): Response<ApiResponse<MediaData>>

    /** The same, of the direct chat with a user. */
    @GET("users/{id}/media")
    suspend fun getUserMedia(@Path("id") userId: String, @Query("before") before: String? = null): Response<ApiResponse<MediaData>>

    // The pending requests of a group whose admins approve who joins.
    @GET("groups/{id}/join-requests")
    suspend fun getJoinRequests(@Path("id") chatId: String): Response<ApiResponse<JoinRequestsData>>

    // JoinRequestAnswer is the same body answerCallLinkRequest uses: approve true lets the user
    // in, false turns them down.
    @POST("groups/{id}/join-requests/{userId}")
    suspend fun answerJoinRequest(@Path("id") chatId: String, @Path("userId") userId: String, @Body body: JoinRequestAnswer): Response<ApiResponse<JoinRequestsData>>

    @GET("groups/{id}/permissions")
    suspend fun getPermissions(@Path("id") chatId: String): Response<ApiResponse<PermissionsData>>

    // The bare map is sent as one JSON object, e.g. {"send_messages": true, "send_media": false}.
    @PUT("groups/{id}/permissions")
    suspend fun setPermissions(@Path("id") chatId: String, @Body body: Map<String, Boolean>): Response<ApiResponse<PermissionsData>>

    @GET("groups/{id}/settings")
    suspend fun getSettings(@Path("id") chatId: String): Response<ApiResponse<GroupSettingsData>>

    // Only the fields set in GroupSettingsRequest are sent as changes.
    @PATCH("groups/{id}/settings")
    suspend fun updateSettings(@Path("id") chatId: String, @Body body: GroupSettingsRequest): Response<ApiResponse<GroupSettingsData>>

    @GET("groups/{id}/admin-log")
    suspend fun getAdminLog(@Path("id") chatId: String): Response<ApiResponse<AdminLogData>>

    // The group's statistics, as GroupStats.
    @GET("groups/{id}/stats")
    suspend fun getStats(@Path("id") chatId: String): Response<ApiResponse<GroupStats>>

    @GET("groups/{id}/banned-words")
    suspend fun getBannedWords(@Path("id") chatId: String): Response<ApiResponse<BannedWordsData>>

    // Adds one word; the reply is the full word list.
    @POST("groups/{id}/banned-words")
    suspend fun addBannedWord(@Path("id") chatId: String, @Body body: WordRequest): Response<ApiResponse<BannedWordsData>>

    @DELETE("groups/{id}/banned-words/{wordId}")
    suspend fun removeBannedWord(@Path("id") chatId: String, @Path("wordId") wordId: String): Response<ApiResponse<BannedWordsData>>

    /** Links a group as the channel's discussion group; a null id unlinks it. */
    @PUT("groups/{id}/discussion")
    suspend fun setDiscussionGroup(@Path("id") channelId: String, @Body body: DiscussionRequest): Response<ApiResponse<DiscussionData>>

    // The group's topics, read into TopicsData.
    @GET("groups/{id}/topics")
    suspend fun getTopics(@Path("id") chatId: String): Response<ApiResponse<TopicsData>>

    // A new topic from TopicRequest; in practice at least a name is set.
    @POST("groups/{id}/topics")
    suspend fun createTopic(@Path("id") chatId: String, @Body body: TopicRequest): Response<ApiResponse<Topic>>

    // Only the TopicRequest fields set are changed, e.g. isClosed = true alone closes the topic
    // and leaves its name.
    @PATCH("groups/{id}/topics/{topicId}")
    suspend fun editTopic(@Path("id") chatId: String, @Path("topicId") topicId: String, @Body body: TopicRequest): Response<ApiResponse<Topic>>

    // Deletes the topic; the reply carries no data to read.
    @DELETE("groups/{id}/topics/{topicId}")
    suspend fun deleteTopic(@Path("id") chatId: String, @Path("topicId") topicId: String): Response<ApiResponse<Any>>

    /** Mutes or unmutes the topic's notifications for the user. */
    @PUT("groups/{id}/topics/{topicId}/mute")
    suspend fun muteTopic(@Path("id") chatId: String, @Path("topicId") topicId: String, @Body body: TopicMuteRequest): Response<ApiResponse<Topic>>

    /** The user's saved messages, the latest saved first; [before] pages on from a message id. */
    @GET("saved")
    suspend fun getSaved(@Query("before") before: String? = null): Response<ApiResponse<SavedData>>
}

/** Runs [request] against the group API; see [chatRequest]. */
suspend fun <T> groupRequest(request: suspend GroupApi.() -> Response<ApiResponse<T>>): T? =
    chatRequest { ApiClient.groupApi.request() }
