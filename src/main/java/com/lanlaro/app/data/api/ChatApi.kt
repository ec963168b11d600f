package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.CallLink
import com.lanlaro.app.data.model.CallLinkJoinResult
import com.lanlaro.app.data.model.CallRecord
import com.lanlaro.app.data.model.Comment
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.EditHistoryEntry
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.MessageReader
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.ReportRequest
import com.lanlaro.app.data.model.ResolveResult
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.screens.GroupCallState
import com.lanlaro.app.data.model.FingerprintData
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

data class ContactsData(@SerializedName("contacts") val contacts: List<ContactInfo>? = null)

data class UsersData(@SerializedName("users") val users: List<ContactInfo>? = null)

data class ChannelsData(@SerializedName("channels") val channels: List<Chat>? = null)

data class DirectChatRequest(@SerializedName("user_id") val userId: String)

/** Where an invite code leads, shown before joining. */
data class InvitePreview(
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("name") val name: String? = null,
    // Its admins approve who joins: a join request goes to them instead
    @SerializedName("requires_approval") val requiresApproval: Boolean = false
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

/** One chat as its screen opens it: the chat with its members, and what the user keeps in it. */
data class ChatDetailData(
    @SerializedName("chat") val chat: Chat = Chat(),
    // Seconds a member waits between two messages in a group; 0 is off
    @SerializedName("slow_mode_seconds") val slowModeSeconds: Int = 0,
    // userId -> custom admin title
    @SerializedName("admin_titles") val adminTitles: Map<String, String> = emptyMap(),
    // A group's member permissions (send_messages, send_media, pin_messages, change_info...)
    @SerializedName("permissions") val permissions: Map<String, Boolean>? = null,
    // A channel's linked discussion group
    @SerializedName("discussion_group_id") val discussionGroupId: String? = null,
    @SerializedName("pins") val pins: List<Message> = emptyList(),
    @SerializedName("saved_ids") val savedIds: List<String> = emptyList(),
    // The oldest message others sent that the user hasn't read
    @SerializedName("first_unread_id") val firstUnreadId: String? = null
)

/** A page of a chat's messages, oldest first, with their reactions and who is typing now. */
data class MessagesPage(
    @SerializedName("messages") val messages: List<Message> = emptyList(),
    // Older messages exist before this page
    @SerializedName("has_more") val hasMore: Boolean = false,
    // messageId -> reactions
    @SerializedName("reactions") val reactions: Map<String, List<Reaction>> = emptyMap(),
    // Display names
    @SerializedName("typing") val typing: List<String> = emptyList()
)

data class SendMessageRequest(
    @SerializedName("content") val content: String,
    @SerializedName("reply_to_id") val replyToId: String? = null,
    @SerializedName("local_client_id") val localClientId: String? = null,
    // Posts under the group's name (admins)
    @SerializedName("as_group") val asGroup: Boolean = false,
    // "text", or what the content holds: "location", "contact", "payment_request"...
    @SerializedName("type") val type: String = "text",
    // When set, the server keeps the message until then (ISO-8601)
    @SerializedName("scheduled_at") val scheduledAt: String? = null,
    // The group topic it is sent in
    @SerializedName("topic_id") val topicId: String? = null,
)

data class UploadedFile(
    @SerializedName("id") val id: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("size") val size: Long = 0,
    @SerializedName("mime") val mime: String = ""
)

data class MediaMessageRequest(
    @SerializedName("file_ids") val fileIds: List<String>,
    @SerializedName("caption") val caption: String = "",
    @SerializedName("local_client_id") val localClientId: String? = null,
    @SerializedName("topic_id") val topicId: String? = null
)

data class TypingRequest(@SerializedName("typing") val typing: Boolean)

data class AutoDeleteRequest(@SerializedName("seconds") val seconds: Int)

data class ReactionRequest(@SerializedName("emoji") val emoji: String)

data class ForwardRequest(@SerializedName("chat_id") val chatId: String)

data class MessagesData(@SerializedName("messages") val messages: List<Message> = emptyList())

data class PinsData(@SerializedName("pins") val pins: List<Message> = emptyList())

data class ReactionsData(@SerializedName("reactions") val reactions: List<Reaction> = emptyList())

data class ReactionDetailsData(
    @SerializedName("reactions") val reactions: List<MessageReactionEntity> = emptyList(),
    @SerializedName("users") val users: List<User> = emptyList()
)

data class ReadersData(@SerializedName("readers") val readers: List<MessageReader> = emptyList())

data class EditsData(@SerializedName("edits") val edits: List<EditHistoryEntry> = emptyList())

data class CommentsData(
    @SerializedName("comments") val comments: List<Comment> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false
)

data class ThreadData(
    @SerializedName("replies") val replies: List<Message> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false
)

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

    // People
    @GET("users/{id}")
    suspend fun getUserProfile(@Path("id") userId: String): Response<ApiResponse<UserProfileData>>

    @POST("contacts")
    suspend fun addContact(@Body body: UserIdRequest): Response<ApiResponse<ContactInfo>>

    @DELETE("contacts/{id}")
    suspend fun removeContact(@Path("id") userId: String): Response<ApiResponse<Any>>

    /** The same blocked list the settings show (AuthApi.blockedUsers). */
    @POST("users/me/blocked")
    suspend fun blockUser(@Body body: UserIdRequest): Response<ApiResponse<Any>>

    @DELETE("users/me/blocked/{id}")
    suspend fun unblockUser(@Path("id") userId: String): Response<ApiResponse<Any>>

    // New groups and channels, and public ones to discover
    @POST("chats")
    suspend fun createChat(@Body body: CreateChatRequest): Response<ApiResponse<Chat>>

    @Multipart
    @POST("chats/{id}/avatar")
    suspend fun uploadChatAvatar(@Path("id") chatId: String, @Part file: MultipartBody.Part): Response<ApiResponse<Chat>>

    /** Puts a file into the server's file store; a message then carries it by its id. */
    @Multipart
    @POST("files")
    suspend fun uploadFile(@Part file: MultipartBody.Part): Response<ApiResponse<UploadedFile>>

    /** One message carrying uploaded files, with a caption. */
    @POST("chats/{id}/media")
    suspend fun sendMediaMessage(@Path("id") chatId: String, @Body body: MediaMessageRequest): Response<ApiResponse<Message>>

    /** Public groups and channels whose name or username contains [query]; blank lists the most followed. */
    @GET("discover")
    suspend fun discover(@Query("q") query: String?, @Query("offset") offset: Int = 0): Response<ApiResponse<DiscoverData>>

    /** Asks the admins of a chat that approves its members to let the user in. */
    @POST("chats/{id}/join-requests")
    suspend fun requestToJoin(@Path("id") chatId: String, @Body body: JoinRequestMessage): Response<ApiResponse<JoinResult>>

    // Security verification of a direct chat
    @GET("chats/{id}/verification")
    suspend fun getVerification(@Path("id") chatId: String): Response<ApiResponse<VerificationData>>

    @POST("users/{id}/verify")
    suspend fun verifyUser(@Path("id") userId: String): Response<ApiResponse<FingerprintData>>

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

    // The open chat
    @GET("chats/{id}")
    suspend fun getChatDetail(@Path("id") chatId: String): Response<ApiResponse<ChatDetailData>>

    /** The latest page; [before] pages back from a message; [around] runs from a little before a message to the newest. */
    @GET("chats/{id}/messages")
    suspend fun getMessages(
        @Path("id") chatId: String,
        @Query("before") before: String? = null,
        @Query("around") around: String? = null
    ): Response<ApiResponse<MessagesPage>>

    @POST("chats/{id}/messages")
    suspend fun sendMessage(@Path("id") chatId: String, @Body body: SendMessageRequest): Response<ApiResponse<Message>>

    // Live location, polls and device contacts
    /** Starts sharing the user's position in the chat for [LiveLocationRequest.durationSeconds]: a new location message. */
    @POST("chats/{id}/live-location")
    suspend fun startLiveLocation(@Path("id") chatId: String, @Body body: LiveLocationRequest): Response<ApiResponse<Message>>

    /** Moves the user's live location message in the chat to where the device now is, while the share lasts. */
    @PUT("chats/{id}/live-location")
    suspend fun updateLiveLocation(@Path("id") chatId: String, @Body body: LiveLocationPoint): Response<ApiResponse<Message>>

    /** Ends the user's live location in the chat before its time. */
    @DELETE("chats/{id}/live-location")
    suspend fun stopLiveLocation(@Path("id") chatId: String): Response<ApiResponse<Message>>

    /** A new poll in the chat; the reply is the system message that carries it. */
    @POST("chats/{id}/polls")
    suspend fun createPoll(@Path("id") chatId: String, @Body body: PollRequest): Response<ApiResponse<Message>>

    @GET("messages/{id}/poll")
    suspend fun getPoll(@Path("id") messageId: String): Response<ApiResponse<Poll>>

    /** The user's one vote in the poll; voting again moves it. */
    @POST("messages/{id}/poll/vote")
    suspend fun votePoll(@Path("id") messageId: String, @Body body: VoteRequest): Response<ApiResponse<Poll>>

    @POST("messages/{id}/poll/close")
    suspend fun closePoll(@Path("id") messageId: String): Response<ApiResponse<Poll>>

    /** The accounts behind the given address-book emails. */
    @POST("contacts/match")
    suspend fun matchContacts(@Body body: ContactMatchRequest): Response<ApiResponse<ContactsData>>

    @POST("chats/{id}/typing")
    suspend fun setTyping(@Path("id") chatId: String, @Body body: TypingRequest): Response<ApiResponse<Any>>

    @PUT("chats/{id}/auto_delete")
    suspend fun setAutoDelete(@Path("id") chatId: String, @Body body: AutoDeleteRequest): Response<ApiResponse<Chat>>

    /** The chat's messages matching every filter given ([date] is yyyy-MM-dd), newest first. */
    @GET("chats/{id}/search")
    suspend fun searchChat(
        @Path("id") chatId: String,
        @Query("q") query: String,
        @Query("date") date: String? = null,
        @Query("sender_id") senderId: String? = null
    ): Response<ApiResponse<MessagesData>>

    /** Deletes the message for the user only. */
    @POST("messages/{id}/hide")
    suspend fun hideMessage(@Path("id") messageId: String): Response<ApiResponse<Any>>

    /** Deletes the message for everyone. */
    @DELETE("messages/{id}")
    suspend fun recallMessage(@Path("id") messageId: String): Response<ApiResponse<Any>>

    @PATCH("messages/{id}")
    suspend fun editMessage(@Path("id") messageId: String, @Body body: SendTextRequest): Response<ApiResponse<Message>>

    @GET("messages/{id}/edits")
    suspend fun getEditHistory(@Path("id") messageId: String): Response<ApiResponse<EditsData>>

    /** Adds the user's [ReactionRequest.emoji], or takes it back. */
    @POST("messages/{id}/reactions")
    suspend fun react(@Path("id") messageId: String, @Body body: ReactionRequest): Response<ApiResponse<ReactionsData>>

    @GET("messages/{id}/reactions")
    suspend fun getReactionDetails(@Path("id") messageId: String): Response<ApiResponse<ReactionDetailsData>>

    @GET("messages/{id}/readers")
    suspend fun getReaders(@Path("id") messageId: String): Response<ApiResponse<ReadersData>>

    @POST("messages/{id}/pin")
    suspend fun pinMessage(@Path("id") messageId: String): Response<ApiResponse<PinsData>>

    @DELETE("messages/{id}/pin")
    suspend fun unpinMessage(@Path("id") messageId: String): Response<ApiResponse<PinsData>>

    @PUT("messages/{id}/saved")
    suspend fun saveMessage(@Path("id") messageId: String): Response<ApiResponse<Any>>

    @DELETE("messages/{id}/saved")
    suspend fun unsaveMessage(@Path("id") messageId: String): Response<ApiResponse<Any>>

    @POST("messages/{id}/forward")
    suspend fun forwardMessage(@Path("id") messageId: String, @Body body: ForwardRequest): Response<ApiResponse<Message>>

    @GET("link-preview")
    suspend fun getLinkPreview(@Query("url") url: String): Response<ApiResponse<LinkPreview>>

    @GET("messages/{id}/comments")
    suspend fun getComments(@Path("id") messageId: String, @Query("before") before: String? = null): Response<ApiResponse<CommentsData>>

    @POST("messages/{id}/comments")
    suspend fun postComment(@Path("id") messageId: String, @Body body: SendTextRequest): Response<ApiResponse<Comment>>

    @DELETE("comments/{id}")
    suspend fun deleteComment(@Path("id") commentId: String): Response<ApiResponse<Any>>

    @POST("comments/{id}/reactions")
    suspend fun reactToComment(@Path("id") commentId: String, @Body body: ReactionRequest): Response<ApiResponse<ReactionsData>>

    @GET("messages/{id}/thread")
    suspend fun getThread(@Path("id") messageId: String, @Query("before") before: String? = null): Response<ApiResponse<ThreadData>>

    @POST("messages/{id}/thread")
    suspend fun sendThreadReply(@Path("id") messageId: String, @Body body: SendTextRequest): Response<ApiResponse<Message>>

    // ── Voice, video notes, stickers, GIFs and custom emoji ──

    /** A voice message or video note: the uploaded recording, with its length in seconds. */
    @POST("chats/{id}/recordings")
    suspend fun sendRecording(@Path("id") chatId: String, @Body body: RecordingMessageRequest): Response<ApiResponse<Message>>

    /** Sends a sticker of an installed pack; the message's content is the sticker's file. */
    @POST("chats/{id}/stickers")
    suspend fun sendSticker(@Path("id") chatId: String, @Body body: StickerSendRequest): Response<ApiResponse<Message>>

    /** The user's installed sticker packs ("installed") or the public ones to explore, a page at a time, matching [query]. */
    @GET("sticker_packs")
    suspend fun getStickerPacks(
        @Query("scope") scope: String,
        @Query("q") query: String? = null,
        @Query("page") page: Int = 1,
    ): Response<ApiResponse<StickerPacksData>>

    @POST("sticker_packs/{id}/install")
    suspend fun installStickerPack(@Path("id") packId: String): Response<ApiResponse<Any>>

    @DELETE("sticker_packs/{id}/install")
    suspend fun uninstallStickerPack(@Path("id") packId: String): Response<ApiResponse<Any>>

    /** Sends one of the GIFs a search found; it shows like a sticker. */
    @POST("chats/{id}/gifs")
    suspend fun sendGif(@Path("id") chatId: String, @Body body: GifSendRequest): Response<ApiResponse<Message>>

    /** URLs of the GIFs matching [query]. */
    @GET("gifs/search")
    suspend fun searchGifs(@Query("q") query: String): Response<ApiResponse<GifsData>>

    /** The public custom emoji packs with their emojis. */
    @GET("emoji_packs")
    suspend fun getEmojiPacks(): Response<ApiResponse<EmojiPacksData>>
}

data class RecordingMessageRequest(
    @SerializedName("file_id") val fileId: String,
    @SerializedName("duration") val duration: Double?,
    @SerializedName("is_video_note") val isVideoNote: Boolean = false,
    @SerializedName("topic_id") val topicId: String? = null,
)

data class StickerSendRequest(@SerializedName("sticker_id") val stickerId: String, @SerializedName("topic_id") val topicId: String? = null)

data class GifSendRequest(@SerializedName("url") val url: String, @SerializedName("topic_id") val topicId: String? = null)

data class StickerPacksData(
    @SerializedName("packs") val packs: List<com.lanlaro.app.data.model.StickerPack> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
)

data class GifsData(@SerializedName("results") val results: List<String> = emptyList())

data class EmojiPacksData(@SerializedName("packs") val packs: List<com.lanlaro.app.data.model.CustomEmojiPack> = emptyList())
