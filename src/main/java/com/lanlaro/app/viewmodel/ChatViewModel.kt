package com.lanlaro.app.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import android.widget.Toast
import com.lanlaro.app.MarsApplication
import com.lanlaro.app.ui.components.autoDownloads
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.data.model.CustomEmoji
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.ReplyToInfo
import com.lanlaro.app.data.model.ResolveResult
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.AutoDeleteRequest
import com.lanlaro.app.data.api.ChatDetailData
import com.lanlaro.app.data.api.ForwardRequest
import com.lanlaro.app.data.api.MessagesPage
import com.lanlaro.app.data.api.ReactionRequest
import com.lanlaro.app.data.api.SendMessageRequest
import com.lanlaro.app.data.api.TypingRequest
import com.lanlaro.app.data.api.StickerSendRequest
import com.lanlaro.app.data.api.GifSendRequest
import com.lanlaro.app.data.api.RecordingMessageRequest
import com.lanlaro.app.data.api.ChatApi
import com.lanlaro.app.data.api.ChatSettingsRequest
import com.lanlaro.app.data.api.FolderRequest
import com.lanlaro.app.data.api.SendTextRequest
import com.lanlaro.app.data.api.DirectChatRequest
import com.lanlaro.app.data.api.RequestFailure
import com.lanlaro.app.data.api.StatusRequest
import com.lanlaro.app.data.api.chatRequest
import com.lanlaro.app.data.api.LiveLocationPoint
import com.lanlaro.app.data.api.LiveLocationRequest
import com.lanlaro.app.data.api.PollRequest
import com.lanlaro.app.data.api.VoteRequest
import org.json.JSONObject
import com.lanlaro.app.data.api.CreateChatRequest
import com.lanlaro.app.data.api.DiscoverData
import com.lanlaro.app.data.api.UserIdRequest
import com.lanlaro.app.data.api.UserProfileData
import com.lanlaro.app.data.api.VerificationData
import com.lanlaro.app.ui.screens.profileLink
import com.lanlaro.app.ui.screens.shareQrCodeLink
import com.lanlaro.app.ui.screens.playSendSound
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.lanlaro.app.data.api.AdminRightsRequest
import com.lanlaro.app.data.api.MediaData
import com.lanlaro.app.data.api.SavedData
import com.lanlaro.app.data.api.TopicRequest
import com.lanlaro.app.data.api.TopicMuteRequest
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.data.api.DiscussionRequest
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.data.api.GroupApi
import com.lanlaro.app.data.api.GroupEditRequest
import com.lanlaro.app.data.api.GroupSettingsRequest
import com.lanlaro.app.data.api.JoinRequestAnswer
import com.lanlaro.app.data.api.MemberIdsRequest
import com.lanlaro.app.data.api.MembersData
import com.lanlaro.app.data.api.RoleRequest
import com.lanlaro.app.data.api.WordRequest
import com.lanlaro.app.data.api.groupRequest
import com.lanlaro.app.ui.navigation.routes.socialExportEffect
import androidx.compose.runtime.mutableStateOf
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.ChatListRepository
import com.lanlaro.app.data.repository.EncryptionRepository
import com.lanlaro.app.data.repository.OfflineQueue
import com.lanlaro.app.data.repository.PendingMessage
import com.lanlaro.app.crypto.DmAesMode
import com.lanlaro.app.ui.navigation.routes.handleExportEffect
import com.google.gson.GsonBuilder
import com.pandatalk.app.debug.R
import com.lanlaro.app.ui.navigation.routes.SocialRoutesTextHandler
import com.lanlaro.app.ui.screens.DiscoverScreenState
import com.lanlaro.app.ui.screens.MediaItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.time.Instant
import java.util.UUID
import retrofit2.Response

/**
 * The signed-in user's chats, people, groups and channels: one instance, created by MainActivity and shared by
 * every route, so state one destination loads is visible to the next. Each flow starts empty.
 */
class ChatViewModel : ViewModel() {

    val uploadDelegate = UploadDelegate(viewModelScope)
    val joinByLinkDelegate = JoinByLinkDelegate(viewModelScope)

    /** Messages queued while offline; set up by the chat route. */
    private var offlineQueue: OfflineQueue? = null

    /** Whether the chat list is showing, and which chat is open (null for none). */
    private var isOnChatList = false
    private var activeChatId: String? = null

    /** One-off messages for the chat screen's snackbar, with an optional action. */
    private val statusMessages = MutableSharedFlow<Pair<String, (() -> Unit)?>>(extraBufferCapacity = 8)

    /** Routes the view model asks the chat screen to open. */
    private val navigationRequests = MutableSharedFlow<String>(extraBufferCapacity = 8)

    // ── Chat list, folders, statuses ──

    private val _chatListState = MutableStateFlow(ChatListState())
    val chatListState: StateFlow<ChatListState> = _chatListState.asStateFlow()

    private val _searchState = MutableStateFlow(SearchState())
    val searchState: StateFlow<SearchState> = _searchState.asStateFlow()

    private val _verifiedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val verifiedUserIds: StateFlow<Set<String>> = _verifiedUserIds.asStateFlow()

    private val _chatFolders = MutableStateFlow<List<ChatFolder>>(emptyList())
    val chatFolders: StateFlow<List<ChatFolder>> = _chatFolders.asStateFlow()

    private val _activeFolderId = MutableStateFlow<String?>(null)
    val activeFolderId: StateFlow<String?> = _activeFolderId.asStateFlow()

    private val _contactStatuses = MutableStateFlow<List<StatusUser>>(emptyList())
    val contactStatuses: StateFlow<List<StatusUser>> = _contactStatuses.asStateFlow()

    private val _myStatuses = MutableStateFlow<List<UserStatus>>(emptyList())
    val myStatuses: StateFlow<List<UserStatus>> = _myStatuses.asStateFlow()

    private val _statusLoading = MutableStateFlow(false)
    val statusLoading: StateFlow<Boolean> = _statusLoading.asStateFlow()

    /** Public channels suggested on the new-chat screen. */
    private val _popularChannels = MutableStateFlow<List<Chat>>(emptyList())
    val popularChannels: StateFlow<List<Chat>> = _popularChannels.asStateFlow()

    /** A chat to open as soon as the new-chat screen sees it. */
    private val _navigateToChatId = MutableStateFlow<String?>(null)
    val navigateToChatId: StateFlow<String?> = _navigateToChatId.asStateFlow()

    private val _openAccountSwitcherEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openAccountSwitcherEvent: Flow<Unit> = _openAccountSwitcherEvent.asSharedFlow()

    // ── People, settings, search ──

    private val _contactsScreenState = MutableStateFlow(ContactsScreenState())
    val contactsScreenState: StateFlow<ContactsScreenState> = _contactsScreenState.asStateFlow()

    private val _storageState = MutableStateFlow(StorageState())
    val storageState: StateFlow<StorageState> = _storageState.asStateFlow()

    private val _devicesState = MutableStateFlow(DevicesState())
    val devicesState: StateFlow<DevicesState> = _devicesState.asStateFlow()

    private val _blockedUserCount = MutableStateFlow(0)
    val blockedUserCount: StateFlow<Int> = _blockedUserCount.asStateFlow()

    /**
     * Keys of the privacy settings the server has just changed. The last set is replayed, so a privacy screen whose
     * load answered before it started listening still reads those keys back from the prefs.
     */
    private val _settingsSyncEvent = MutableSharedFlow<Set<String>>(replay = 1)
    val settingsSyncEvent: Flow<Set<String>> = _settingsSyncEvent.asSharedFlow()

    private val _scheduledMessagesState = MutableStateFlow(ScheduledMessagesState())
    val scheduledMessagesState: StateFlow<ScheduledMessagesState> = _scheduledMessagesState.asStateFlow()

    private val _userProfileState = MutableStateFlow(UserProfileState())
    val userProfileState: StateFlow<UserProfileState> = _userProfileState.asStateFlow()

    private val _advancedSearchState = MutableStateFlow(AdvancedSearchState())
    val advancedSearchState: StateFlow<AdvancedSearchState> = _advancedSearchState.asStateFlow()

    private val _verificationState = MutableStateFlow(VerificationState())
    val verificationState: StateFlow<VerificationState> = _verificationState.asStateFlow()

    private val _savedMessagesState = MutableStateFlow(SavedMessagesState())
    val savedMessagesState: StateFlow<SavedMessagesState> = _savedMessagesState.asStateFlow()

    // ── Channels, groups, topics ──

    private val _channelState = MutableStateFlow(ChannelState())
    val channelState: StateFlow<ChannelState> = _channelState.asStateFlow()

    private val _groupInfoState = MutableStateFlow(GroupInfoState())
    val groupInfoState: StateFlow<GroupInfoState> = _groupInfoState.asStateFlow()

    private val _exportState = MutableStateFlow<ExportState>(ExportState.Idle)
    val exportState: StateFlow<ExportState> = _exportState.asStateFlow()

    private val _topicsState = MutableStateFlow(TopicsState())
    val topicsState: StateFlow<TopicsState> = _topicsState.asStateFlow()

    private val _selectedTopicId = MutableStateFlow<String?>(null)
    val selectedTopicId: StateFlow<String?> = _selectedTopicId.asStateFlow()

    private val _discoverState = MutableStateFlow(DiscoverScreenState())
    val discoverState: StateFlow<DiscoverScreenState> = _discoverState.asStateFlow()

    private val _createGroupState = MutableStateFlow(CreateGroupState())
    val createGroupState: StateFlow<CreateGroupState> = _createGroupState.asStateFlow()

    private val _createChannelState = MutableStateFlow(CreateChannelState())
    val createChannelState: StateFlow<CreateChannelState> = _createChannelState.asStateFlow()

    // ── The open chat ──

    private val _chatDetailState = MutableStateFlow(ChatDetailState())
    val chatDetailState: StateFlow<ChatDetailState> = _chatDetailState.asStateFlow()

    private val _voiceRecordingState = MutableStateFlow(VoiceRecordingState())
    val voiceRecordingState: StateFlow<VoiceRecordingState> = _voiceRecordingState.asStateFlow()

    /** userId -> user, for senders whose profile has been fetched. */
    private val _userInfoCache = MutableStateFlow<Map<String, User>>(emptyMap())
    val userInfoCache: StateFlow<Map<String, User>> = _userInfoCache.asStateFlow()

    private val _pinnedMessagesState = MutableStateFlow(PinnedMessagesState())
    val pinnedMessagesState: StateFlow<PinnedMessagesState> = _pinnedMessagesState.asStateFlow()

    /** The saved draft of the open chat. */
    private val _draftText = MutableStateFlow("")
    val draftText: StateFlow<String> = _draftText.asStateFlow()

    /** messageId -> reactions. */
    private val _messageReactions = MutableStateFlow<Map<String, List<Reaction>>>(emptyMap())
    val messageReactions: StateFlow<Map<String, List<Reaction>>> = _messageReactions.asStateFlow()

    /** messageId -> delivery status newer than the loaded message ("sent", "delivered", "read", "failed"). */
    private val _messageStatusOverrides = MutableStateFlow<Map<String, String>>(emptyMap())
    val messageStatusOverrides: StateFlow<Map<String, String>> = _messageStatusOverrides.asStateFlow()

    private val _pollState = MutableStateFlow(PollState())
    val pollState: StateFlow<PollState> = _pollState.asStateFlow()

    private val _editingState = MutableStateFlow(EditingState())
    val editingState: StateFlow<EditingState> = _editingState.asStateFlow()

    private val _replyState = MutableStateFlow(ReplyState())
    val replyState: StateFlow<ReplyState> = _replyState.asStateFlow()

    private val _savedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val savedMessageIds: StateFlow<Set<String>> = _savedMessageIds.asStateFlow()

    private val _readReceiptsState = MutableStateFlow(ReadReceiptsState())
    val readReceiptsState: StateFlow<ReadReceiptsState> = _readReceiptsState.asStateFlow()

    private val _reactionDetailState = MutableStateFlow(ReactionDetailState())
    val reactionDetailState: StateFlow<ReactionDetailState> = _reactionDetailState.asStateFlow()

    private val _inChatSearchState = MutableStateFlow(InChatSearchState())
    val inChatSearchState: StateFlow<InChatSearchState> = _inChatSearchState.asStateFlow()

    /** messageId -> preview of the first link in it. */
    private val _linkPreviews = MutableStateFlow<Map<String, LinkPreview>>(emptyMap())
    val linkPreviews: StateFlow<Map<String, LinkPreview>> = _linkPreviews.asStateFlow()

    private val _multiSelectState = MutableStateFlow(MultiSelectState())
    val multiSelectState: StateFlow<MultiSelectState> = _multiSelectState.asStateFlow()

    /** Seconds until slow mode lets the user send again; 0 when they may send. */
    private val _slowModeCountdown = MutableStateFlow(0)
    val slowModeCountdown: StateFlow<Int> = _slowModeCountdown.asStateFlow()

    /** URLs of the GIFs found for the last query. */
    private val _gifResults = MutableStateFlow<List<String>>(emptyList())
    val gifResults: StateFlow<List<String>> = _gifResults.asStateFlow()

    private val _gifLoading = MutableStateFlow(false)
    val gifLoading: StateFlow<Boolean> = _gifLoading.asStateFlow()

    private val _stickerPacks = MutableStateFlow<List<StickerPack>>(emptyList())
    val stickerPacks: StateFlow<List<StickerPack>> = _stickerPacks.asStateFlow()

    private val _stickerPacksLoading = MutableStateFlow(false)
    val stickerPacksLoading: StateFlow<Boolean> = _stickerPacksLoading.asStateFlow()

    /** messageId (or local client id) -> upload progress 0..1. */
    private val _uploadProgress = MutableStateFlow<Map<String, Float>>(emptyMap())
    val uploadProgress: StateFlow<Map<String, Float>> = _uploadProgress.asStateFlow()

    /** messageId -> download progress 0..1. */
    private val _downloadProgress = MutableStateFlow<Map<String, Float>>(emptyMap())
    val downloadProgress: StateFlow<Map<String, Float>> = _downloadProgress.asStateFlow()

    private val _pausedDownloads = MutableStateFlow<Set<String>>(emptySet())
    val pausedDownloads: StateFlow<Set<String>> = _pausedDownloads.asStateFlow()

    private val _editHistoryState = MutableStateFlow(EditHistoryState())
    val editHistoryState: StateFlow<EditHistoryState> = _editHistoryState.asStateFlow()

    private val _commentsState = MutableStateFlow(CommentsState())
    val commentsState: StateFlow<CommentsState> = _commentsState.asStateFlow()

    /** The message whose thread is open, its replies and their paging. */
    private val _threadParent = MutableStateFlow<Message?>(null)
    val threadParent: StateFlow<Message?> = _threadParent.asStateFlow()

    private val _threadReplies = MutableStateFlow<List<Message>>(emptyList())
    val threadReplies: StateFlow<List<Message>> = _threadReplies.asStateFlow()

    private val _threadTotalCount = MutableStateFlow(0)
    val threadTotalCount: StateFlow<Int> = _threadTotalCount.asStateFlow()

    private val _threadHasMore = MutableStateFlow(false)
    val threadHasMore: StateFlow<Boolean> = _threadHasMore.asStateFlow()

    private val _threadLoading = MutableStateFlow(false)
    val threadLoading: StateFlow<Boolean> = _threadLoading.asStateFlow()

    private val _threadSending = MutableStateFlow(false)
    val threadSending: StateFlow<Boolean> = _threadSending.asStateFlow()

    /** shortcode -> custom emoji usable in message text. */
    private val _customEmojiCache = MutableStateFlow<Map<String, CustomEmoji>>(emptyMap())
    val customEmojiCache: StateFlow<Map<String, CustomEmoji>> = _customEmojiCache.asStateFlow()

    // ── Observers the chat route runs while it is shown ──

    /** Keeps [total] at the unread count summed over all chats. */
    suspend fun observeUnread(total: MutableState<Int>) {
        chatListState.collect { state -> total.value = state.chats.sumOf { it.unreadCount } }
    }

    /** Shows each status message, with its action, in [message] and [action]. */
    suspend fun observeStatusMessages(message: MutableState<String?>, action: MutableState<(() -> Unit)?>) {
        statusMessages.collect { (text, onAction) ->
            message.value = text
            action.value = onAction
        }
    }

    /** Opens the routes the view model asks for. */
    suspend fun observeNavigation(navController: NavController) {
        navigationRequests.collect { route -> navController.navigate(route) }
    }

    fun initOfflineQueue(context: Context) {
        if (offlineQueue == null) offlineQueue = OfflineQueue(context)
    }

    /** Where the user is: notifications for the open chat, or any while on the chat list, are not shown. */
    fun setContext(isOnChatList: Boolean, chatId: String?) {
        this.isOnChatList = isOnChatList
        activeChatId = chatId
        if (isOnChatList) {
            loadChats()
            // Statuses ring the chats of contacts who have some up
            loadStatuses()
        }
    }

    // ── Chat list ──

    private var searchJob: Job? = null

