package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.CallLink
import com.lanlaro.app.data.model.CallLinkJoinResult
import com.lanlaro.app.data.model.CallRecord
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.ReportRequest
import com.lanlaro.app.data.model.ResolveResult
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.screens.GroupCallState
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

data class ContactsData(@SerializedName("contacts") val contacts: List<ContactInfo>? = null)

data class UsersData(@SerializedName("users") val users: List<ContactInfo>? = null)

data class ChannelsData(@SerializedName("channels") val channels: List<Chat>? = null)

data class DirectChatRequest(@SerializedName("user_id") val userId: String)

/** Where an invite code leads, shown before joining. */
data class InvitePreview(
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("name") val name: String? = null
)

/** [status] is "joined", or "requested" when an admin has to approve the request first. */
data class JoinResult(
    @SerializedName("status") val status: String = "",
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("chat_name") val chatName: String? = null
)

data class StatusesData(
    @SerializedName("my_statuses") val myStatuses: List<UserStatus>? = null,
    @SerializedName("contacts") val contacts: List<StatusUser>? = null
)

data class StatusRequest(@SerializedName("content") val content: String, @SerializedName("type") val type: String = "text")

data class ChatsData(@SerializedName("chats") val chats: List<Chat> = emptyList())

/** The signed-in member's own settings of one chat; null fields stay as they are. */
data class ChatSettingsRequest(
    @SerializedName("pinned") val pinned: Boolean? = null,
    @SerializedName("archived") val archived: Boolean? = null,
    @SerializedName("favorite") val favorite: Boolean? = null,
    @SerializedName("muted") val muted: Boolean? = null,
    // How long a mute lasts; 0 mutes until unmuted
    @SerializedName("mute_seconds") val muteSeconds: Long? = null,
    @SerializedName("draft") val draft: String? = null
)

data class SendTextRequest(@SerializedName("content") val content: String)

/** What the chat list's search found: the user's chats, public groups and channels, people and messages. */
data class SearchData(
    @SerializedName("chats") val chats: List<Chat> = emptyList(),
    @SerializedName("groups") val groups: List<Chat> = emptyList(),
    @SerializedName("channels") val channels: List<Chat> = emptyList(),
    @SerializedName("users") val users: List<UserSearchResult> = emptyList(),
    @SerializedName("messages") val messages: List<Message> = emptyList()
)

data class FoldersData(@SerializedName("folders") val folders: List<ChatFolder> = emptyList())

data class FolderRequest(
    @SerializedName("name") val name: String,
    @SerializedName("color") val color: Int,
    @SerializedName("emoji") val emoji: String,
    @SerializedName("chat_ids") val chatIds: List<String>
)

data class CallHistoryData(@SerializedName("calls") val calls: List<CallRecord> = emptyList())

data class StartCallRequest(@SerializedName("callee_id") val calleeId: String, @SerializedName("is_video") val isVideo: Boolean)

/** [status] is "declined" or "error": the caller could not take part in the call in [roomId]. */
data class CallStatusRequest(@SerializedName("room_id") val roomId: String, @SerializedName("status") val status: String)

data class RoomMuteRequest(@SerializedName("muted") val muted: Boolean)

data class CallLinksData(@SerializedName("links") val links: List<CallLink> = emptyList())

data class CallLinkRequestBody(@SerializedName("title") val title: String?, @SerializedName("call_type") val callType: String)

data class JoinRequestAnswer(@SerializedName("approve") val approve: Boolean)

/** The server's chat, contact and moderation endpoints. */
interface ChatApi {
    @GET("calls")
    suspend fun getCallHistory(): Response<ApiResponse<CallHistoryData>>

    /** Rings [StartCallRequest.calleeId]: a new call record with its media room. */
    @POST("calls")
    suspend fun startCall(@Body body: StartCallRequest): Response<ApiResponse<CallRecord>>

    @GET("calls/{id}")
    suspend fun getCall(@Path("id") callId: String): Response<ApiResponse<CallRecord>>

    @POST("calls/{id}/end")
    suspend fun endCall(@Path("id") callId: String): Response<ApiResponse<CallRecord>>

    @POST("calls/status")
    suspend fun reportCallStatus(@Body body: CallStatusRequest): Response<ApiResponse<CallRecord>>

    // A call's media room
    @POST("rooms/{id}/join")
    suspend fun joinRoom(@Path("id") roomId: String): Response<ApiResponse<GroupCallState>>

    @POST("rooms/{id}/mute")
    suspend fun muteInRoom(@Path("id") roomId: String, @Body body: RoomMuteRequest): Response<ApiResponse<GroupCallState>>

    @POST("rooms/{id}/leave")
    suspend fun leaveRoom(@Path("id") roomId: String): Response<ApiResponse<GroupCallState>>

