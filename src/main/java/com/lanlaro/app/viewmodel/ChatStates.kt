package com.lanlaro.app.viewmodel

import com.lanlaro.app.data.model.AdminLogEntry
import com.lanlaro.app.data.model.BannedUser
import com.lanlaro.app.data.model.BannedWord
import com.lanlaro.app.data.model.CallRecord
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.Comment
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.EditHistoryEntry
import com.lanlaro.app.data.model.FingerprintData
import com.lanlaro.app.data.model.GroupStats
import com.lanlaro.app.data.model.JoinRequest
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReader
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.SavedMessage
import com.lanlaro.app.data.model.ScheduledMessage
import com.lanlaro.app.data.model.Session
import com.lanlaro.app.data.model.StorageStats
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserSearchResult

// State classes of ChatViewModel's flows. Each starts empty, as the screens show it before anything loads.

// ── Chat list and search ──

data class CallHistoryState(
    val calls: List<CallRecord> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)

data class ChatListState(
    val chats: List<Chat> = emptyList(),
    val isLoading: Boolean = false,
    // False until the first load has finished, so an empty list is not taken for "no chats" too early
    val initialLoadComplete: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null
)

/** Which kind of result a search shows. */
enum class SearchFilter { ALL, CHATS, USERS, MESSAGES, MEDIA, FILES, LINKS }

/** The chat list's search: the query, the selected tab and what matched. */
data class SearchState(
    val query: String = "",
    val selectedTab: SearchFilter = SearchFilter.ALL,
    val isSearching: Boolean = false,
    val chats: List<Chat> = emptyList(),
    val users: List<UserSearchResult> = emptyList(),
    val messages: List<Message> = emptyList(),
    val error: String? = null,
    // Public groups the user hasn't joined; channels, joined or public
    val groups: List<Chat> = emptyList(),
    val channels: List<Chat> = emptyList(),
    // The channel whose bottom sheet is open
    val channelSheet: Chat? = null
)

/** Search across all chats (the Search destination). */
data class AdvancedSearchState(
    val query: String = "",
    val filter: SearchFilter = SearchFilter.ALL,
    // Limits the search to one chat; null searches everywhere
    val chatFilter: String? = null,
    // Limits it to one day, "yyyy-MM-dd"
    val dateFilter: String? = null,
    val results: List<Message> = emptyList(),
    val isSearching: Boolean = false,
    val error: String? = null
)

// ── One chat ──

data class ChatDetailState(
    val chat: Chat? = null,
    val messages: List<Message> = emptyList(),
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val error: String? = null,
    // Display name of whoever is typing now
    val typingUser: String? = null,
    val isJoining: Boolean = false,
    val joinRequestPending: Boolean = false,
    val canSendMessages: Boolean = true,
    // A group's permissions let the user send media and pin messages
    val canSendMedia: Boolean = true,
    val canPinMessages: Boolean = true,
    // userId -> custom admin title
    val adminTitleMap: Map<String, String> = emptyMap(),
    val canPostAsGroup: Boolean = false,
    val isPostingAsGroup: Boolean = false,
    val groupMembers: List<ChatMember> = emptyList(),
    // Older messages exist beyond those loaded
    val hasMore: Boolean = false,
    val isLoadingOlder: Boolean = false,
    // Direct messages of this chat are end-to-end encrypted
    val dmAesEnabled: Boolean = false,
    // The oldest message from others the user hadn't read when the chat opened; the unread divider sits above it
    val firstUnreadMessageId: String? = null
)

data class VoiceRecordingState(
    val isRecording: Boolean = false,
    val durationMs: Long = 0,
    // Recent input levels, 0..1, for the live waveform
    val amplitudes: List<Float> = emptyList(),
    // A finished recording waits in the preview sheet; previewFilePath is set whenever this is true
    val isPreviewReady: Boolean = false,
    val previewFilePath: String? = null,
    val previewDurationSec: Int = 0,
    val previewWaveform: List<Float> = emptyList(),
    val isSending: Boolean = false
)

data class PinnedMessagesState(val pins: List<Message> = emptyList())

data class PollState(
    // messageId -> poll
    val polls: Map<String, Poll> = emptyMap(),
    val isCreating: Boolean = false,
    val createError: String? = null
)

data class EditingState(
    val messageId: String? = null,
    val originalContent: String = "",
    val isEditing: Boolean = false
)

data class ReplyState(val replyingTo: Message? = null)

/** Who has read one message; the sheet shows while messageId is set. */
data class ReadReceiptsState(
    val messageId: String? = null,
    val readers: List<MessageReader> = emptyList(),
    val readCount: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null
)

/** Who reacted to one message with what; the sheet shows while messageId is set. */
data class ReactionDetailState(
    val messageId: String? = null,
    // One entry per user and emoji
    val reactions: List<MessageReactionEntity> = emptyList(),
    // userId -> profile of those who reacted
    val userProfiles: Map<String, User> = emptyMap(),
    val isLoading: Boolean = false,
    val error: String? = null
)

data class InChatSearchState(
    val isActive: Boolean = false,
    val query: String = "",
    val results: List<Message> = emptyList(),
    val currentIndex: Int = 0,
    val totalResults: Int = 0,
    val isSearching: Boolean = false,
    // "yyyy-MM-dd"
    val filterDate: String? = null,
    val filterSenderId: String? = null,
    val filterSenderName: String? = null,
    // Members offered by the sender filter
    val members: List<ChatMember> = emptyList()
)

data class MultiSelectState(
    val isActive: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
    val isBulkDeleting: Boolean = false
)

data class EditHistoryState(
    val isVisible: Boolean = false,
    val messageId: String? = null,
    val entries: List<EditHistoryEntry> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)