    /** Runs [request] on the server and hands the reply to [onDone]; a failure shows on the chat list. */
    private fun <T> listCall(request: suspend ChatApi.() -> Response<ApiResponse<T>>, onDone: (T) -> Unit) {
        viewModelScope.launch {
            when (val result = ChatListRepository.call(request)) {
                is ApiResult.Success -> onDone(result.data)
                is ApiResult.Error -> _chatListState.update { it.copy(error = result.message) }
            }
        }
    }

    /** The chat list's fetches and changes, and the folders': a late answer can't undo a newer one. */
    private val chatsOrder = AnswerOrder()
    private val foldersOrder = AnswerOrder()

    /** The user's chats (the server orders them: pinned first, then by last activity) and folders. */
    fun loadChats() {
        _chatListState.update { it.copy(isLoading = !it.initialLoadComplete, isRefreshing = it.initialLoadComplete) }
        val turn = chatsOrder.ask()
        viewModelScope.launch {
            val result = ChatListRepository.call { getChats() }
            val newer = result is ApiResult.Success && chatsOrder.isNewest(turn)
            _chatListState.update {
                when (result) {
                    is ApiResult.Success -> if (newer) it.copy(chats = result.data.chats, error = null) else it
                    is ApiResult.Error -> it.copy(error = result.message)
                }.copy(isLoading = false, isRefreshing = false, initialLoadComplete = true)
            }
        }
        val folderTurn = foldersOrder.ask()
        listCall({ getFolders() }) { data -> if (foldersOrder.isNewest(folderTurn)) _chatFolders.value = data.folders }
    }
    private var listPollJob: Job? = null
    /** There is no live connection here: while the app runs the chat list is fetched every [POLL_MS], as the open chat is. */
    fun ensureSocketConnected() {
        if (listPollJob?.isActive == true) return
        listPollJob = viewModelScope.launch {
            while (true) {
                val turn = chatsOrder.ask()
                if (ApiClient.token != null) (ChatListRepository.call { getChats() } as? ApiResult.Success)?.takeIf { chatsOrder.isNewest(turn) }?.let { result ->
                    _chatListState.update { it.copy(chats = result.data.chats) }
                }
                delay(POLL_MS)
            }
        }
    }
    fun markChatAsRead(chatId: String) {
        // A chat the user hasn't joined has nothing to mark
        if (_chatListState.value.chats.none { it.id == chatId }) return
        _chatListState.value.chats.firstOrNull { it.id == chatId }?.let { unreadWhenOpened[chatId] = it.unreadCount }
        listCall({ markChatRead(chatId) }, ::replaceChat)
    }
    /** A public group found by search that the user hasn't joined is joined as it opens. */
    fun checkAndJoinRecentIssue(chat: Chat) {
        if (chat.type != "group" || chat.myRole != null) return
        // The open chat then shows the user as a member, or their request as pending where admins approve
        listCall({ joinChat(chat.id) }) { loadChats(); if (activeChatId == chat.id) refresh(chat.id) }
    }
    fun pinChat(chat: Chat) = changeChatSettings(chat, ChatSettingsRequest(pinned = true))
    fun unpinChat(chat: Chat) = changeChatSettings(chat, ChatSettingsRequest(pinned = false))
    /** Archives the chat, or brings an archived one back. */
    fun archiveChat(chat: Chat) = changeChatSettings(chat, ChatSettingsRequest(archived = !chat.isArchived))
    /** Unmutes a muted chat, else mutes it until unmuted. */
    fun toggleMute(chat: Chat) = changeChatSettings(chat, ChatSettingsRequest(muted = !chat.isMuted))
    fun toggleMute(chatId: String) =
        toggleMute(_chatListState.value.chats.firstOrNull { it.id == chatId } ?: _chatDetailState.value.chat?.takeIf { it.id == chatId } ?: Chat(id = chatId))
    /** Mutes the chat for [seconds]; 0 mutes it until unmuted. */
    fun muteChat(chat: Chat, seconds: Int) = changeChatSettings(chat, ChatSettingsRequest(muted = true, muteSeconds = seconds.toLong()))
    fun toggleFavorite(chat: Chat) = changeChatSettings(chat, ChatSettingsRequest(favorite = !chat.isFavorite))
    /** Deletes a chat the user has confirmed deleting in the list. */
    fun deleteChatRequest(chat: Chat) = deleteChat(chat.id)
    fun subscribeToChannel(channel: Chat) = listCall({ joinChat(channel.id) }) {
        dismissChannelBottomSheet()
        loadChats()
    }
    fun showChannelBottomSheet(chat: Chat) = _searchState.update { it.copy(channelSheet = chat) }
    fun dismissChannelBottomSheet() = _searchState.update { it.copy(channelSheet = null) }
    /** Searches the server a moment after the user stops typing; a blank query clears the results. */
    fun onSearchQueryChanged(query: String) {
        searchJob?.cancel()
        _searchState.update { SearchState(query = query, selectedTab = it.selectedTab, channelSheet = it.channelSheet) }
        if (query.isBlank()) return
        searchJob = viewModelScope.launch {
            delay(300)
            _searchState.update { it.copy(isSearching = true) }
            val result = ChatListRepository.call { search(query.trim()) }
            _searchState.update {
                when (result) {
                    is ApiResult.Success -> with(result.data) {
                        it.copy(chats = chats, groups = groups, channels = channels, users = users, messages = messages)
                    }
                    is ApiResult.Error -> it.copy(error = result.message)
                }.copy(isSearching = false)
            }
        }
    }
    fun onSearchTabSelected(tab: SearchFilter) = _searchState.update { it.copy(selectedTab = tab) }
    fun clearSearchRequest() {
        searchJob?.cancel()
        _searchState.value = SearchState()
    }
    fun setActiveFolderId(folderId: String?) {
        _activeFolderId.value = folderId
    }
    fun createFolder(name: String, color: Int, emoji: String, chatIds: List<String>) =
        listCall({ createFolder(FolderRequest(name, color, emoji, chatIds)) }) { folder -> foldersOrder.changed(); _chatFolders.update { it + folder } }
    fun editFolder(folderId: String, name: String, color: Int, emoji: String, chatIds: List<String>) =
        listCall({ updateFolder(folderId, FolderRequest(name, color, emoji, chatIds)) }) { folder ->
            foldersOrder.changed()
            _chatFolders.update { list -> list.map { if (it.id == folder.id) folder else it } }
        }
    fun deleteFolder(folderId: String) = listCall({ deleteFolder(folderId) }) {
        foldersOrder.changed()
        _chatFolders.update { list -> list.filterNot { it.id == folderId } }
        if (_activeFolderId.value == folderId) _activeFolderId.value = null
    }
    fun saveDraftOnChatClose(chatId: String, text: String) =
        listCall({ updateChatSettings(chatId, ChatSettingsRequest(draft = text)) }, ::replaceChat)
    /** Inline reply from the chat list, sent without opening the chat. */
    fun sendMessageViaRepository(chatId: String, text: String) {
        if (text.isBlank()) return
        listCall({ sendText(chatId, SendTextRequest(text.trim())) }) { loadChats() }
    }

    // A changed setting can move the chat (pinned first), so the list is reloaded in the server's order
    private fun changeChatSettings(chat: Chat, request: ChatSettingsRequest) =
        listCall({ updateChatSettings(chat.id, request) }) { loadChats() }
    private fun replaceChat(chat: Chat) = _chatListState.update { s -> s.copy(chats = s.chats.map { if (it.id == chat.id) chat else it }) }
    // A removal also drops the list fetches asked before it, whose answers would bring the row back
    private fun removeChat(chatId: String) = _chatListState.update { s -> s.copy(chats = s.chats.filterNot { it.id == chatId }) }.also { chatsOrder.changed() }

    // ── New chat ──

    /** The running contact or user search; a newer one replaces it. */
    private var peopleJob: Job? = null

    /** Users whose profile a screen asked to open; the new-chat destination opens it. */
    private val _profileRequests = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val profileRequests: Flow<String> = _profileRequests.asSharedFlow()

    /** The user's contacts, for the new-chat and contacts screens. */
    fun loadContacts() {
        _contactsScreenState.update { it.copy(isLoading = true, error = null) }
        loadPeople {
            try {
                chatRequest { getContacts() }?.contacts.orEmpty().also { _contactsScreenState.value = ContactsScreenState(it) }
            } catch (e: RequestFailure) {
                _contactsScreenState.value = ContactsScreenState(error = e.message)
                throw e
            }
        }
    }

    /** Narrows the new-chat list to the contacts whose name or username contains [query]; blank shows all. */
    fun onCreateGroupSearchQueryChanged(query: String) =
        loadPeople { chatRequest { getContacts(query.trim().ifBlank { null }) }?.contacts.orEmpty() }

    /** Looks everyone up by username or name; the new-chat list then shows who was found (contacts first). */
    fun searchUserByUsername(query: String) = loadPeople { chatRequest { searchUsers(query.trim()) }?.users.orEmpty() }

    /** Shows [fetch]'s people in the new-chat list; a failed search shows nobody. */
    private fun loadPeople(fetch: suspend () -> List<ContactInfo>) {
        peopleJob?.cancel()
        _createGroupState.update { it.copy(isLoadingContacts = true) }
        peopleJob = viewModelScope.launch {
            val people = try { fetch() } catch (e: RequestFailure) { emptyList() }
            _createGroupState.update { it.copy(contacts = people, isLoadingContacts = false) }
        }
    }

    /** Public channels to suggest, the most subscribed first. */
    fun loadPopularChannels() {
        viewModelScope.launch {
            try {
                _popularChannels.value = chatRequest { getPopularChannels() }?.channels.orEmpty()
            } catch (_: RequestFailure) {
                // The suggestions stay as they were
            }
        }
    }

    fun showProfileForContact(userId: String) {
        _profileRequests.tryEmit(userId)
    }