    /** Ends the call for everyone in it. */
    @POST("rooms/{id}/end")
    suspend fun endRoom(@Path("id") roomId: String): Response<ApiResponse<GroupCallState>>

    @GET("rooms/{id}")
    suspend fun getRoom(@Path("id") roomId: String): Response<ApiResponse<GroupCallState>>

    // Call links
    @GET("call-links")
    suspend fun getCallLinks(): Response<ApiResponse<CallLinksData>>

    @POST("call-links")
    suspend fun createCallLink(@Body body: CallLinkRequestBody): Response<ApiResponse<CallLink>>

    @DELETE("call-links/{id}")
    suspend fun revokeCallLink(@Path("id") linkId: String): Response<ApiResponse<Any>>

    @POST("call-links/{id}/requests/{userId}")
    suspend fun answerCallLinkRequest(@Path("id") linkId: String, @Path("userId") userId: String, @Body body: JoinRequestAnswer): Response<ApiResponse<CallLink>>

    @POST("call-links/{slug}/join")
    suspend fun joinCallLink(@Path("slug") slug: String): Response<ApiResponse<CallLinkJoinResult>>

    @DELETE("call-links/{slug}/join")
    suspend fun cancelCallLinkJoin(@Path("slug") slug: String): Response<ApiResponse<Any>>

    /** The user's contacts; [query] narrows them by name or username. */
    @GET("contacts")
    suspend fun getContacts(@Query("q") query: String? = null): Response<ApiResponse<ContactsData>>

    @POST("reports")
    suspend fun reportUser(@Body body: ReportRequest): Response<ApiResponse<Any>>

    /** Every user (contacts first) whose username or name contains [query]. */
    @GET("users/search")
    suspend fun searchUsers(@Query("q") query: String): Response<ApiResponse<UsersData>>

    @GET("usernames/{username}")
    suspend fun resolve(@Path("username") username: String): Response<ApiResponse<ResolveResult>>

    /** The direct chat with a user, created the first time. */
    @POST("chats/direct")
    suspend fun directChat(@Body body: DirectChatRequest): Response<ApiResponse<Chat>>

    @GET("channels/popular")
    suspend fun getPopularChannels(): Response<ApiResponse<ChannelsData>>

    @GET("invites/{code}")
    suspend fun previewInvite(@Path("code") code: String): Response<ApiResponse<InvitePreview>>

    @POST("invites/{code}/join")
    suspend fun joinByInvite(@Path("code") code: String): Response<ApiResponse<JoinResult>>

    @GET("statuses")
    suspend fun getStatuses(): Response<ApiResponse<StatusesData>>

    @POST("statuses")
    suspend fun postStatus(@Body body: StatusRequest): Response<ApiResponse<UserStatus>>

    @POST("statuses/{id}/view")
    suspend fun viewStatus(@Path("id") id: String): Response<ApiResponse<UserStatus>>

    @DELETE("statuses/{id}")
    suspend fun removeStatus(@Path("id") id: String): Response<ApiResponse<Any>>

    // Chat list
    @GET("chats")
    suspend fun getChats(): Response<ApiResponse<ChatsData>>

    @POST("chats/{id}/read")
    suspend fun markChatRead(@Path("id") chatId: String): Response<ApiResponse<Chat>>

    @PATCH("chats/{id}/settings")
    suspend fun updateChatSettings(@Path("id") chatId: String, @Body body: ChatSettingsRequest): Response<ApiResponse<Chat>>

    @DELETE("chats/{id}/history")
    suspend fun clearChatHistory(@Path("id") chatId: String): Response<ApiResponse<Chat>>

    @POST("chats/{id}/leave")
    suspend fun leaveChat(@Path("id") chatId: String): Response<ApiResponse<Any>>

    @DELETE("chats/{id}")
    suspend fun deleteChat(@Path("id") chatId: String): Response<ApiResponse<Any>>

    @POST("chats/{id}/join")
    suspend fun joinChat(@Path("id") chatId: String): Response<ApiResponse<Chat>>

    @POST("chats/{id}/messages")
    suspend fun sendText(@Path("id") chatId: String, @Body body: SendTextRequest): Response<ApiResponse<Message>>

    @GET("search")
    suspend fun search(@Query("q") query: String): Response<ApiResponse<SearchData>>

    @GET("folders")
    suspend fun getFolders(): Response<ApiResponse<FoldersData>>

    @POST("folders")
    suspend fun createFolder(@Body body: FolderRequest): Response<ApiResponse<ChatFolder>>

    @PUT("folders/{id}")
    suspend fun updateFolder(@Path("id") folderId: String, @Body body: FolderRequest): Response<ApiResponse<ChatFolder>>

    @DELETE("folders/{id}")
    suspend fun deleteFolder(@Path("id") folderId: String): Response<ApiResponse<Any>>
}