/** Comments of a channel post; the sheet shows while isOpen. */
data class CommentsState(
    val isOpen: Boolean = false,
    val chatId: String? = null,
    val messageId: String? = null,
    val comments: List<Comment> = emptyList(),
    val totalCount: Int = 0,
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val error: String? = null
)

/** Progress of a chat export; Ready carries the export to be written to the file the user picks. */
sealed class ExportState {
    object Idle : ExportState()
    object Exporting : ExportState()
    data class Ready(val chatName: String, val content: String = "") : ExportState()
    data class Error(val message: String?) : ExportState()
}

// ── Channels, groups, topics ──

data class ChannelState(
    val details: ChannelDetails? = null,
    val subscribers: List<ChannelSubscriber> = emptyList(),
    val isLoading: Boolean = false,
    val isEditing: Boolean = false,
    val editError: String? = null,
    // The edit's save is running
    val isSavingEdit: Boolean = false,
    val inviteLink: String? = null,
    val inviteLinkLoading: Boolean = false,
    // Contacts offered when adding a subscriber
    val contacts: List<ContactInfo> = emptyList(),
    val isLoadingContacts: Boolean = false,
    val isAddingSubscriber: Boolean = false,
    val autoDeleteSeconds: Int = 0,
    val media: List<Message> = emptyList(),
    val mediaTotal: Int = 0,
    val error: String? = null,
    // The linked discussion group's id
    val discussionGroupId: String? = null
)

data class GroupInfoState(
    val chat: Chat? = null,
    val members: List<ChatMember> = emptyList(),
    // The signed-in user's role: "owner", "admin" or "member"
    val myRole: String? = null,
    val isLoading: Boolean = false,
    val isEditing: Boolean = false,
    val editError: String? = null,
    val error: String? = null,
    val inviteLink: String? = null,
    val inviteLinkLoading: Boolean = false,
    val media: List<Message> = emptyList(),
    val mediaTotal: Int = 0,
    val contacts: List<ContactInfo> = emptyList(),
    val isLoadingContacts: Boolean = false,
    val isAddingMember: Boolean = false,
    // After handing over ownership, offer to leave the group
    val showLeaveAfterTransfer: Boolean = false,
    // Member permission key -> allowed
    val permissions: Map<String, Boolean> = emptyMap(),
    val permissionsLoading: Boolean = false,
    val bannedUsers: List<BannedUser> = emptyList(),
    val bannedUsersLoading: Boolean = false,
    val joinRequests: List<JoinRequest> = emptyList(),
    val joinRequestsLoading: Boolean = false,
    val adminLog: List<AdminLogEntry> = emptyList(),
    val adminLogLoading: Boolean = false,
    val adminLogTotal: Int = 0,
    val bannedWords: List<BannedWord> = emptyList(),
    val bannedWordsLoading: Boolean = false,
    val groupStats: GroupStats? = null,
    val groupStatsLoading: Boolean = false,
    // Seconds a member waits between two messages; 0 is off
    val slowModeSeconds: Int = 0,
    val membersHidden: Boolean = false,
    val noForwards: Boolean = false
)

data class TopicsState(
    val topics: List<Topic> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)

data class CreateGroupState(
    // Set once the group exists; the screen then opens it
    val createdGroupId: String? = null,
    val contacts: List<ContactInfo> = emptyList(),
    val isLoadingContacts: Boolean = false,
    val isCreating: Boolean = false,
    val error: String? = null,
    val searchResults: List<ContactInfo> = emptyList(),
    val isSearching: Boolean = false
)

data class CreateChannelState(
    val createdChannelId: String? = null,
    val isCreating: Boolean = false,
    val error: String? = null
)

data class JoinByLinkState(
    // Set once joined; the screen then opens the chat
    val joinedChatId: String? = null,
    val isJoining: Boolean = false,
    val error: String? = null,
    // Server error code, e.g. "expired" or "not_found"; picks the message shown
    val errorType: String? = null,
    // The chat an invite leads to, while its preview is shown
    val pendingChatId: String? = null,
    val pendingChatName: String? = null,
    // The chat needs approval and the request has gone out
    val requestSent: Boolean = false,
    // The previewed chat approves its members, so joining sends a request, with a message to its admins
    val needsApproval: Boolean = false
)

// ── People ──

data class ContactsScreenState(
    val contacts: List<ContactInfo> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)

data class UserProfileState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    // Server error code, e.g. "not_found" or "blocked"
    val errorType: String? = null,
    // Media shared with this user
    val media: List<Message> = emptyList(),
    val mediaTotal: Int = 0,
    val isBlocked: Boolean = false
)

data class VerificationState(
    val fingerprint: FingerprintData? = null,
    val contactName: String = "",
    val contactUsername: String = "",
    val isLoading: Boolean = false,
    val isVerifying: Boolean = false,
    val error: String? = null
)

/** The media gallery of a user or a group, loaded a page at a time. */
data class MediaGalleryState(
    val items: List<Message> = emptyList(),
    val total: Int = 0,
    // Where the next page starts; null when there are no more pages
    val cursor: String? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null
)

// ── Settings ──

data class StorageState(
    val stats: StorageStats? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)

data class DevicesState(
    val sessions: List<Session> = emptyList(),
    val isLoading: Boolean = false,
    val isTerminating: Boolean = false,
    val error: String? = null
)

data class ScheduledMessagesState(
    val messages: List<ScheduledMessage> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = false
)

data class SavedMessagesState(
    val messages: List<SavedMessage> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = false,
    val count: Int = 0
)

// ── Media viewer ──

/** The photos and videos the media viewer pages through, and the one it opened on. */
data class MediaViewerState(val items: List<com.lanlaro.app.ui.screens.MediaItem> = emptyList(), val index: Int = 0)