    /** Opens the direct chat with [userId], which the server creates the first time; the new-chat screen then shows it. */
    fun createChatWithUser(userId: String) {
        viewModelScope.launch {
            try {
                chatRequest { directChat(DirectChatRequest(userId)) }?.let { _navigateToChatId.value = it.id }
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }
    fun openDirectChat(userId: String) = createChatWithUser(userId)
    fun clearNavigateToChat() {
        _navigateToChatId.value = null
    }
    /** A user, group or channel by its @username; null when nothing has that name. */
    suspend fun resolveUsername(username: String): ResolveResult? =
        try {
            chatRequest { resolve(username.trim().removePrefix("@")) }
        } catch (_: RequestFailure) {
            null
        }

    private fun showError(failure: RequestFailure) = toast(failure.message)
    private fun toast(text: String?) {
        MarsApplication.appContext?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
    }

    // ── Statuses ──

    /** The statuses' loads and changes: a load asked before a post, view or deletion can't undo it. */
    private val statusOrder = AnswerOrder()

    fun loadStatuses() {
        _statusLoading.value = true
        val turn = statusOrder.ask()
        viewModelScope.launch {
            try {
                val data = chatRequest { getStatuses() }
                if (statusOrder.isNewest(turn)) {
                    _myStatuses.value = data?.myStatuses.orEmpty()
                    _contactStatuses.value = data?.contacts.orEmpty()
                }
            } catch (_: RequestFailure) {
                // The lists stay as they were
            }
            _statusLoading.value = false
        }
    }

    fun markStatusViewed(statusId: String) = statusChange({ viewStatus(statusId) }) {
        _contactStatuses.update { users ->
            users.map { user -> user.copy(statuses = user.statuses.map { if (it.id == statusId) it.copy(viewed = true) else it }) }
        }
    }

    fun deleteStatus(statusId: String) = statusChange({ removeStatus(statusId) }) {
        _myStatuses.update { mine -> mine.filterNot { it.id == statusId } }
    }

    /** Posts a text status; it lasts 24 hours. */
    fun createStatus(text: String) {
        viewModelScope.launch {
            try {
                chatRequest { postStatus(StatusRequest(text.trim())) }?.let { status ->
                    statusOrder.changed()
                    // A reload may have brought it already
                    _myStatuses.update { mine -> if (mine.any { it.id == status.id }) mine else mine + status }
                }
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }

    /** Runs [request], then [onDone]; when the server refuses (the status has expired, say) the lists are reloaded. */
    private fun <T> statusChange(request: suspend ChatApi.() -> Response<ApiResponse<T>>, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                chatRequest(request)
                statusOrder.changed()
                onDone()
            } catch (_: RequestFailure) {
                loadStatuses()
            }
        }
    }

    // ── The open chat ──

    /** The open chat's slow mode in seconds; 0 is off. */
    private var slowModeSeconds = 0
    private var pollJob: Job? = null
    private var draftJob: Job? = null
    private var slowModeJob: Job? = null
    private var inChatSearchJob: Job? = null
    private var isTyping = false
    private var typingSentAt = 0L
    /** A message to jump to once the chat's first page is in. */
    private var jumpTarget: String? = null
    /** messageId -> the AES envelope it came as, so it can be shown again once a code is entered. */
    private val envelopes = mutableMapOf<String, String>()

    private fun Message.isPending() = status == "sending" || status == "failed"

    private fun showStatus(failure: RequestFailure) {
        statusMessages.tryEmit(failure.message.orEmpty() to null)
    }

    /** Runs [request] on the server and hands the reply to [onDone]; a failure shows in the chat screen's snackbar. */
    private fun <T> chatCall(request: suspend ChatApi.() -> Response<ApiResponse<T>>, onDone: (T?) -> Unit) {
        viewModelScope.launch {
            try {
                onDone(chatRequest(request))
            } catch (e: RequestFailure) {
                showStatus(e)
            }
        }
    }

    /** The code saved for a direct chat's AES mode; null for other chats or when none is saved. */
    private fun aesCode(chatId: String, type: String?): String? =
        if (type == "direct") DmAesMode.codeFor(MarsApplication.appContext, chatId) else null

    /** [message] as the list shows it: AES envelopes decrypted (see EncryptionRepository), reply quotes too. */
    private fun shown(message: Message): Message {
        val replyTo = message.replyTo?.let { it.copy(content = EncryptionRepository.previewFor(it.messageId, it.content)) }
        if (!DmAesMode.isAesEnvelope(message.content)) return message.copy(replyTo = replyTo)
        envelopes[message.id] = message.content
        return message.copy(content = EncryptionRepository.decryptIfNeeded(message).text(), replyTo = replyTo)
    }

    /** What each chat had unread when the list marked it read on opening, for the unread divider. */
    private val unreadWhenOpened = mutableMapOf<String, Int>()
    fun loadChat(chatId: String) {
        activeChatId = chatId
        isOnChatList = false
        jumpTarget = null
        _selectedTopicId.value = topicByChat[chatId]
        slowModeSeconds = 0
        slowModeJob?.cancel()
        _slowModeCountdown.value = 0
        val known = _chatListState.value.chats.firstOrNull { it.id == chatId }
        // Messages queued while offline show as failed until retried or cancelled
        val queued = offlineQueue?.pendingFor(chatId).orEmpty().map {
            Message(
                id = it.localClientId, chatId = chatId, senderId = ApiClient.userId.orEmpty(), type = it.type, content = it.content,
                createdAt = Instant.ofEpochMilli(it.createdAt).toString(), status = "failed", isMine = true,
                localClientId = it.localClientId
            )
        }.map(::shown)
        _chatDetailState.value = ChatDetailState(chat = known, messages = queued, isLoading = true)
        _draftText.value = known?.draft.orEmpty()
        _pinnedMessagesState.value = PinnedMessagesState()
        _messageReactions.value = emptyMap()
        _messageStatusOverrides.value = queued.associate { it.id to "failed" }
        _savedMessageIds.value = emptySet()
        _linkPreviews.value = emptyMap()
        _editingState.value = EditingState()
        _replyState.value = ReplyState()
        _multiSelectState.value = MultiSelectState()
        _inChatSearchState.value = InChatSearchState()
        viewModelScope.launch {
            try {
                val detail = chatRequest { getChatDetail(chatId) }
                if (detail != null && activeChatId == chatId) {
                    // Opening from the list marks the chat read at once; the unread divider still shows what was unread
                    val unread = maxOf(detail.chat.unreadCount, known?.unreadCount ?: 0, unreadWhenOpened.remove(chatId) ?: 0)
                    applyDetail(detail.copy(chat = detail.chat.copy(unreadCount = unread)))
                    _draftText.value = detail.chat.draft
                    mergePage(chatId, replace = true) { getMessages(chatId) }
                }
            } catch (e: RequestFailure) {
                _chatDetailState.update { it.copy(error = e.message) }
            }
            _chatDetailState.update { it.copy(isLoading = false) }
            jumpTarget?.let { jumpToMessage(it) }
        }
        startPolling(chatId)
    }

    private fun applyDetail(detail: ChatDetailData) {
        val chat = detail.chat
        val admin = chat.myRole == "owner" || chat.myRole == "admin"
        // A group member may do what the group's permissions allow
        fun allowed(key: String) = admin || detail.permissions?.get(key) != false
        slowModeSeconds = detail.slowModeSeconds
        _chatDetailState.update {
            it.copy(
                chat = chat, groupMembers = chat.members, adminTitleMap = detail.adminTitles, error = null,
                // A channel is written by its owner and admins; other chats by their members
                canSendMessages = if (chat.type == "channel") admin else chat.myRole != null && allowed("send_messages"),
                canSendMedia = allowed("send_media"), canPinMessages = allowed("pin_messages"),
                canPostAsGroup = chat.type == "group" && admin,
                isPostingAsGroup = it.isPostingAsGroup && chat.type == "group" && admin,
                dmAesEnabled = aesCode(chat.id, chat.type) != null,
                firstUnreadMessageId = detail.firstUnreadId, joinRequestPending = chat.joinRequestPending
            )
        }
        // Senders' names, avatars, plans and online state, as the chat's members list gives them
        _userInfoCache.update { cache ->
            cache + chat.members.associate { m -> m.userId to User(m.userId, m.username, m.displayName, avatarUrl = m.avatarUrl, isOnline = m.isOnline, subscriptionTier = m.subscriptionTier) }
        }
        _pinnedMessagesState.value = PinnedMessagesState(detail.pins.map(::shown))
        _savedMessageIds.value = detail.savedIds.toSet()
        _inChatSearchState.update { it.copy(members = chat.members) }
        if (chat.type == "channel") {
            _channelState.update {
                it.copy(details = ChannelDetails(chat.id, chat.name.orEmpty(), chat.description.orEmpty(), chat.avatarUrl, chat.subscriberCount, chat.myRole, chat.username))
            }
        }
    }

    /**
     * Puts the newest page of the chat in the list. [replace] drops what was loaded before; otherwise messages older
     * than the page stay and everything from its first message on is replaced, so edits, recalls and new messages show.
     * Messages still being sent stay at the end.
     */
    private fun mergeLatest(page: MessagesPage, replace: Boolean) {
        val incoming = page.messages.filterNot(::takenBack).map(::shown)
        _chatDetailState.update { s ->
            val pending = s.messages.filter { p -> p.isPending() && incoming.none { it.localClientId == p.localClientId } }
            val start = incoming.firstOrNull()?.let { first -> s.messages.indexOfFirst { it.id == first.id } } ?: -1
            val older = if (!replace && start > 0) s.messages.subList(0, start).filterNot { it.isPending() } else emptyList()
            s.copy(messages = older + incoming + pending, hasMore = if (older.isEmpty()) page.hasMore else s.hasMore, typingUser = page.typing.firstOrNull())
        }
        showExtras(incoming, page)
    }

    /** Reactions, delivery statuses and link previews of freshly loaded messages. */
    private fun showExtras(messages: List<Message>, page: MessagesPage) {
        val ids = messages.map { it.id }.toSet()
        _messageReactions.update { it - ids + page.reactions }
        _messageStatusOverrides.update { statuses -> statuses + messages.filter { it.isMine && it.status.isNotEmpty() }.associate { it.id to it.status } }
        loadLinkPreviews(messages)
        autoDownloadFiles(messages)
    }

    /** Files that others send load by themselves where Data and storage's file rule for the current network allows. */
    private fun autoDownloadFiles(messages: List<Message>) {
        val context = MarsApplication.appContext ?: return
        val files = messages.filter { !it.isMine && it.type == "file" && it.fileAttachment != null }
        if (files.isNotEmpty() && autoDownloads(context, "files")) files.forEach { downloads.prefetch(context, it) }
    }

    private fun loadLinkPreviews(messages: List<Message>) {
        messages.filter { it.id !in _linkPreviews.value }.forEach { message ->
            val url = URL_REGEX.find(message.content)?.value ?: return@forEach
            viewModelScope.launch {
                try {
                    chatRequest { getLinkPreview(url) }?.let { preview -> _linkPreviews.update { it + (message.id to preview) } }
                } catch (_: RequestFailure) {
                    // No preview for this link
                }
            }
        }
    }

    /** The open chat's pages and the changes answers make to its messages: a page asked before a newer one or a change can't undo it. */
    private val messagesOrder = AnswerOrder()

    /** Fetches a page of the open chat [chatId] and merges it ([mergeLatest]) unless something newer is shown already. */
    private suspend fun mergePage(chatId: String, replace: Boolean, request: suspend ChatApi.() -> Response<ApiResponse<MessagesPage>>) {
        val turn = messagesOrder.ask()
        chatRequest(request)?.let { if (activeChatId == chatId && messagesOrder.isNewest(turn)) mergeLatest(it, replace) }
    }

    /** Fetches the newest messages and who is typing every [POLL_MS] while the chat is open. */
    private fun startPolling(chatId: String) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                delay(POLL_MS)
                try {
                    mergePage(chatId, replace = false) { getMessages(chatId) }
                } catch (_: RequestFailure) {
                    // The next round tries again
                }
            }
        }
    }

    /** Brings the open chat's details up to date with [chat] as the chat list knows it. */
    fun syncChat(chat: Chat?, chatId: String) {
        activeChatId = chatId
        isOnChatList = false
        val known = _chatListState.value.chats.firstOrNull { it.id == chatId } ?: return
        _chatDetailState.update { s ->
            val current = s.chat ?: chat
            // The list marks the chat read as it opens: the count the unread divider is drawn from is not lowered here
            s.copy(chat = current?.copy(isMuted = known.isMuted, isPinned = known.isPinned, unreadCount = maxOf(current.unreadCount, known.unreadCount)) ?: known)
        }
    }
    fun onChatLifecycleEvent(chatId: String, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (activeChatId == chatId && pollJob?.isActive != true) startPolling(chatId)
            Lifecycle.Event.ON_PAUSE -> {
                pollJob?.cancel()
                pollJob = null
                onTypingChanged(false)
            }
            else -> Unit
        }
    }
    fun refresh(chatId: String) {
        viewModelScope.launch {
            try {
                chatRequest { getChatDetail(chatId) }?.let { if (activeChatId == chatId) applyDetail(it) }
                mergePage(chatId, replace = false) { getMessages(chatId) }
            } catch (e: RequestFailure) {
                showStatus(e)
            }
        }
    }
    fun leaveChatScreen() {
        onTypingChanged(false)
        pollJob?.cancel()
        pollJob = null
        activeChatId = null
    }
    fun loadOlderMessages() {
        val chatId = activeChatId ?: return
        val s = _chatDetailState.value
        if (!s.hasMore || s.isLoadingOlder) return
        val oldest = s.messages.firstOrNull { !it.isPending() }?.id ?: return
        _chatDetailState.update { it.copy(isLoadingOlder = true) }
        viewModelScope.launch {
            try {
                val page = chatRequest { getMessages(chatId, before = oldest) }
                if (page != null && activeChatId == chatId) {
                    val older = page.messages.map(::shown)
                    _chatDetailState.update { it.copy(messages = older + it.messages, hasMore = page.hasMore) }
                    showExtras(older, page)
                }
            } catch (e: RequestFailure) {
                showStatus(e)
            }
            _chatDetailState.update { it.copy(isLoadingOlder = false) }
        }
    }
    /** Makes sure the message is in the list, loading from a little before it to the newest when it isn't; the screen scrolls to it. */
    fun jumpToMessage(messageId: String) {
        val chatId = activeChatId ?: return
        val s = _chatDetailState.value
        if (s.messages.any { it.id == messageId }) return
        if (s.isLoading) {
            // The first page is on its way; loadChat comes back here once it is in
            jumpTarget = messageId
            return
        }
        jumpTarget = null
        viewModelScope.launch {
            try {
                chatRequest { getMessages(chatId, around = messageId) }?.let { if (activeChatId == chatId) mergeLatest(it, replace = true) }
            } catch (e: RequestFailure) {
                showStatus(e)
            }
        }
    }
    fun markAsRead(chatId: String): Unit = chatCall({ markChatRead(chatId) }) { chat ->
        chat?.let(::replaceChat)
        _chatDetailState.update { s -> s.copy(chat = s.chat?.copy(unreadCount = 0)) }
    }
    /**
     * Sends [text] (a reply when one is set, as the group when posting as it, AES-encrypted in a direct chat with a
     * saved code). It shows at once as "sending"; without a network it is queued offline and marked "failed". Sending
     * the text of a failed message again retries that message.
     */
    fun sendMessage(chatId: String, text: String, chat: Chat?) {
        val content = text.trim()
        if (content.isEmpty()) return
        draftJob?.cancel()
        val state = _chatDetailState.value
        val type = chat?.type ?: state.chat?.type
        val retried = state.messages.firstOrNull { it.status == "failed" && it.chatId == chatId && it.content == content && it.fileAttachment == null }
        val localId = retried?.localClientId ?: UUID.randomUUID().toString()
        offlineQueue?.remove(localId)
        val replyTo = _replyState.value.replyingTo
        cancelReply()
        val asGroup = state.isPostingAsGroup && state.canPostAsGroup
        val wire = aesCode(chatId, type)?.let { DmAesMode.encrypt(it, content) } ?: content
        val pending = Message(
            id = localId, chatId = chatId, senderId = ApiClient.userId.orEmpty(), content = content,
            createdAt = Instant.now().toString(), status = "sending", isMine = true, postedAsGroup = asGroup, localClientId = localId,
            replyTo = replyTo?.let { ReplyToInfo(it.id, it.senderName, it.content) }
        )
        _chatDetailState.update { s -> s.copy(messages = s.messages.filterNot { it.localClientId == localId } + pending, isSending = true) }
        _messageStatusOverrides.update { it + (localId to "sending") }
        viewModelScope.launch {
            try {
                val sent = chatRequest { sendMessage(chatId, SendMessageRequest(wire, replyTo?.id, localId, asGroup, topicId = topicByChat[chatId])) }
                if (sent != null && !takenBack(sent)) {
                    val shownSent = shown(sent)
                    messagesOrder.changed()
                    _chatDetailState.update { s -> s.copy(messages = s.messages.map { if (it.localClientId == localId && it.isPending()) shownSent else it }) }
                    _messageStatusOverrides.update { it - localId + (sent.id to sent.status.ifEmpty { "sent" }) }
                    MarsApplication.appContext?.let(::playSendSound)
                    loadLinkPreviews(listOf(shownSent))
                    startSlowModeCountdown()
                }
            } catch (e: RequestFailure) {
                if (e.code == "NETWORK") {
                    offlineQueue?.enqueue(PendingMessage(chatId, wire, "text", replyTo?.id, localId))
                    _chatDetailState.update { s -> s.copy(messages = s.messages.map { if (it.localClientId == localId) it.copy(status = "failed") else it }) }
                    _messageStatusOverrides.update { it + (localId to "failed") }
                } else {
                    // The server refused it (slow mode, no rights...): it is not kept
                    _chatDetailState.update { s -> s.copy(messages = s.messages.filterNot { it.localClientId == localId }) }
                    _messageStatusOverrides.update { it - localId }
                    showStatus(e)
                }
            }
            _chatDetailState.update { it.copy(isSending = false) }
        }
    }

    /** After a send in a slow-mode group, counts down the seconds until a member may send again. */
    private fun startSlowModeCountdown() {
        val chat = _chatDetailState.value.chat ?: return
        if (slowModeSeconds <= 0 || chat.type != "group" || chat.myRole == "owner" || chat.myRole == "admin") return
        slowModeJob?.cancel()
        slowModeJob = viewModelScope.launch {
            for (left in slowModeSeconds downTo 1) {
                _slowModeCountdown.value = left
                delay(1000)
            }
            _slowModeCountdown.value = 0
        }
    }
    /** Tells the server whether the user is typing; while they keep typing it is said again before the notice runs out. */
    fun onTypingChanged(isTyping: Boolean) {
        val chatId = activeChatId ?: return
        val now = System.currentTimeMillis()
        if (this.isTyping == isTyping && (!isTyping || now - typingSentAt < TYPING_REPEAT_MS)) return
        this.isTyping = isTyping
        typingSentAt = now
        viewModelScope.launch {
            try {
                chatRequest { setTyping(chatId, TypingRequest(isTyping)) }
            } catch (_: RequestFailure) {
                // Others just won't see it
            }
        }
    }
    /** Saves the draft on the server a moment after the user stops typing. */
    fun updateDraft(chatId: String, text: String) {
        draftJob?.cancel()
        draftJob = viewModelScope.launch {
            delay(DRAFT_DELAY_MS)
            try {
                chatRequest { updateChatSettings(chatId, ChatSettingsRequest(draft = text)) }?.let(::replaceChat)
            } catch (_: RequestFailure) {
                // Kept in the field; saved with the next change
            }
        }
    }
    fun joinChat(chat: Chat) {
        _chatDetailState.update { it.copy(isJoining = true) }
        viewModelScope.launch {
            try {
                chatRequest { joinChat(chat.id) }
                chatRequest { getChatDetail(chat.id) }?.let { if (activeChatId == chat.id) applyDetail(it) }
                loadChats()
            } catch (e: RequestFailure) {
                showStatus(e)
            }
            _chatDetailState.update { it.copy(isJoining = false) }
        }
    }
    fun subscribeChannel(chatId: String) = joinChat(_chatDetailState.value.chat?.takeIf { it.id == chatId } ?: Chat(id = chatId))
    fun leaveChat(chatId: String) = listCall({ leaveChat(chatId) }) { removeChat(chatId) }
    fun deleteChat(chatId: String) = listCall({ deleteChat(chatId) }) { removeChat(chatId) }
    fun clearHistory(chatId: String) = listCall({ clearChatHistory(chatId) }) { chat ->
        replaceChat(chat)
        // The open chat empties at once; messages still being sent stay
        if (activeChatId == chatId) _chatDetailState.update { s -> s.copy(messages = s.messages.filter { it.isPending() }, hasMore = false) }
    }
    fun setMuted(chatId: String, muted: Boolean): Unit = chatCall({ updateChatSettings(chatId, ChatSettingsRequest(muted = muted)) }) { chat ->
        chat?.let(::replaceChat)
        _chatDetailState.update { s -> s.copy(chat = s.chat?.copy(isMuted = chat?.isMuted ?: muted)) }
    }
    /** New messages of the chat disappear [seconds] after they are sent; 0 keeps them. */
    fun setAutoDelete(chatId: String, seconds: Int): Unit = chatCall({ setAutoDelete(chatId, AutoDeleteRequest(seconds)) }) { chat ->
        _chatDetailState.update { s -> s.copy(chat = s.chat?.copy(autoDeleteSeconds = chat?.autoDeleteSeconds ?: seconds)) }
    }
    fun togglePostAsGroup() = _chatDetailState.update { it.copy(isPostingAsGroup = !it.isPostingAsGroup) }
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
    /** The userId of the member of [groupMembers] with this @username, else of any user with it. */
    suspend fun resolveUsername(username: String, groupMembers: List<ChatMember>): String? {
        val name = username.trim().removePrefix("@")
        return groupMembers.firstOrNull { it.username.equals(name, ignoreCase = true) }?.userId
            ?: resolveUsername(name)?.takeIf { it.type == "user" }?.userId
    }

    /** Forwards the message into [toChatId]; the server copies it, naming the original sender. */
    fun forwardMessage(fromChatId: String, messageId: String, toChatId: String): Unit =
        chatCall({ forwardMessage(messageId, ForwardRequest(toChatId)) }) {
            if (activeChatId == toChatId) refresh(toChatId)
        }

    /** Saves the code of a direct chat's AES mode (blank turns it off) and shows the messages again with it. */
    fun setDmAesCode(chatId: String, code: String) {
        MarsApplication.appContext?.let { DmAesMode.saveCode(it, chatId, code) }
        val again = { m: Message -> envelopes[m.id]?.let { shown(m.copy(content = it)) } ?: m }
        _chatDetailState.update { s ->
            if (s.chat?.id != chatId) s
            else s.copy(messages = s.messages.map(again), dmAesEnabled = aesCode(chatId, s.chat.type) != null)
        }
        _pinnedMessagesState.update { it.copy(pins = it.pins.map(again)) }
    }

    /** Drops messages from the open chat's list, pins and reactions. */
    private fun removeMessages(ids: Set<String>) {
        messagesOrder.changed()
        _chatDetailState.update { s -> s.copy(messages = s.messages.filterNot { it.id in ids }) }
        _pinnedMessagesState.update { s -> s.copy(pins = s.pins.filterNot { it.id in ids }) }
        _messageReactions.update { it - ids }
    }

    /** Local ids of sends the user cancelled while they were on their way. */
    private val cancelledSends: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** The server's ids of cancelled sends already deleted for everyone. */
    private val recalledSends: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Whether [message] is what the server made of a cancelled send; it is then deleted for everyone (once), and never shown. */
    private fun takenBack(message: Message): Boolean {
        if (message.localClientId?.let(cancelledSends::contains) != true) return false
        if (recalledSends.add(message.id)) recallMessage(message.id)
        return true
    }

    /** A message still being sent or failed, by its id or local client id. */
    private fun pendingMessage(id: String) =
        _chatDetailState.value.messages.firstOrNull { (it.id == id || it.localClientId == id) && it.isPending() }

    // Message actions
    fun pinMessage(chatId: String, messageId: String): Unit = chatCall({ pinMessage(messageId) }) { data ->
        _pinnedMessagesState.value = PinnedMessagesState(data?.pins.orEmpty().map(::shown))
    }
    fun unpinMessage(chatId: String, messageId: String): Unit = chatCall({ unpinMessage(messageId) }) { data ->
        _pinnedMessagesState.value = PinnedMessagesState(data?.pins.orEmpty().map(::shown))
    }
    /**
     * Deletes the message for this user only; a message not sent yet is cancelled: it leaves the offline queue, its
     * upload stops, and what the server may still make of it is taken back.
     */
    fun deleteMessage(chatId: String, messageId: String) {
        val pending = pendingMessage(messageId)
        if (pending != null) {
            pending.localClientId?.let {
                offlineQueue?.remove(it)
                if (pending.status != "failed") cancelledSends += it
                uploadDelegate.cancel(it, forget = true)
            }
            removeMessages(setOf(pending.id))
            _messageStatusOverrides.update { it - pending.id }
            return
        }
        chatCall({ hideMessage(messageId) }) { removeMessages(setOf(messageId)) }
    }
    /** Deletes the message for everyone (its sender, or a group's owner and admins; the server refuses others). */
    fun recallMessage(messageId: String): Unit = chatCall({ recallMessage(messageId) }) { removeMessages(setOf(messageId)) }
    /** Adds the user's [emoji] to the message, or takes it back. */
    fun react(messageId: String, emoji: String): Unit = chatCall({ react(messageId, ReactionRequest(emoji)) }) { data ->
        val reactions = data?.reactions.orEmpty()
        messagesOrder.changed()
        _messageReactions.update { if (reactions.isEmpty()) it - messageId else it + (messageId to reactions) }
    }
    fun toggleSaved(messageId: String) {
        val saved = messageId in _savedMessageIds.value
        chatCall({ if (saved) unsaveMessage(messageId) else saveMessage(messageId) }) {
            _savedMessageIds.update { if (saved) it - messageId else it + messageId }
        }
    }
    fun startEditing(message: Message) {
        _editingState.value = EditingState(messageId = message.id, originalContent = message.content, isEditing = true)
    }
    fun submitEdit(text: String) {
        val messageId = _editingState.value.messageId ?: return
        editMessage(messageId, text)
        cancelEditing()
    }
    /** Replaces the message's text on the server, which keeps the earlier one in its edit history. */
    fun editMessage(messageId: String, content: String) {
        val text = content.trim()
        if (text.isEmpty()) return
        val chat = _chatDetailState.value.chat
        val wire = chat?.let { aesCode(it.id, it.type) }?.let { DmAesMode.encrypt(it, text) } ?: text
        chatCall({ editMessage(messageId, SendTextRequest(wire)) }) { edited ->
            edited ?: return@chatCall
            val updated = shown(edited)
            _chatDetailState.update { s -> s.copy(messages = s.messages.map { if (it.id == messageId) updated else it }) }
            _pinnedMessagesState.update { s -> s.copy(pins = s.pins.map { if (it.id == messageId) updated else it }) }
        }
    }
    fun cancelEditing() {
        _editingState.value = EditingState()
    }
    fun setReplyingTo(message: Message) {
        _replyState.value = ReplyState(replyingTo = message)
    }
    fun cancelReply() {
        _replyState.value = ReplyState()
    }
    fun dismissEditHistory() {
        _editHistoryState.value = EditHistoryState()
    }
    /** Loads the message's earlier texts into the edit history dialog. */
    fun showEditHistory(messageId: String) {
        val chatId = activeChatId.orEmpty()
        _editHistoryState.value = EditHistoryState(isVisible = true, messageId = messageId, isLoading = true)
        viewModelScope.launch {
            val next = try {
                val edits = chatRequest { getEditHistory(messageId) }?.edits.orEmpty()
                EditHistoryState(isVisible = true, messageId = messageId, entries = edits.map { it.copy(content = EncryptionRepository.decryptIfNeeded(Message(chatId = chatId, content = it.content)).text()) })
            } catch (e: RequestFailure) {
                EditHistoryState(isVisible = true, messageId = messageId, error = e.message)
            }
            if (_editHistoryState.value.messageId == messageId) _editHistoryState.value = next
        }
    }

    // Polls
    fun loadPoll(messageId: String): Unit = pollCall(messageId) { getPoll(messageId) }
    /** The user's vote for [optionId]; a vote for another option moves it there. */
    fun vote(messageId: String, optionId: String): Unit = pollCall(messageId) { votePoll(messageId, VoteRequest(optionId)) }
    fun closePoll(messageId: String): Unit = pollCall(messageId) { closePoll(messageId) }
    fun createPoll(chatId: String, poll: Poll): Unit = startPoll(chatId, poll)

    // Read receipts and reaction details
    fun onShowReadReceipts(messageId: String) {
        _readReceiptsState.value = ReadReceiptsState(messageId = messageId, isLoading = true)
        viewModelScope.launch {
            val next = try {
                val readers = chatRequest { getReaders(messageId) }?.readers.orEmpty()
                ReadReceiptsState(messageId = messageId, readers = readers, readCount = readers.size)
            } catch (e: RequestFailure) {
                ReadReceiptsState(messageId = messageId, error = e.message)
            }
            if (_readReceiptsState.value.messageId == messageId) _readReceiptsState.value = next
        }
    }
    fun onDismissReadReceiptSheet() {
        _readReceiptsState.value = ReadReceiptsState()
    }
    fun onShowReactions(messageId: String) {
        _reactionDetailState.value = ReactionDetailState(messageId = messageId, isLoading = true)
        viewModelScope.launch {
            val next = try {
                val data = chatRequest { getReactionDetails(messageId) }
                ReactionDetailState(messageId, data?.reactions.orEmpty(), data?.users.orEmpty().associateBy { it.id })
            } catch (e: RequestFailure) {
                ReactionDetailState(messageId = messageId, error = e.message)
            }
            if (_reactionDetailState.value.messageId == messageId) _reactionDetailState.value = next
        }
    }
    fun dismissReactionDetails() {
        _reactionDetailState.value = ReactionDetailState()
    }

    // In-chat search; search and clearSearchFilters also serve the Search destination
    fun openInChatSearch() = _inChatSearchState.update { it.copy(isActive = true) }
    fun closeInChatSearch() {
        _inChatSearchState.value = InChatSearchState()
    }
    /** In the open chat's search: its messages matching [query] and the filters, newest first, jumping to the first. Else the Search destination's query. */
    fun search(query: String) {
        val s = _inChatSearchState.value
        if (!s.isActive) return searchEverywhere(query)
        val chatId = activeChatId ?: return
        inChatSearchJob?.cancel()
        if (query.isBlank() && s.filterDate == null && s.filterSenderId == null) {
            _inChatSearchState.update { it.copy(query = query, results = emptyList(), totalResults = 0, currentIndex = 0, isSearching = false) }
            return
        }
        _inChatSearchState.update { it.copy(query = query, isSearching = true) }
        inChatSearchJob = viewModelScope.launch {
            try {
                val found = chatRequest { searchChat(chatId, query.trim(), s.filterDate, s.filterSenderId) }?.messages.orEmpty().map(::shown)
                _inChatSearchState.update { it.copy(results = found, totalResults = found.size, currentIndex = 0, isSearching = false) }
                found.firstOrNull()?.let { jumpToMessage(it.id) }
            } catch (e: RequestFailure) {
                _inChatSearchState.update { it.copy(isSearching = false) }
                showStatus(e)
            }
        }
    }
    /** The Search destination: messages across the user's chats, narrowed to its chat filter when one is set. */
    private fun searchEverywhere(query: String) {
        _advancedSearchState.update { it.copy(query = query, results = emptyList(), error = null, isSearching = query.isNotBlank()) }
        if (query.isBlank()) return
        viewModelScope.launch {
            val result = ChatListRepository.call { search(query.trim()) }
            _advancedSearchState.update { st ->
                when (result) {
                    is ApiResult.Success -> st.copy(results = result.data.messages.filter {
                        (st.chatFilter == null || it.chatId == st.chatFilter) && (st.dateFilter == null || it.createdAt.startsWith(st.dateFilter))
                    })
                    is ApiResult.Error -> st.copy(error = result.message)
                }.copy(isSearching = false)
            }
        }
    }
    fun setSearchFilterDate(date: String?) {
        _inChatSearchState.update { it.copy(filterDate = date) }
        search(_inChatSearchState.value.query)
    }
    fun setSearchFilterSender(senderId: String?, name: String?) {
        _inChatSearchState.update { it.copy(filterSenderId = senderId, filterSenderName = name) }
        search(_inChatSearchState.value.query)
    }
    fun clearSearchFilters() {
        _advancedSearchState.update { it.copy(chatFilter = null, dateFilter = null) }
        if (!_inChatSearchState.value.isActive) return _advancedSearchState.value.query.takeIf { it.isNotBlank() }?.let(::searchEverywhere) ?: Unit
        _inChatSearchState.update { it.copy(filterDate = null, filterSenderId = null, filterSenderName = null) }
        search(_inChatSearchState.value.query)
    }
    fun goToSearchResult(index: Int) {
        val result = _inChatSearchState.value.results.getOrNull(index) ?: return
        _inChatSearchState.update { it.copy(currentIndex = index) }
        jumpToMessage(result.id)
    }

    // Multi-select
    fun startMultiSelect(messageId: String) {
        _multiSelectState.value = MultiSelectState(isActive = true, selectedIds = setOf(messageId))
    }
    fun toggleMessageSelection(messageId: String) = _multiSelectState.update {
        val ids = if (messageId in it.selectedIds) it.selectedIds - messageId else it.selectedIds + messageId
        // Deselecting the last message ends selection mode
        it.copy(selectedIds = ids, isActive = ids.isNotEmpty())
    }
    fun cancelMultiSelect() {
        _multiSelectState.value = MultiSelectState()
    }
    /** Deletes the selected messages for this user. */
    fun bulkDeleteSelected() {
        val ids = _multiSelectState.value.selectedIds
        if (ids.isEmpty()) return
        _multiSelectState.update { it.copy(isBulkDeleting = true) }
        viewModelScope.launch {
            val done = mutableSetOf<String>()
            for (id in ids) {
                val pending = pendingMessage(id)
                if (pending != null) {
                    pending.localClientId?.let { offlineQueue?.remove(it) }
                    done += pending.id
                    continue
                }
                try {
                    chatRequest { hideMessage(id) }
                    done += id
                } catch (e: RequestFailure) {
                    showStatus(e)
                }
            }
            removeMessages(done)
            cancelMultiSelect()
        }
    }
    /** Saves the selected messages to favourites. */
    fun saveSelected() {
        val ids = _multiSelectState.value.selectedIds - _savedMessageIds.value
        cancelMultiSelect()
        viewModelScope.launch {
            for (id in ids) {
                try {
                    chatRequest { saveMessage(id) }
                    _savedMessageIds.update { it + id }
                } catch (e: RequestFailure) {
                    showStatus(e)
                }
            }
        }
    }

    // Channel post comments
    fun openComments(chatId: String, messageId: String) {
        _commentsState.value = CommentsState(isOpen = true, chatId = chatId, messageId = messageId, isLoading = true)
        loadComments(messageId, before = null)
    }
    /** A page of the post's comments: the newest, or those before [before], put ahead of the loaded ones. */
    private fun loadComments(messageId: String, before: String?) {
        viewModelScope.launch {
            try {
                val data = chatRequest { getComments(messageId, before) }
                _commentsState.update {
                    if (it.messageId != messageId) it
                    else it.copy(
                        comments = data?.comments.orEmpty() + (if (before == null) emptyList() else it.comments),
                        totalCount = data?.total ?: 0, hasMore = data?.hasMore == true, isLoading = false, error = null
                    )
                }
            } catch (e: RequestFailure) {
                _commentsState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }
    fun postComment(text: String) {
        val messageId = _commentsState.value.messageId ?: return
        if (text.isBlank()) return
        _commentsState.update { it.copy(isSending = true) }
        viewModelScope.launch {
            try {
                chatRequest { postComment(messageId, SendTextRequest(text.trim())) }?.let { comment ->
                    _commentsState.update { it.copy(comments = it.comments + comment, totalCount = it.totalCount + 1, error = null) }
                }
            } catch (e: RequestFailure) {
                _commentsState.update { it.copy(error = e.message) }
            }
            _commentsState.update { it.copy(isSending = false) }
        }
    }
    fun deleteComment(commentId: String) {
        viewModelScope.launch {
            try {
                chatRequest { deleteComment(commentId) }
                _commentsState.update { s -> s.copy(comments = s.comments.filterNot { it.id == commentId }, totalCount = s.totalCount - 1) }
            } catch (e: RequestFailure) {
                _commentsState.update { it.copy(error = e.message) }
            }
        }
    }
    fun loadMoreComments() {
        val s = _commentsState.value
        val messageId = s.messageId ?: return
        if (!s.hasMore || s.isLoading) return
        _commentsState.update { it.copy(isLoading = true) }
        loadComments(messageId, s.comments.firstOrNull()?.id)
    }
    /** Adds the user's [emoji] to the comment, or takes it back; the sheet shows the comment's new counts. */
    fun reactToComment(chatId: String, commentId: String, emoji: String): Unit =
        chatCall({ reactToComment(commentId, ReactionRequest(emoji)) }) { data ->
            _commentsState.update { s -> s.copy(comments = s.comments.map { if (it.id == commentId) it.copy(reactions = data?.reactions.orEmpty()) else it }) }
        }
    fun closeComments() {
        _commentsState.value = CommentsState()
    }

    // Threads
    fun openThread(message: Message) {
        _threadParent.value = message
        _threadReplies.value = emptyList()
        _threadTotalCount.value = 0
        _threadHasMore.value = false
        loadThread(message.id, before = null)
    }
    /** A page of the thread: the newest replies, or those before [before], put ahead of the loaded ones. */
    private fun loadThread(messageId: String, before: String?) {
        _threadLoading.value = true
        viewModelScope.launch {
            try {
                val data = chatRequest { getThread(messageId, before) }
                if (_threadParent.value?.id == messageId && data != null) {
                    val replies = data.replies.map(::shown)
                    _threadReplies.update { if (before == null) replies else replies + it }
                    _threadTotalCount.value = data.total
                    _threadHasMore.value = data.hasMore
                }
            } catch (e: RequestFailure) {
                showStatus(e)
            }
            _threadLoading.value = false
        }
    }
    fun sendThreadReply(text: String) {
        val parent = _threadParent.value ?: return
        if (text.isBlank()) return
        _threadSending.value = true
        viewModelScope.launch {
            try {
                chatRequest { sendThreadReply(parent.id, SendTextRequest(text.trim())) }?.let { reply ->
                    if (_threadParent.value?.id == parent.id) {
                        _threadReplies.update { it + shown(reply) }
                        _threadTotalCount.update { it + 1 }
                    }
                }
            } catch (e: RequestFailure) {
                showStatus(e)
            }
            _threadSending.value = false
        }
    }
    fun loadMoreThread() {
        val parent = _threadParent.value ?: return
        if (!_threadHasMore.value || _threadLoading.value) return
        loadThread(parent.id, _threadReplies.value.firstOrNull()?.id)
    }
    fun closeThread() {
        _threadParent.value = null
        _threadReplies.value = emptyList()
        _threadTotalCount.value = 0
        _threadHasMore.value = false
    }

    // Chat export from the chat screen
    /** Hands a Ready export to [launcher] to pick the file, and reports progress and errors in the snackbar. */
    suspend fun export(
        launcher: ManagedActivityResultLauncher<String, Uri?>,
        context: Context,
        state: ExportState,
        message: MutableState<String?>,
        action: MutableState<(() -> Unit)?>
    ) = handleExportEffect(context, state, this, launcher, message, action)
    /** Writes a Ready export to the picked [uri]; null means the user cancelled. */
    fun exportResult(
        context: Context,
        uri: Uri?,
        state: ExportState,
        message: MutableState<String?>,
        action: MutableState<(() -> Unit)?>
    ) {
        if (uri != null && state is ExportState.Ready) {
            message.value = try {
                val out = context.contentResolver.openOutputStream(uri) ?: throw IOException(uri.toString())
                out.use { it.write(state.content.toByteArray()) }
                // The "Exporting" note goes once the file is written
                null
            } catch (e: Exception) {
                context.getString(R.string.export_chat_error, e.message)
            }
            action.value = null
        }
        resetExportState()
    }
    /** Builds the open chat's export, a JSON document of all its messages oldest first, and moves exportState to Ready. */
    fun exportChat(chatId: String) {
        _exportState.value = ExportState.Exporting
        viewModelScope.launch {
            _exportState.value = try {
                var page = chatRequest { getMessages(chatId) } ?: MessagesPage()
                var messages = page.messages
                while (page.hasMore && messages.isNotEmpty()) {
                    page = chatRequest { getMessages(chatId, before = messages.first().id) } ?: MessagesPage()
                    messages = page.messages + messages
                }
                val chat = _chatDetailState.value.chat?.takeIf { it.id == chatId }
                val name = chat?.name ?: chatId
                val document = mapOf(
                    "chat" to mapOf("id" to chatId, "name" to name, "type" to chat?.type),
                    "exported_at" to Instant.now().toString(),
                    "messages" to messages.map(::shown).map {
                        mapOf("id" to it.id, "sender_id" to it.senderId, "sender_name" to it.senderName, "type" to it.type,
                            "content" to it.content, "created_at" to it.createdAt)
                    }
                )
                ExportState.Ready(name, GsonBuilder().setPrettyPrinting().create().toJson(document))
            } catch (e: RequestFailure) {
                ExportState.Error(e.message)
            }
        }
    }
    fun resetExportState() {
        _exportState.value = ExportState.Idle
    }

    // ── Attachments and media ──

    fun startVoiceRecording(context: Context): Unit = startRecorder(context)
    fun stopVoiceRecording(chatId: String): Unit = stopRecorder(chatId)
    fun cancelVoiceRecording(): Unit = cancelRecorder()
    fun lockVoiceRecording(): Unit = run { if (voiceRecorder != null) voiceLocked = true }
    fun sendVoicePreview(chatId: String): Unit = sendRecordedVoice(chatId)
    fun discardVoicePreview(): Unit = discardRecordedVoice()
    fun dismissVoicePreview(): Unit = run { if (!_voiceRecordingState.value.isSending) discardVoicePreview() }
    fun sendImages(context: Context, chatId: String, uris: List<Uri>, caption: String): Unit = uploadDelegate.uploadAndSend(context, chatId, uris, caption, compress = true)
    fun sendFiles(context: Context, chatId: String, uris: List<Uri>, caption: String): Unit = uploadDelegate.uploadAndSend(context, chatId, uris, caption, compress = false)
    /** Sends a recorded video note; [durationSec] is the length the recorder measured, when it passes one. */
    fun sendVideoNote(context: Context, chatId: String, file: File, durationSec: Int? = null): Unit = sendRecordedVideoNote(chatId, file, durationSec)
    fun sendLocation(chatId: String, latitude: Double, longitude: Double): Unit =
        sendTyped(chatId, "location", """{"lat":$latitude,"lng":$longitude}""", ::showStatusText)
    fun startLiveLocation(chatId: String, latitude: Double, longitude: Double, durationSeconds: Int): Unit =
        shareLiveLocation(chatId, latitude, longitude, durationSeconds)
    fun sendPayment(chatId: String, amount: String, note: String, currency: String): Unit =
        sendTyped(chatId, "payment_request", JSONObject().put("amount", amount.trim()).put("note", note.trim()).put("currency", currency).toString(), ::showStatusText)
    /** Paying someone's request leaves a note of it in the chat. */
    fun onTransferConfirmed(chatId: String, amount: String, currency: String): Unit =
        sendMessage(chatId, MarsApplication.appContext?.getString(R.string.payment_transfer_sent, amount, currency) ?: "$amount $currency", null)
    /** Sends [contact] as a contact card; a failure is written to [error]. */
    fun sendContact(chatId: String, contact: ContactItem, error: MutableState<String?>): Unit =
        sendContact(chatId, contact) { error.value = it }
    /** Sends [contact] as a contact card; [onError] gets the message of a failure. */
    fun sendContact(chatId: String, contact: ContactItem, onError: (String?) -> Unit): Unit = sendTyped(
        chatId, "contact",
        JSONObject().put("name", contact.displayName).put("user_id", contact.userId).put("username", contact.username).toString(), onError
    )
    /** Server contacts matching [query], for the contact picker; empty for a blank query. */
    suspend fun searchContacts(query: MutableState<String>, results: MutableState<List<ContactItem>>): Unit =
        findContacts(query.value, results)
    fun openAttachment(context: Context, url: String): Unit = MediaDownloads.open(context, url)
    fun downloadFile(context: Context, message: Message): Unit = downloadOrOpen(context, message)
    /** Stops the upload of [message] only; it stays as failed for a retry. */
    fun cancelUpload(message: Message): Unit = uploadDelegate.cancel((message.localClientId ?: message.id).substringBefore('#'))
    fun onSearchGifs(query: String): Unit = searchGifsSoon(query)
    fun sendGif(chat: Chat, gifUrl: String): Unit = chatCall({ sendGif(chat.id, GifSendRequest(gifUrl, topicByChat[chat.id])) }) { it?.let(::showSentMessage) }
    fun onLoadStickerPacks(): Unit = loadInstalledStickerPacks()
    fun sendSticker(chat: Chat, stickerId: String): Unit = chatCall({ sendSticker(chat.id, StickerSendRequest(stickerId, topicByChat[chat.id])) }) { it?.let(::showSentMessage) }

    // ── People, groups and channels ──

    /** Runs [request] and hands its reply to [onDone]; a refusal shows as a toast. */
    private fun <T> peopleCall(request: suspend ChatApi.() -> Response<ApiResponse<T>>, onDone: (T?) -> Unit) {
        viewModelScope.launch {
            try {
                onDone(chatRequest(request))
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }

    fun addContact(userId: String) = peopleCall({ addContact(UserIdRequest(userId)) }) { contact ->
        contact?.let { c -> _contactsScreenState.update { s -> s.copy(contacts = s.contacts.filterNot { it.userId == c.userId } + c) } }
    }
    fun removeContact(userId: String) = peopleCall({ removeContact(userId) }) {
        _contactsScreenState.update { s -> s.copy(contacts = s.contacts.filterNot { it.userId == userId }) }
    }
    /** The profile, whether the user is blocked, a contact or verified, and the media of the direct chat with them. */
    fun loadUserProfile(userId: String) {
        _userProfileState.value = UserProfileState(isLoading = true)
        viewModelScope.launch {
            _userProfileState.value = try {
                val data = chatRequest { getUserProfile(userId) } ?: UserProfileData()
                _verifiedUserIds.update { if (data.isVerified) it + userId else it - userId }
                val user = data.user
                _contactsScreenState.update { s ->
                    val others = s.contacts.filterNot { it.userId == userId }
                    s.copy(contacts = if (data.isContact) others + ContactInfo(user.id, user.username, user.displayName, user.avatarUrl, user.isOnline) else others)
                }
                UserProfileState(user = user, media = data.media, mediaTotal = data.mediaTotal, isBlocked = data.isBlocked)
            } catch (e: RequestFailure) {
                UserProfileState(error = e.message, errorType = e.code)
            }
        }
    }
    /** Blocks the user, or unblocks them when [isBlocked]; the settings' blocked list is the same one. */
    fun toggleBlock(userId: String, isBlocked: Boolean) =
        peopleCall({ if (isBlocked) unblockUser(userId) else blockUser(UserIdRequest(userId)) }) {
            _userProfileState.update { if (it.user?.id == userId) it.copy(isBlocked = !isBlocked) else it }
        }
    /** Shares the link to the user's profile, as the profile's QR code holds it. */
    fun shareContact(userId: String, context: Context) {
        val user = _userProfileState.value.user?.takeIf { it.id == userId && it.username.isNotBlank() } ?: return
        shareQrCodeLink(context, user.username, profileLink(user.username))
    }

    // Search destination
    fun updateSearchQuery(query: String) = _advancedSearchState.update { it.copy(query = query) }
    fun onAdvancedSearchQueryChanged(query: String) = updateSearchQuery(query)
    /** Narrows the Search destination to one chat (null: everywhere) and searches again. */
    fun setSearchChatFilter(chatId: String?) {
        _advancedSearchState.update { it.copy(chatFilter = chatId) }
        _advancedSearchState.value.query.takeIf { it.isNotBlank() }?.let(::searchEverywhere)
    }
    /** Narrows the Search destination to one day ("yyyy-MM-dd"; null: any) and searches again. */
    fun setSearchDateFilter(date: String?) {
        _advancedSearchState.update { it.copy(dateFilter = date) }
        _advancedSearchState.value.query.takeIf { it.isNotBlank() }?.let(::searchEverywhere)
    }
    /** A result is being opened in its chat (the route passes the message on): the search is done with. */
    fun openSearchResult(chatId: String, messageId: String) = clearAdvancedSearch()
    fun clearAdvancedSearch() {
        _advancedSearchState.value = AdvancedSearchState()
    }

    // Channel info
    /** Runs [request] against the group API for the channel screen; a failure is toasted. */
    private fun <T> channelCall(request: suspend GroupApi.() -> Response<ApiResponse<T>>, onDone: (T?) -> Unit) {
        viewModelScope.launch {
            try {
                onDone(groupRequest(request))
            } catch (e: RequestFailure) {
                _channelState.update { it.copy(error = e.message, isAddingSubscriber = false, inviteLinkLoading = false) }
                showError(e)
            }
        }
    }
    private fun channelDetails(chat: Chat) = ChannelDetails(chat.id, chat.name.orEmpty(), chat.description.orEmpty(), chat.avatarUrl, chat.subscriberCount, chat.myRole, chat.username)
    /** Shows [cachedChat] at once, then the channel as the server has it, its subscribers and media. */
    fun loadChannelInfo(channelId: String, cachedChat: Chat?) {
        _channelState.value = ChannelState(details = cachedChat?.let(::channelDetails), isLoading = true, autoDeleteSeconds = cachedChat?.autoDeleteSeconds ?: 0)
        viewModelScope.launch {
            try {
                val detail = chatRequest { getChatDetail(channelId) } ?: ChatDetailData()
                val chat = detail.chat
                _channelState.update { it.copy(details = channelDetails(chat), autoDeleteSeconds = chat.autoDeleteSeconds, discussionGroupId = detail.discussionGroupId) }
                loadChannelSubscribers(channelId)
                channelCall({ getMedia(channelId) }) { d -> _channelState.update { it.copy(media = d?.messages.orEmpty(), mediaTotal = d?.total ?: 0) } }
            } catch (e: RequestFailure) {
                _channelState.update { it.copy(error = e.message) }
            }
            _channelState.update { it.copy(isLoading = false) }
        }
    }
    fun startEditingChannel(channelId: String) = _channelState.update { it.copy(isEditing = true, editError = null) }
    fun updateChannel(channelId: String, name: String, description: String, username: String) {
        _channelState.update { it.copy(isSavingEdit = true, editError = null) }
        viewModelScope.launch {
            try {
                groupRequest { editGroup(channelId, GroupEditRequest(name.trim(), description.trim(), username.trim().removePrefix("@"))) }?.let { chat ->
                    _channelState.update { it.copy(details = channelDetails(chat), isEditing = false, editError = null) }
                    replaceChat(chat)
                }
            } catch (e: RequestFailure) {
                _channelState.update { it.copy(editError = e.message) }
            }
            _channelState.update { it.copy(isSavingEdit = false) }
        }
    }
    private fun showSubscribers(data: MembersData?) = _channelState.update { s ->
        val subscribers = data?.members.orEmpty().map { ChannelSubscriber(it.userId, it.username, it.displayName, it.role) }
        s.copy(subscribers = subscribers, details = s.details?.copy(subscriberCount = subscribers.size), isAddingSubscriber = false)
    }
    /** The subscriber list's loads and changes, each answered with the whole list: a late answer can't undo a newer one. */
    private val subscribersOrder = AnswerOrder()
    private fun subscribersCall(request: suspend GroupApi.() -> Response<ApiResponse<MembersData>>) {
        val turn = subscribersOrder.ask()
        channelCall(request) { if (subscribersOrder.isNewest(turn)) showSubscribers(it) }
    }
    fun loadChannelSubscribers(channelId: String) = subscribersCall { getMembers(channelId) }
    fun deleteChannel(channelId: String) = deleteChat(channelId)
    fun leaveChannel(channelId: String) = leaveChat(channelId)
    fun createChannelInviteLink(channelId: String) {
        _channelState.update { it.copy(inviteLinkLoading = true) }
        channelCall({ createInviteLink(channelId) }) { d -> _channelState.update { it.copy(inviteLink = d?.link, inviteLinkLoading = false) } }
    }
    fun revokeChannelInviteLink(channelId: String) = channelCall({ revokeInviteLink(channelId) }) { _channelState.update { it.copy(inviteLink = null) } }
    fun addChannelSubscriber(channelId: String, userId: String) {
        _channelState.update { it.copy(isAddingSubscriber = true) }
        subscribersCall { addMembers(channelId, MemberIdsRequest(listOf(userId))) }
    }
    /** The owner makes a subscriber an admin, or an admin a subscriber again; a manager removes one. */
    fun promoteSubscriber(channelId: String, userId: String) = subscribersCall { setRole(channelId, userId, RoleRequest("admin")) }
    fun demoteSubscriber(channelId: String, userId: String) = subscribersCall { setRole(channelId, userId, RoleRequest("subscriber")) }
    fun removeSubscriber(channelId: String, userId: String) = subscribersCall { removeMember(channelId, userId) }
    /** The user's contacts who don't follow the channel yet. */
    fun loadChannelContacts() {
        _channelState.update { it.copy(isLoadingContacts = true) }
        viewModelScope.launch {
            val contacts = try { chatRequest { getContacts() }?.contacts.orEmpty() } catch (e: RequestFailure) { emptyList() }
            _channelState.update { s -> s.copy(contacts = contacts.filter { c -> s.subscribers.none { it.userId == c.userId } }, isLoadingContacts = false) }
        }
    }
    fun setChannelAutoDelete(channelId: String, seconds: Int) = chatCall({ setAutoDelete(channelId, AutoDeleteRequest(seconds)) }) { chat ->
        _channelState.update { it.copy(autoDeleteSeconds = chat?.autoDeleteSeconds ?: seconds) }
    }
    fun clearChannelHistory(channelId: String) = clearHistory(channelId)
    /** Links [groupId] as the channel's discussion group; null unlinks it. */
    fun setDiscussionGroup(channelId: String, groupId: String?) = channelCall({ setDiscussionGroup(channelId, DiscussionRequest(groupId)) }) { d ->
        _channelState.update { it.copy(discussionGroupId = d?.groupId) }
    }

    // Group info
    /** Runs [request] against the group API and hands the reply to [onDone]; a failure is toasted and kept as the group's error. */
    private fun <T> groupCall(request: suspend GroupApi.() -> Response<ApiResponse<T>>, onDone: (T?) -> Unit) {
        viewModelScope.launch {
            try {
                onDone(groupRequest(request))
            } catch (e: RequestFailure) {
                _groupInfoState.update { it.copy(error = e.message) }
                showError(e)
            }
        }
    }
    /** The group with the user's role and its members; admins also get its settings, permissions, join requests and banned words. */
    fun loadGroupInfo(groupId: String) {
        _groupInfoState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val detail = chatRequest { getChatDetail(groupId) } ?: ChatDetailData()
                _groupInfoState.update {
                    it.copy(chat = detail.chat, myRole = detail.chat.myRole, slowModeSeconds = detail.slowModeSeconds, permissions = detail.permissions.orEmpty())
                }
                loadGroupMembers(groupId)
                if (detail.chat.myRole in setOf("owner", "admin")) {
                    _groupInfoState.update { it.copy(permissionsLoading = true, joinRequestsLoading = true, bannedWordsLoading = true) }
                    groupCall({ getSettings(groupId) }) { d -> _groupInfoState.update { it.copy(membersHidden = d?.membersHidden == true, noForwards = d?.noForwards == true) } }
                    groupCall({ getPermissions(groupId) }) { d -> _groupInfoState.update { it.copy(permissions = d?.permissions.orEmpty(), permissionsLoading = false) } }
                    groupCall({ getJoinRequests(groupId) }) { d -> _groupInfoState.update { it.copy(joinRequests = d?.requests.orEmpty(), joinRequestsLoading = false) } }
                    groupCall({ getBannedWords(groupId) }) { d -> _groupInfoState.update { it.copy(bannedWords = d?.words.orEmpty(), bannedWordsLoading = false) } }
                }
            } catch (e: RequestFailure) {
                _groupInfoState.update { it.copy(error = e.message) }
            }
            _groupInfoState.update { it.copy(isLoading = false) }
        }
    }
    fun clearGroupInfo() {
        _groupInfoState.value = GroupInfoState()
    }
    private fun showMembers(data: MembersData?) = _groupInfoState.update { it.copy(members = data?.members.orEmpty(), isAddingMember = false) }
    /** The member list's loads and changes, each answered with the whole list: a late answer can't undo a newer one. */
    private val membersOrder = AnswerOrder()
    private fun membersCall(request: suspend GroupApi.() -> Response<ApiResponse<MembersData>>) {
        val turn = membersOrder.ask()
        groupCall(request) { if (membersOrder.isNewest(turn)) showMembers(it) }
    }
    fun loadGroupMembers(groupId: String) = membersCall { getMembers(groupId) }
    /** Saves the group's name and description, then [onSaved]; a failure shows as the edit's error. */
    fun updateGroup(groupId: String, name: String, description: String, onSaved: () -> Unit = {}) {
        _groupInfoState.update { it.copy(editError = null) }
        viewModelScope.launch {
            try {
                groupRequest { editGroup(groupId, GroupEditRequest(name.trim(), description.trim())) }?.let { c ->
                    _groupInfoState.update { it.copy(chat = c.copy(members = it.chat?.members.orEmpty()), isEditing = false, editError = null) }
                    replaceChat(c)
                }
                onSaved()
            } catch (e: RequestFailure) {
                _groupInfoState.update { it.copy(editError = e.message) }
            }
        }
    }
    fun addGroupMembers(groupId: String, userIds: List<String>) {
        _groupInfoState.update { it.copy(isAddingMember = true) }
        val turn = membersOrder.ask()
        viewModelScope.launch {
            try {
                groupRequest { addMembers(groupId, MemberIdsRequest(userIds)) }.let { if (membersOrder.isNewest(turn)) showMembers(it) }
            } catch (e: RequestFailure) {
                _groupInfoState.update { it.copy(isAddingMember = false, error = e.message) }
                showError(e)
            }
        }
    }
    fun addGroupMember(groupId: String, userId: String) = addGroupMembers(groupId, listOf(userId))
    /** The user's contacts who are not in the group yet. */
    fun loadGroupContacts() {
        _groupInfoState.update { it.copy(isLoadingContacts = true) }
        viewModelScope.launch {
            val contacts = try { chatRequest { getContacts() }?.contacts.orEmpty() } catch (e: RequestFailure) { emptyList() }
            _groupInfoState.update { s -> s.copy(contacts = contacts.filter { c -> s.members.none { it.userId == c.userId } }, isLoadingContacts = false) }
        }
    }
    fun changeMemberRole(groupId: String, memberId: String, role: String) = membersCall { setRole(groupId, memberId, RoleRequest(role)) }
    fun setAdmin(groupId: String, userId: String) = changeMemberRole(groupId, userId, "admin")
    fun removeAdmin(groupId: String, userId: String) = changeMemberRole(groupId, userId, "member")
    fun demoteAdmin(groupId: String, userId: String) = changeMemberRole(groupId, userId, "member")
    fun editAdminRights(groupId: String, userId: String, permissions: Map<String, Boolean>) =
        membersCall { setAdminRights(groupId, userId, AdminRightsRequest(permissions)) }
    fun kickMember(groupId: String, userId: String) = membersCall { removeMember(groupId, userId) }
    fun banMember(groupId: String, userId: String) = groupCall({ ban(groupId, userId) }) { d ->
        _groupInfoState.update { s -> s.copy(bannedUsers = d?.banned.orEmpty(), members = s.members.filterNot { it.userId == userId }) }
    }
    fun unbanUser(groupId: String, userId: String) = groupCall({ unban(groupId, userId) }) { d -> _groupInfoState.update { it.copy(bannedUsers = d?.banned.orEmpty()) } }
    fun loadBannedUsers(groupId: String) {
        _groupInfoState.update { it.copy(bannedUsersLoading = true) }
        groupCall({ getBanned(groupId) }) { d -> _groupInfoState.update { it.copy(bannedUsers = d?.banned.orEmpty(), bannedUsersLoading = false) } }
    }
    /** Hands the group over; the user stays as an admin and is offered to leave. */
    fun transferOwnership(groupId: String, userId: String) = groupCall({ transferOwnership(groupId, UserIdRequest(userId)) }) { d ->
        membersOrder.changed()
        showMembers(d)
        _groupInfoState.update { it.copy(myRole = "admin", chat = it.chat?.copy(myRole = "admin"), showLeaveAfterTransfer = true) }
    }
    fun dismissLeaveAfterTransfer() = _groupInfoState.update { it.copy(showLeaveAfterTransfer = false) }
    fun leaveGroup(groupId: String) = leaveChat(groupId)
    fun deleteGroup(groupId: String) = deleteChat(groupId)
    fun createGroupInviteLink(groupId: String) {
        _groupInfoState.update { it.copy(inviteLinkLoading = true) }
        groupCall({ createInviteLink(groupId) }) { d -> _groupInfoState.update { it.copy(inviteLink = d?.link, inviteLinkLoading = false) } }
    }
    fun revokeGroupInviteLink(groupId: String) = groupCall({ revokeInviteLink(groupId) }) { _groupInfoState.update { it.copy(inviteLink = null) } }
    fun loadGroupMedia(groupId: String) = groupCall({ getMedia(groupId) }) { d -> _groupInfoState.update { it.copy(media = d?.messages.orEmpty(), mediaTotal = d?.total ?: 0) } }
    private fun answerRequest(groupId: String, userId: String, approve: Boolean) = groupCall({ answerJoinRequest(groupId, userId, JoinRequestAnswer(approve)) }) { d ->
        _groupInfoState.update { it.copy(joinRequests = d?.requests.orEmpty()) }
        if (approve) loadGroupMembers(groupId)
    }
    fun approveJoinRequest(groupId: String, userId: String) = answerRequest(groupId, userId, true)
    fun rejectJoinRequest(groupId: String, userId: String) = answerRequest(groupId, userId, false)
    fun updateGroupPermission(groupId: String, key: String, value: Boolean) =
        groupCall({ setPermissions(groupId, mapOf(key to value)) }) { d -> _groupInfoState.update { it.copy(permissions = d?.permissions.orEmpty()) } }
    private fun updateGroupSettings(groupId: String, request: GroupSettingsRequest) = groupCall({ updateSettings(groupId, request) }) { d ->
        d?.let { _groupInfoState.update { s -> s.copy(slowModeSeconds = it.slowModeSeconds, membersHidden = it.membersHidden, noForwards = it.noForwards) } }
    }
    fun setSlowMode(groupId: String, seconds: Int) = updateGroupSettings(groupId, GroupSettingsRequest(slowModeSeconds = seconds))
    fun setMembersHidden(groupId: String, hidden: Boolean) = updateGroupSettings(groupId, GroupSettingsRequest(membersHidden = hidden))
    fun setNoForwards(groupId: String, enabled: Boolean) = updateGroupSettings(groupId, GroupSettingsRequest(noForwards = enabled))
    fun loadAdminLog(groupId: String) {
        _groupInfoState.update { it.copy(adminLogLoading = true) }
        groupCall({ getAdminLog(groupId) }) { d -> _groupInfoState.update { it.copy(adminLog = d?.entries.orEmpty(), adminLogTotal = d?.total ?: 0, adminLogLoading = false) } }
    }
    fun loadGroupStats(groupId: String) {
        _groupInfoState.update { it.copy(groupStatsLoading = true) }
        groupCall({ getStats(groupId) }) { d -> _groupInfoState.update { it.copy(groupStats = d, groupStatsLoading = false) } }
    }
    fun addBannedWord(groupId: String, word: String) =
        groupCall({ addBannedWord(groupId, WordRequest(word)) }) { d -> _groupInfoState.update { it.copy(bannedWords = d?.words.orEmpty()) } }
    fun removeBannedWord(groupId: String, wordId: String) =
        groupCall({ removeBannedWord(groupId, wordId) }) { d -> _groupInfoState.update { it.copy(bannedWords = d?.words.orEmpty()) } }
    /** Builds the group's export (names through [nicknameResolver]) and moves exportState to Ready. */
    fun exportChat(groupId: String, context: Context, nicknameResolver: (String) -> String?) {
        _exportState.value = ExportState.Exporting
        viewModelScope.launch {
            _exportState.value = try {
                var page = chatRequest { getMessages(groupId) } ?: MessagesPage()
                var messages = page.messages
                while (page.hasMore && messages.isNotEmpty()) {
                    page = chatRequest { getMessages(groupId, before = messages.first().id) } ?: MessagesPage()
                    messages = page.messages + messages
                }
                val name = _groupInfoState.value.chat?.takeIf { it.id == groupId }?.name ?: groupId
                val document = mapOf(
                    "chat" to mapOf("id" to groupId, "name" to name, "type" to "group"),
                    "exported_at" to Instant.now().toString(),
                    "messages" to messages.map {
                        mapOf("id" to it.id, "sender_id" to it.senderId, "sender_name" to (nicknameResolver(it.senderId) ?: it.senderName),
                            "type" to it.type, "content" to it.content, "created_at" to it.createdAt)
                    }
                )
                ExportState.Ready(name, GsonBuilder().setPrettyPrinting().create().toJson(document))
            } catch (e: RequestFailure) {
                ExportState.Error(e.message)
            }
        }
    }
    /** Hands a Ready export to [launcher] to pick the file; reports an Error. */
    suspend fun handleExportState(
        state: ExportState,
        launcher: ManagedActivityResultLauncher<String, Uri?>,
        context: Context
    ) = socialExportEffect(launcher, context, this, mutableStateOf(state))
    /** Writes a Ready export to the picked file; a failure is toasted. */
    fun writeExportToUri(context: Context, uri: Uri, state: ExportState) {
        if (state is ExportState.Ready) {
            try {
                val out = context.contentResolver.openOutputStream(uri) ?: throw IOException(uri.toString())
                out.use { it.write(state.content.toByteArray()) }
            } catch (e: Exception) {
                Toast.makeText(context, context.getString(R.string.export_chat_error, e.message), Toast.LENGTH_SHORT).show()
            }
        }
        resetExportState()
    }

    // Topics
    /** Runs [request] against the group API for the topics list; a failure shows as its error. */
    private fun <T> topicsCall(request: suspend GroupApi.() -> Response<ApiResponse<T>>, onDone: (T?) -> Unit) {
        viewModelScope.launch {
            try {
                onDone(groupRequest(request))
            } catch (e: RequestFailure) {
                _topicsState.update { it.copy(isLoading = false, error = e.message) }
                showError(e)
            }
        }
    }
    private fun replaceTopic(topic: Topic?) = topic?.let { t -> _topicsState.update { s -> s.copy(topics = s.topics.map { if (it.id == t.id) t else it }) } }
    fun loadTopics(chatId: String) {
        _selectedTopicId.value = topicByChat[chatId]
        _topicsState.update { it.copy(isLoading = true, error = null) }
        topicsCall({ getTopics(chatId) }) { d -> _topicsState.update { it.copy(topics = d?.topics.orEmpty(), isLoading = false) } }
    }
    /** Each chat's selected topic: a topic chosen in one group doesn't show in another. */
    private val topicByChat = mutableMapOf<String, String>()
    fun selectTopic(chatId: String, topicId: String) {
        topicByChat[chatId] = topicId
        _selectedTopicId.value = topicId
    }
    fun clearTopicSelection(chatId: String) {
        topicByChat.remove(chatId)
        _selectedTopicId.value = null
    }
    fun createTopic(chatId: String, name: String, description: String, stickerEmoji: String?, closedTopic: Boolean, iconColor: String? = null) =
        topicsCall({
            createTopic(chatId, TopicRequest(name = name.trim(), iconColor = iconColor, isClosed = closedTopic, description = description.trim(), iconEmoji = stickerEmoji))
        }) { t ->
            t?.let { _topicsState.update { s -> s.copy(topics = s.topics + it) } }
        }
    fun editTopic(
        chatId: String,
        topicId: String,
        name: String,
        description: String,
        stickerEmoji: String?,
        closedTopic: Boolean
    ) = topicsCall({
        // An empty description or no emoji leaves the topic's own
        editTopic(chatId, topicId, TopicRequest(name = name.trim(), isClosed = closedTopic, description = description.trim().ifEmpty { null }, iconEmoji = stickerEmoji))
    }, ::replaceTopic)
    /** Pins an unpinned topic, or unpins a pinned one. */
    fun pinTopic(chatId: String, topicId: String) {
        val pinned = _topicsState.value.topics.firstOrNull { it.id == topicId }?.isPinned ?: false
        topicsCall({ editTopic(chatId, topicId, TopicRequest(isPinned = !pinned)) }, ::replaceTopic)
    }
    fun muteTopic(chatId: String, topicId: String, muted: Boolean) =
        topicsCall({ muteTopic(chatId, topicId, TopicMuteRequest(muted)) }, ::replaceTopic)
    fun hideTopic(chatId: String, topicId: String, hidden: Boolean) =
        topicsCall({ editTopic(chatId, topicId, TopicRequest(isHidden = hidden)) }, ::replaceTopic)
    fun deleteTopic(chatId: String, topicId: String) = topicsCall({ deleteTopic(chatId, topicId) }) {
        _topicsState.update { s -> s.copy(topics = s.topics.filterNot { it.id == topicId }) }
    }

    // Security verification
    /** The safety number of the direct chat [chatId] and who is on its other side. */
    fun loadVerification(chatId: String) {
        _verificationState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            _verificationState.value = try {
                val data = chatRequest { getVerification(chatId) } ?: VerificationData()
                _verifiedUserIds.update { if (data.fingerprint.isVerified) it + data.fingerprint.userId else it }
                VerificationState(data.fingerprint, data.contact.displayName.ifBlank { data.contact.username }, data.contact.username)
            } catch (e: RequestFailure) {
                VerificationState(error = e.message)
            }
        }
    }
    /** Marks the user's safety number as compared; the chat list and the profile then show them as verified. */
    fun verifyContact(userId: String) {
        _verificationState.update { it.copy(isVerifying = true, error = null) }
        viewModelScope.launch {
            try {
                val fingerprint = chatRequest { verifyUser(userId) }
                _verifiedUserIds.update { it + userId }
                _verificationState.update { it.copy(fingerprint = fingerprint ?: it.fingerprint, isVerifying = false) }
            } catch (e: RequestFailure) {
                _verificationState.update { it.copy(isVerifying = false, error = e.message) }
            }
        }
    }
    fun clearVerification() {
        _verificationState.value = VerificationState()
    }
    fun clearVerificationError() = _verificationState.update { it.copy(error = null) }

    // Discover
    /** Where the next page of discovered chats starts. */
    private var discoverOffset = 0
    private var discoverJob: Job? = null

    /** The first page for the current query; a blank query lists the most followed public chats. */
    fun loadDiscover() = fetchDiscover(_discoverState.value.query, more = false)
    fun updateDiscoverQuery(query: String) = _discoverState.update { it.copy(query = query) }
    fun searchDiscover(query: String) {
        _discoverState.update { it.copy(query = query) }
        fetchDiscover(query, more = false)
    }
    fun loadMoreDiscover() {
        val state = _discoverState.value
        if (state.hasMore && !state.isLoadingMore && !state.isLoading) fetchDiscover(state.query, more = true)
    }
    private fun fetchDiscover(query: String, more: Boolean) {
        if (!more) discoverJob?.cancel()
        _discoverState.update { if (more) it.copy(isLoadingMore = true) else it.copy(isLoading = true, error = null) }
        discoverJob = viewModelScope.launch {
            try {
                val page = chatRequest { discover(query.trim().ifBlank { null }, if (more) discoverOffset else 0) } ?: DiscoverData()
                discoverOffset = page.nextOffset
                _discoverState.update {
                    it.copy(results = if (more) it.results + page.chats else page.chats, hasMore = page.hasMore, isLoading = false, isLoadingMore = false)
                }
            } catch (e: RequestFailure) {
                _discoverState.update { it.copy(error = e.message, isLoading = false, isLoadingMore = false) }
            }
        }
    }
    /** Joins (subscribes to) a public group or channel; the chat list then has it. */
    fun joinPublicChat(chatId: String) = peopleCall({ joinChat(chatId) }) { joined ->
        joined?.let { chat -> _discoverState.update { s -> s.copy(results = s.results.map { if (it.id == chat.id) it.copy(myRole = chat.myRole) else it }) } }
        loadChats()
    }
    fun openPublicChat(chatId: String) {
        _navigateToChatId.value = chatId
    }
    fun clearDiscover() {
        _discoverState.value = DiscoverScreenState()
    }

    // QR codes and invite links
    /** Acts on a scanned QR code's text (see SocialRoutesTextHandler). */
    fun handleScannedQr(code: String, navController: NavHostController) = SocialRoutesTextHandler(navController, this, 0)(code)
    fun joinByLink(invite: String) = joinByLinkDelegate.joinByLink(invite)
    fun previewInviteLink(code: String) = joinByLinkDelegate.previewInviteLink(code)
    fun requestToJoin(chatId: String, message: String) = joinByLinkDelegate.requestToJoin(chatId, message)
    fun joinByInviteCode(code: String) = joinByLinkDelegate.joinByLink(code)
    fun clearJoinedChatId() = joinByLinkDelegate.clearJoinedChatId()
    fun resetJoinByLinkState() = joinByLinkDelegate.reset()

    // New group and channel
    /** The picture picked for the group or channel being created: its bytes and type, uploaded once it exists. */
    private var newChatAvatar: Pair<ByteArray, String>? = null
    private var groupSearchJob: Job? = null

    fun loadCreateGroupContacts() {
        _createGroupState.update { it.copy(isLoadingContacts = true, error = null) }
        viewModelScope.launch {
            try {
                val contacts = chatRequest { getContacts() }?.contacts.orEmpty()
                _createGroupState.update { it.copy(contacts = contacts, isLoadingContacts = false) }
            } catch (e: RequestFailure) {
                _createGroupState.update { it.copy(error = e.message, isLoadingContacts = false) }
            }
        }
    }
    /** Everyone whose username or name contains [query], to add beside the contacts; blank clears the results. */
    fun searchCreateGroupContacts(query: String) {
        groupSearchJob?.cancel()
        if (query.isBlank()) {
            _createGroupState.update { it.copy(searchResults = emptyList(), isSearching = false) }
            return
        }
        _createGroupState.update { it.copy(isSearching = true) }
        groupSearchJob = viewModelScope.launch {
            val found = try { chatRequest { searchUsers(query.trim()) }?.users.orEmpty() } catch (_: RequestFailure) { emptyList() }
            _createGroupState.update { it.copy(searchResults = found, isSearching = false) }
        }
    }
    fun setGroupAvatar(context: Context, uri: Uri) = pickNewChatAvatar(context, uri)
    /** Creates the group (or a channel with [memberIds] subscribed), uploads its picture, then the screen opens it. */
    fun createGroup(name: String, description: String, memberIds: List<String>, isChannel: Boolean) {
        _createGroupState.update { it.copy(isCreating = true, error = null) }
        viewModelScope.launch {
            try {
                val chat = createNewChat(CreateChatRequest(if (isChannel) "channel" else "group", name.trim(), description.trim(), memberIds))
                _createGroupState.update { it.copy(isCreating = false, createdGroupId = chat.id) }
            } catch (e: RequestFailure) {
                _createGroupState.update { it.copy(isCreating = false, error = e.message) }
            }
        }
    }
    fun resetCreateGroupState() {
        _createGroupState.value = CreateGroupState()
        newChatAvatar = null
    }
    fun setChannelAvatar(context: Context, uri: Uri) = pickNewChatAvatar(context, uri)
    /** Creates a channel, public when it has a [username]; the screen then opens it. */
    fun createChannel(name: String, description: String, username: String) {
        _createChannelState.value = CreateChannelState(isCreating = true)
        viewModelScope.launch {
            _createChannelState.value = try {
                val request = CreateChatRequest("channel", name.trim(), description.trim(), username = username.trim().removePrefix("@").ifBlank { null })
                CreateChannelState(createdChannelId = createNewChat(request).id)
            } catch (e: RequestFailure) {
                CreateChannelState(error = e.message)
            }
        }
    }
    private fun pickNewChatAvatar(context: Context, uri: Uri) {
        newChatAvatar = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?.let { it to (context.contentResolver.getType(uri) ?: "image/jpeg") }
    }
    /** Creates the chat and uploads the picked picture to it; the chat list then has it. */
    private suspend fun createNewChat(request: CreateChatRequest): Chat {
        val chat = chatRequest { createChat(request) } ?: throw RequestFailure(null, MarsApplication.getString(R.string.error_generic))
        newChatAvatar?.let { (bytes, type) ->
            val part = MultipartBody.Part.createFormData("file", "avatar." + type.substringAfter('/'), bytes.toRequestBody(type.toMediaType()))
            chatRequest { uploadChatAvatar(chat.id, part) }
        }
        newChatAvatar = null
        loadChats()
        return chat
    }
    fun resetCreateChannelState() {
        _createChannelState.value = CreateChannelState()
        newChatAvatar = null
    }

    // Media gallery
    private val _mediaGalleryState = MutableStateFlow(MediaGalleryState())
    val mediaGalleryState: StateFlow<MediaGalleryState> = _mediaGalleryState.asStateFlow()
    /** A page of the media shared with [userId], or in [chatId] when it is set; [cursor] null starts over. */
    private fun loadMediaPage(userId: String, chatId: String?, cursor: String?) {
        _mediaGalleryState.update { if (cursor == null) MediaGalleryState(isLoading = true) else it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            try {
                val data = groupRequest { if (chatId != null) getMedia(chatId, cursor) else getUserMedia(userId, cursor) } ?: MediaData()
                _mediaGalleryState.update {
                    it.copy(items = it.items + data.messages.map(::shown), total = data.total, cursor = data.nextCursor, isLoading = false, isLoadingMore = false)
                }
            } catch (e: RequestFailure) {
                _mediaGalleryState.update { it.copy(isLoading = false, isLoadingMore = false, error = e.message) }
            }
        }
    }
    fun loadMediaGallery(userId: String, chatId: String?) = loadMediaPage(userId, chatId, null)
    fun loadMoreMediaGallery(userId: String, chatId: String?) {
        val s = _mediaGalleryState.value
        s.cursor?.takeIf { !s.isLoadingMore }?.let { loadMediaPage(userId, chatId, it) }
    }

    // Saved messages
    /** The first page of saved messages, or the next one after [after]. */
    private fun loadSaved(after: String?) {
        _savedMessagesState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val data = groupRequest { getSaved(after) } ?: SavedData()
                _savedMessagesState.update {
                    it.copy(messages = (if (after == null) emptyList() else it.messages) + data.messages, hasMore = data.hasMore, count = data.count, isLoading = false)
                }
            } catch (e: RequestFailure) {
                _savedMessagesState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }
    fun loadSavedMessages() = loadSaved(null)
    fun loadMoreSavedMessages() {
        val s = _savedMessagesState.value
        if (s.hasMore && !s.isLoading) loadSaved(s.messages.lastOrNull()?.messageId)
    }
    fun unsaveMessage(messageId: String) {
        viewModelScope.launch {
            try {
                chatRequest { unsaveMessage(messageId) }
                _savedMessagesState.update { s -> s.copy(messages = s.messages.filterNot { it.messageId == messageId }, count = s.count - 1) }
            } catch (e: RequestFailure) {
                _savedMessagesState.update { it.copy(error = e.message) }
            }
        }
    }

    // ── Settings ──

    fun loadStorageStats() {
        _storageState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call { storage() }) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> _storageState.value = StorageState(stats = result.data)
                is com.lanlaro.app.data.repository.ApiResult.Error -> _storageState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }
    /** Session list loads: an answer older than one already shown is dropped. */
    private val sessionsOrder = AnswerOrder()

    fun loadSessions() {
        _devicesState.update { it.copy(isLoading = true, error = null) }
        val turn = sessionsOrder.ask()
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.repository.AuthRepository.sessions()) {
                is com.lanlaro.app.data.repository.ApiResult.Success ->
                    if (sessionsOrder.isNewest(turn)) _devicesState.update { it.copy(sessions = result.data, isLoading = false) }
                is com.lanlaro.app.data.repository.ApiResult.Error ->
                    _devicesState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }
    fun clearDevicesError() = _devicesState.update { it.copy(error = null) }
    fun terminateSession(sessionId: String) = endSessions { com.lanlaro.app.data.repository.AuthRepository.terminateSession(sessionId) }
    fun terminateOtherSessions() = endSessions { com.lanlaro.app.data.repository.AuthRepository.terminateOtherSessions() }
    /** Ends sessions on the server, then shows the list as it now stands. */
    private fun endSessions(request: suspend () -> com.lanlaro.app.data.repository.ApiResult<Any>) {
        _devicesState.update { it.copy(isTerminating = true, error = null) }
        viewModelScope.launch {
            val result = request()
            _devicesState.update {
                it.copy(isTerminating = false, error = (result as? com.lanlaro.app.data.repository.ApiResult.Error)?.message)
            }
            if (result is com.lanlaro.app.data.repository.ApiResult.Success) loadSessions()
        }
    }
    /** Signs in another device that shows a link-device QR code. */
    fun linkDeviceByToken(token: String) {
        viewModelScope.launch {
            val message = when (val result = com.lanlaro.app.data.repository.AuthRepository.linkDevice(token)) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> { loadSessions(); null }
                is com.lanlaro.app.data.repository.ApiResult.Error -> result.message
            }
            message?.let(::toast)
        }
    }
    fun loadBlockedUserCount() {
        viewModelScope.launch {
            val result = com.lanlaro.app.data.repository.AuthRepository.blockedUsers()
            if (result is com.lanlaro.app.data.repository.ApiResult.Success) _blockedUserCount.value = result.data.size
        }
    }
    /** Privacy requests: an answer older than one already shown is dropped, so it can't undo a newer change. */
    private val privacyOrder = AnswerOrder()

    /**
     * Saves one privacy setting on the server and keeps the server's answer in [privacyPrefs]. The keys whose kept
     * value changed, and [field] itself (so a refused change is shown undone), go out through settingsSyncEvent.
     */
    fun updatePrivacySetting(field: String, value: Any) {
        val turn = privacyOrder.ask()
        viewModelScope.launch {
            val result = com.lanlaro.app.data.api.SettingsRepository.call { updatePrivacy(mapOf(field to value)) }
            if (!privacyOrder.isNewest(turn)) return@launch
            val prefs = MarsApplication.appContext?.let { com.lanlaro.app.ui.screens.privacyPrefs(it) } ?: return@launch
            val changed = mutableSetOf(field)
            when (result) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> changed += keepPrivacy(prefs, result.data)
                is com.lanlaro.app.data.repository.ApiResult.Error -> toast(result.message)
            }
            _settingsSyncEvent.emit(changed)
        }
    }

    /** Reads the server's privacy settings into [privacyPrefs]; the keys whose kept value changed go out through settingsSyncEvent. */
    fun loadPrivacySettings() {
        val turn = privacyOrder.ask()
        viewModelScope.launch {
            val result = com.lanlaro.app.data.api.SettingsRepository.call { privacy() }
            if (!privacyOrder.isNewest(turn)) return@launch
            val prefs = MarsApplication.appContext?.let { com.lanlaro.app.ui.screens.privacyPrefs(it) } ?: return@launch
            if (result is com.lanlaro.app.data.repository.ApiResult.Success) _settingsSyncEvent.emit(keepPrivacy(prefs, result.data))
        }
    }

    /** Keeps [saved] in [prefs]; returns the keys whose value changed. */
    private fun keepPrivacy(prefs: android.content.SharedPreferences, saved: Map<String, Any>): Set<String> {
        val editor = prefs.edit()
        val changed = saved.filter { (key, value) -> prefs.all[key] != (if (value is Number) value.toInt() else value) }.keys
        saved.forEach { (key, value) ->
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Number -> editor.putInt(key, value.toInt())
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
        return changed
    }
    // Where the next page of scheduled messages starts; null once the last one is in.
    private var scheduledCursor: String? = null
    fun loadScheduledMessages() {
        scheduledCursor = null
        _scheduledMessagesState.update { it.copy(isLoading = true, error = null) }
        loadScheduledPage(append = false)
    }
    fun loadMoreScheduledMessages() {
        if (scheduledCursor == null || _scheduledMessagesState.value.isLoading) return
        _scheduledMessagesState.update { it.copy(isLoading = true, error = null) }
        loadScheduledPage(append = true)
    }
    private fun loadScheduledPage(append: Boolean) {
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call { scheduledMessages(scheduledCursor) }) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> {
                    scheduledCursor = result.data.nextCursor
                    _scheduledMessagesState.update {
                        ScheduledMessagesState(if (append) it.messages + result.data.messages else result.data.messages, hasMore = result.data.nextCursor != null)
                    }
                }
                is com.lanlaro.app.data.repository.ApiResult.Error -> _scheduledMessagesState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }
    fun deleteScheduledMessage(id: String) = scheduledChange(id) { deleteScheduledMessage(id) }
    /** Sends it into its chat at once; it leaves the list. */
    fun sendScheduledMessageNow(id: String) = scheduledChange(id) { sendScheduledMessage(id) }
    /** [time] is the new send time, ISO 8601. */
    fun updateScheduledMessage(id: String, content: String, time: String) {
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call { updateScheduledMessage(id, com.lanlaro.app.data.api.ScheduledMessageUpdate(content, time)) }) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> _scheduledMessagesState.update { state ->
                    state.copy(error = null, messages = state.messages.map { if (it.id == id) it.copy(content = content, scheduledAt = time) else it })
                }
                is com.lanlaro.app.data.repository.ApiResult.Error -> _scheduledMessagesState.update { it.copy(error = result.message) }
            }
        }
    }
    /** Runs a change that takes message [id] off the list once the server has done it. */
    private fun scheduledChange(id: String, request: suspend com.lanlaro.app.data.api.SettingsApi.() -> retrofit2.Response<ApiResponse<Any>>) {
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call(request)) {
                is com.lanlaro.app.data.repository.ApiResult.Success -> _scheduledMessagesState.update { state ->
                    state.copy(error = null, messages = state.messages.filter { it.id != id })
                }
                is com.lanlaro.app.data.repository.ApiResult.Error -> _scheduledMessagesState.update { it.copy(error = result.message) }
            }
        }
    }

    // ── Calls ──

    private val _callHistoryState = MutableStateFlow(CallHistoryState())
    val callHistoryState: StateFlow<CallHistoryState> = _callHistoryState.asStateFlow()

    /** The user's calls, newest first. */
    fun loadCallHistory() {
        _callHistoryState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val result = ChatListRepository.call { getCallHistory() }
            _callHistoryState.update {
                when (result) {
                    is ApiResult.Success -> CallHistoryState(result.data.calls)
                    is ApiResult.Error -> it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    private val _activeCall = MutableStateFlow(ActiveCallState())
    /** The direct call the call screen shows. */
    val activeCall: StateFlow<ActiveCallState> = _activeCall.asStateFlow()

    private val _callRequests = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** The call screen's route, once a call started from a profile or the call history has been created. */
    val callRequests: Flow<String> = _callRequests.asSharedFlow()

    /** Asks the server to ring [userId]: a call record with its media room, which the call screen then joins. */
    fun startCall(userId: String, isVideo: Boolean) {
        _activeCall.value = ActiveCallState(userId, isVideo)
        viewModelScope.launch {
            try {
                val call = chatRequest { this.startCall(com.lanlaro.app.data.api.StartCallRequest(userId, isVideo)) }
                _activeCall.update { it.copy(call = call) }
                // Hung up before the server answered: the new call ends at once.
                if (_activeCall.value.ended) endCall() else _callRequests.tryEmit("call/$userId?video=$isVideo")
            } catch (e: RequestFailure) {
                _activeCall.update { it.copy(ended = true, error = e.message) }
                showError(e)
            }
        }
    }

    /** The call as the server has it now ("ringing", "answered", "missed", ...); null when it can't be read. */
    suspend fun refreshCall(): com.lanlaro.app.data.model.CallRecord? {
        val id = _activeCall.value.call?.id ?: return null
        return try {
            chatRequest { getCall(id) }?.also { call ->
                _activeCall.update { it.copy(call = call, ended = call.status != "ringing" && call.status != "answered") }
            }
        } catch (e: RequestFailure) {
            null
        }
    }

    /** Hangs up: the server ends the call, as missed when nobody answered. */
    fun endCall() {
        val id = _activeCall.value.call?.id
        _activeCall.update { it.copy(ended = true) }
        if (id != null) viewModelScope.launch {
            try {
                chatRequest { this.endCall(id) }?.let { call -> _activeCall.update { it.copy(call = call) } }
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }

    private val _groupCallState = MutableStateFlow(com.lanlaro.app.ui.screens.GroupCallState())
    /** The group call last read from the server: who is in it, and whether it ended. */
    val groupCallState: StateFlow<com.lanlaro.app.ui.screens.GroupCallState> = _groupCallState.asStateFlow()

    /** Room [roomId] as the server has it now; null when it can't be read. */
    suspend fun refreshGroupCall(roomId: String): com.lanlaro.app.ui.screens.GroupCallState? = try {
        chatRequest { getRoom(roomId) }?.also { _groupCallState.value = it }
    } catch (e: RequestFailure) {
        null
    }

    /** Ends the group call for everyone in it; each screen leaves on its next update. */
    fun endGroupCall(roomId: String) {
        viewModelScope.launch {
            try {
                chatRequest { endRoom(roomId) }
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }

    private val _callLinksState = MutableStateFlow(CallLinksState())
    val callLinksState: StateFlow<CallLinksState> = _callLinksState.asStateFlow()

    /** The user's own call links, each with the join requests waiting for an answer. */
    fun loadCallLinks() {
        _callLinksState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val links = chatRequest { getCallLinks() }?.links.orEmpty()
                _callLinksState.update { it.copy(links = links, isLoading = false) }
            } catch (e: RequestFailure) {
                _callLinksState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /** Runs one change of the call links on the server, then reloads them. */
    private fun changeCallLinks(request: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                request()
                loadCallLinks()
            } catch (e: RequestFailure) {
                _callLinksState.update { it.copy(error = e.message) }
            }
        }
    }

    fun createCallLink(title: String, isVideo: Boolean) = changeCallLinks {
        chatRequest { this.createCallLink(com.lanlaro.app.data.api.CallLinkRequestBody(title.trim().ifBlank { null }, if (isVideo) "video" else "voice")) }
    }

    /** The link stops working and is removed; a call in progress through it ends. */
    fun revokeCallLink(linkId: String) = changeCallLinks { chatRequest { this.revokeCallLink(linkId) } }

    fun answerCallLinkRequest(linkId: String, userId: String, approve: Boolean) = changeCallLinks {
        chatRequest { this.answerCallLinkRequest(linkId, userId, com.lanlaro.app.data.api.JoinRequestAnswer(approve)) }
    }

    /** Joins by a call link (its address or slug): "joined" gives the call's room; others wait for the owner. */
    fun joinCallLink(link: String) {
        val slug = link.trim().substringAfterLast('/')
        if (slug.isEmpty()) return
        _callLinksState.update { it.copy(joinSlug = slug, joinError = null) }
        viewModelScope.launch {
            try {
                val result = chatRequest { this.joinCallLink(slug) }
                _callLinksState.update { it.copy(joinStatus = result?.status, joinRoomId = result?.roomId) }
            } catch (e: RequestFailure) {
                _callLinksState.update { it.copy(joinStatus = null, joinError = e.message) }
            }
        }
    }

    /** Forgets the link being joined, withdrawing a request still waiting for the owner. */
    fun cancelCallLinkJoin() {
        val state = _callLinksState.value
        _callLinksState.update { it.copy(joinSlug = null, joinStatus = null, joinRoomId = null, joinError = null) }
        if (state.joinSlug != null && state.joinStatus == "requested") viewModelScope.launch {
            try {
                chatRequest { this.cancelCallLinkJoin(state.joinSlug) }
            } catch (e: RequestFailure) {
                showError(e)
            }
        }
    }

    // ── Media viewer and downloads ──

    private val downloads = MediaDownloads(viewModelScope, _downloadProgress, _pausedDownloads)
    private val _mediaViewer = MutableStateFlow<MediaViewerState?>(null)
    /** What the media viewer shows; null while it is closed. */
    val mediaViewer: StateFlow<MediaViewerState?> = _mediaViewer.asStateFlow()

    /**
     * A tap on a message's media: a photo opens in the media viewer; a video or file is downloaded first (a tap
     * while it downloads pauses it, the next resumes it), then the video opens in the viewer and a file in its app.
     */
    private fun downloadOrOpen(context: Context, message: Message) {
        val attachment = message.fileAttachment ?: return
        if (attachment.isImage()) return openMediaViewer(message)
        downloads.toggle(context, message) { file ->
            if (attachment.isVideo()) openMediaViewer(message) else openAttachment(context, file.toURI().toString())
        }
    }
    fun cancelDownload(context: Context, message: Message) = downloads.cancel(context, message)

    /**
     * Opens the viewer on [message]'s photo or video, paging through the photos and videos of [messages] (the open
     * chat's); each file of an album is a page of its own.
     */
    fun openMediaViewer(message: Message, messages: List<Message> = _chatDetailState.value.messages) {
        val media = messages.filter { !it.viewOnce }.flatMap { m -> m.attachments.ifEmpty { listOfNotNull(m.fileAttachment) }.map { m to it } }
            .filter { (_, file) -> file.isImage() || file.isVideo() }.ifEmpty { listOf(message to message.fileAttachment!!) }
        _mediaViewer.value = MediaViewerState(
            media.map { (m, file) -> MediaItem(file, m.senderName, m.createdAt) },
            media.indexOfFirst { (m, file) -> m.id == message.id && file.fileId == message.fileAttachment?.fileId }.coerceAtLeast(0),
        )
    }
    fun closeMediaViewer() {
        _mediaViewer.value = null
    }
    /** Reply from the viewer: it closes and the chat's reply starts on the message that holds [item]'s file. */
    fun replyToMedia(item: MediaItem) {
        val message = _chatDetailState.value.messages.firstOrNull { it.fileAttachment?.fileId == item.attachment.fileId } ?: return
        closeMediaViewer()
        setReplyingTo(message)
    }

    // ── Live locations and polls ──

    private val _liveLocation = MutableStateFlow<LiveLocationShare?>(null)
    /** The live location the user is sharing, until it runs out or is stopped. */
    val liveLocation: StateFlow<LiveLocationShare?> = _liveLocation.asStateFlow()
    private var liveLocationJob: Job? = null

    private fun showStatusText(text: String?) {
        statusMessages.tryEmit(text.orEmpty() to null)
    }

    /** Puts a message the server now holds into the open chat's list, or replaces it there. */
    private fun showSent(sent: Message?) {
        if (sent == null || sent.chatId != activeChatId) return
        val message = shown(sent)
        messagesOrder.changed()
        _chatDetailState.update { s ->
            if (s.messages.any { it.id == message.id }) s.copy(messages = s.messages.map { if (it.id == message.id) message else it })
            else s.copy(messages = s.messages + message)
        }
        if (message.isMine) _messageStatusOverrides.update { it + (message.id to message.status.ifEmpty { "sent" }) }
    }

    /** Sends a message whose [content] is of [type] (a location, contact card, payment request...). */
    private fun sendTyped(chatId: String, type: String, content: String, onError: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                showSent(chatRequest { sendMessage(chatId, SendMessageRequest(content, type = type, topicId = topicByChat[chatId])) })
            } catch (e: RequestFailure) {
                onError(e.message)
            }
        }
    }

    private fun shareLiveLocation(chatId: String, latitude: Double, longitude: Double, durationSeconds: Int) =
        chatCall({ startLiveLocation(chatId, LiveLocationRequest(latitude, longitude, durationSeconds)) }) { sent ->
            sent ?: return@chatCall
            showSent(sent)
            _liveLocation.value = LiveLocationShare(chatId, sent.id, durationSeconds)
            liveLocationJob?.cancel()
            // The server ends the share when its time is up; so does the bar that offers to stop it
            liveLocationJob = viewModelScope.launch {
                followDevice(chatId, durationSeconds * 1000L)
                if (_liveLocation.value?.messageId == sent.id) _liveLocation.value = null
            }
        }

    /**
     * Sends each new fix of the device to the live location in [chatId] for [millis]; listening stops then, or when
     * the share is stopped (this is cancelled). Without a location permission the share stays at the picked point.
     */
    private suspend fun followDevice(chatId: String, millis: Long) {
        val lm = MarsApplication.appContext?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        val listener = LocationListener { fix ->
            chatCall({ updateLiveLocation(chatId, LiveLocationPoint(fix.latitude, fix.longitude)) }, ::showSent)
        }
        val provider = if (lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        val listening = lm != null && runCatching { lm.requestLocationUpdates(provider, 5_000L, 10f, listener, Looper.getMainLooper()) }.isSuccess
        try {
            delay(millis)
        } finally {
            if (listening) lm?.removeUpdates(listener)
        }
    }

    /** Ends the live location now. */
    fun stopLiveLocation() {
        val share = _liveLocation.value ?: return
        liveLocationJob?.cancel()
        _liveLocation.value = null
        chatCall({ stopLiveLocation(share.chatId) }, ::showSent)
    }

    private suspend fun findContacts(query: String, results: MutableState<List<ContactItem>>) {
        val q = query.trim()
        results.value = if (q.isEmpty()) emptyList() else try {
            chatRequest { getContacts(q) }?.contacts.orEmpty().map { ContactItem(it.userId, it.username, it.displayName) }
        } catch (_: RequestFailure) {
            emptyList()
        }
    }

    /** Each message's poll requests: a late answer can't undo a newer vote. */
    private val pollOrders = mutableMapOf<String, AnswerOrder>()

    private fun pollCall(messageId: String, request: suspend ChatApi.() -> Response<ApiResponse<Poll>>) {
        val order = pollOrders.getOrPut(messageId) { AnswerOrder() }
        val turn = order.ask()
        chatCall(request) { if (order.isNewest(turn)) showPoll(messageId, it) }
    }

    private fun showPoll(messageId: String, poll: Poll?) {
        poll ?: return
        _pollState.update { it.copy(polls = it.polls + (messageId to poll)) }
    }

    /** Creates [poll] in the chat; its system message joins the list and the dialog closes once isCreating is over without an error. */
    private fun startPoll(chatId: String, poll: Poll) {
        _pollState.update { it.copy(isCreating = true, createError = null) }
        viewModelScope.launch {
            try {
                val message = chatRequest { createPoll(chatId, PollRequest(poll.question.trim(), poll.options.map { it.text.trim() }, topicByChat[chatId])) }
                showSent(message)
                message?.let { loadPoll(it.id) }
                _pollState.update { it.copy(isCreating = false) }
            } catch (e: RequestFailure) {
                _pollState.update { it.copy(isCreating = false, createError = e.message) }
            }
        }
    }

    // ── Voice, video notes, stickers, GIFs and custom emoji ──

    private var voiceRecorder: MediaRecorder? = null
    private var voiceFile: File? = null
    private var voiceOutput: RandomAccessFile? = null
    private var voiceStartedAt = 0L
    /** A locked recording goes on hands-free and ends in the preview sheet instead of being sent at once. */
    private var voiceLocked = false
    private var voiceTicker: Job? = null

    /** Starts recording the microphone into a cache file; the running time and input levels show while it records. */
    private fun startRecorder(context: Context) {
        if (voiceRecorder != null) return
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        var output: RandomAccessFile? = null
        @Suppress("DEPRECATION")
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The recorder writes through this descriptor, which is closed when the recording ends
            output = RandomAccessFile(file, "rw").also { recorder.setOutputFile(it.fd) }
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            recorder.release()
            output?.close()
            file.delete()
            statusMessages.tryEmit(context.getString(R.string.error_generic) to null)
            return
        }
        voiceRecorder = recorder
        voiceOutput = output
        voiceFile = file
        voiceLocked = false
        voiceStartedAt = SystemClock.elapsedRealtime()
        _voiceRecordingState.value = VoiceRecordingState(isRecording = true)
        voiceTicker = viewModelScope.launch {
            while (true) {
                delay(VOICE_TICK_MS)
                val level = (voiceRecorder?.maxAmplitude ?: 0) / 32767f
                _voiceRecordingState.update {
                    it.copy(durationMs = SystemClock.elapsedRealtime() - voiceStartedAt, amplitudes = (it.amplitudes + level).takeLast(VOICE_LEVELS))
                }
            }
        }
    }

    /** Ends the recording: a locked one opens the preview sheet, otherwise it is sent to [chatId] at once. */
    private fun stopRecorder(chatId: String) {
        val file = finishVoiceRecording() ?: return
        val durationMs = SystemClock.elapsedRealtime() - voiceStartedAt
        // A tap too short to be a message leaves nothing behind
        if (durationMs < VOICE_MIN_MS) {
            file.delete()
            _voiceRecordingState.value = VoiceRecordingState()
            return
        }
        val waveform = _voiceRecordingState.value.amplitudes
        _voiceRecordingState.value = VoiceRecordingState(
            isPreviewReady = true, previewFilePath = file.absolutePath,
            previewDurationSec = ((durationMs + 500) / 1000).toInt(), previewWaveform = waveform,
        )
        if (!voiceLocked) sendVoicePreview(chatId)
    }

    /** Stops recording and throws the recording away. */
    private fun cancelRecorder() {
        finishVoiceRecording()?.delete()
        _voiceRecordingState.value = VoiceRecordingState()
    }

    /** Uploads the recording waiting in the preview and sends it as a voice message; a failure keeps the preview open. */
    private fun sendRecordedVoice(chatId: String) {
        val state = _voiceRecordingState.value
        val path = state.previewFilePath ?: return
        if (state.isSending) return
        _voiceRecordingState.update { it.copy(isSending = true) }
        viewModelScope.launch {
            val file = File(path)
            val sent = sendAttachment(chatId, file, "audio/mp4", state.previewDurationSec.toDouble(), false)
            if (sent) {
                file.delete()
                _voiceRecordingState.value = VoiceRecordingState()
            } else {
                _voiceRecordingState.update { it.copy(isSending = false) }
            }
        }
    }

    private fun discardRecordedVoice() {
        _voiceRecordingState.value.previewFilePath?.let { File(it).delete() }
        _voiceRecordingState.value = VoiceRecordingState()
    }

    /** Stops and releases the recorder; the recorded file, or null when nothing was recording. */
    private fun finishVoiceRecording(): File? {
        val recorder = voiceRecorder ?: return null
        voiceTicker?.cancel()
        runCatching { recorder.stop() }
        recorder.release()
        voiceOutput?.close()
        voiceRecorder = null
        return voiceFile.also { voiceFile = null }
    }

    /**
     * Uploads [file] and sends it to [chatId] as a voice message or (when [videoNote]) a round video, [duration]
     * seconds long; the chat shows it once the server has it. False when the upload or the send failed (the reason
     * shows in the snackbar).
     */
    private suspend fun sendAttachment(chatId: String, file: File, mime: String, duration: Double?, videoNote: Boolean): Boolean {
        val uploaded = uploadDelegate.uploadFile(file, file.name, null, mime) ?: return false
        return try {
            chatRequest { sendRecording(chatId, RecordingMessageRequest(uploaded.first, duration, videoNote, topicByChat[chatId])) }?.let(::showSentMessage)
            true
        } catch (e: RequestFailure) {
            showStatus(e)
            false
        }
    }

    /** Puts a message the server just took into the open chat (once). */
    private fun showSentMessage(message: Message) {
        if (message.chatId == activeChatId) {
            messagesOrder.changed()
            _chatDetailState.update { s -> s.copy(messages = s.messages.filterNot { it.id == message.id } + shown(message)) }
        }
    }

    // Video notes

    /** Uploads the recorded video note and sends it to [chatId] as a round video; the file goes once it is sent. */
    private fun sendRecordedVideoNote(chatId: String, file: File, durationSec: Int?) {
        viewModelScope.launch {
            if (sendAttachment(chatId, file, "video/mp4", durationSec?.toDouble(), true)) file.delete()
        }
    }

    // Stickers

    /** The user's installed sticker packs, for the stickers tab. */
    private fun loadInstalledStickerPacks() {
        _stickerPacksLoading.value = true
        viewModelScope.launch {
            try {
                var page = 1
                var packs = emptyList<StickerPack>()
                do {
                    val data = chatRequest { getStickerPacks("installed", page = page) } ?: break
                    packs = packs + data.packs
                    page++
                } while (data.hasMore)
                _stickerPacks.value = packs
            } catch (e: RequestFailure) {
                showStatus(e)
            }
            _stickerPacksLoading.value = false
        }
    }

    // GIFs

    private var gifJob: Job? = null

    /** Looks GIFs up for [query] once typing pauses; a blank query clears the results. */
    private fun searchGifsSoon(query: String) {
        gifJob?.cancel()
        if (query.isBlank()) {
            _gifResults.value = emptyList()
            _gifLoading.value = false
            return
        }
        _gifLoading.value = true
        gifJob = viewModelScope.launch {
            delay(GIF_DEBOUNCE_MS)
            _gifResults.value = try {
                chatRequest { searchGifs(query.trim()) }?.results.orEmpty()
            } catch (e: RequestFailure) {
                showStatus(e)
                emptyList()
            }
            _gifLoading.value = false
        }
    }

    // Custom emoji

    /** The custom emoji packs the server offers, for the emoji picker. */
    private val _customEmojiPacks = MutableStateFlow<List<CustomEmojiPack>>(emptyList())
    val customEmojiPacks: StateFlow<List<CustomEmojiPack>> = _customEmojiPacks.asStateFlow()

    /** Loads the custom emoji packs; their emojis (by shortcode) then show in message text. */
    fun loadCustomEmojiPacks(): Unit = chatCall({ getEmojiPacks() }) { data ->
        val packs = data?.packs.orEmpty()
        _customEmojiPacks.value = packs
        _customEmojiCache.value = packs.flatMap { it.emojis.orEmpty() }.associateBy { it.shortcode }
    }

    private companion object {
        /** How often the open chat asks for new messages and typing. */
        const val POLL_MS = 2_000L
        const val DRAFT_DELAY_MS = 500L
        /** Under the server's expiry of a typing notice. */
        const val TYPING_REPEAT_MS = 4_000L
        val URL_REGEX = Regex("https?://[^\\s]+")
        const val VOICE_TICK_MS = 100L
        /** How many recent input levels the live waveform keeps. */
        const val VOICE_LEVELS = 60
        /** Shorter recordings are dropped instead of sent. */
        const val VOICE_MIN_MS = 1_000L
        /** The pause in typing after which a GIF search goes out. */
        const val GIF_DEBOUNCE_MS = 400L
    }

    // ── Uploads ──
    init {
        uploadDelegate.showMessage = ::showUploadMessage
        uploadDelegate.showProgress = { localId, progress ->
            _uploadProgress.update { if (progress == null) it - localId else it + (localId to progress) }
        }
        uploadDelegate.showError = { text -> statusMessages.tryEmit(text to null) }
        uploadDelegate.topicOf = { topicByChat[it] }
    }

    /** Sends again a media message whose upload failed or was cancelled. */
    fun retryUpload(context: Context, message: Message) {
        // Each file of a several-file message is its own row, under "<local id>#<n>"
        uploadDelegate.retry(context, (message.localClientId ?: message.id).substringBefore('#'))
    }

    /** Puts a media message being sent (or the one the server made of it) in the open chat, in its place. */
    private fun showUploadMessage(localId: String, message: Message) {
        if (activeChatId != message.chatId) return
        val pending = message.isPending()
        // A cancelled send doesn't come back
        if (if (pending) localId in cancelledSends else takenBack(message)) return
        val item = if (pending) message else shown(message)
        if (!pending) messagesOrder.changed()
        _chatDetailState.update { s ->
            val rest = s.messages.filterNot { it.id == message.id && it.localClientId != localId }
            val at = rest.indexOfFirst { it.localClientId == localId }
            s.copy(messages = if (at < 0) rest + item else rest.toMutableList().also { it[at] = item })
        }
        _messageStatusOverrides.update {
            if (pending) it + (localId to message.status) else it - localId + (message.id to message.status.ifEmpty { "sent" })
        }
    }
}
