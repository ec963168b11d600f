package com.lanlaro.app.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import android.widget.Toast
import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.data.model.CustomEmoji
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.ResolveResult
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.ChatApi
import com.lanlaro.app.data.api.ChatSettingsRequest
import com.lanlaro.app.data.api.FolderRequest
import com.lanlaro.app.data.api.SendTextRequest
import com.lanlaro.app.data.api.DirectChatRequest
import com.lanlaro.app.data.api.RequestFailure
import com.lanlaro.app.data.api.StatusRequest
import com.lanlaro.app.data.api.chatRequest
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.ChatListRepository
import com.lanlaro.app.data.repository.OfflineQueue
import com.lanlaro.app.ui.navigation.routes.SocialRoutesTextHandler
import com.lanlaro.app.ui.screens.DiscoverScreenState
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

    /** Keys of the privacy settings another device has just changed. */
    private val _settingsSyncEvent = MutableSharedFlow<Set<String>>(extraBufferCapacity = 1)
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

    // ── Chat list (issue 4) ──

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

    /** The user's chats (the server orders them: pinned first, then by last activity) and folders. */
    fun loadChats() {
        _chatListState.update { it.copy(isLoading = !it.initialLoadComplete, isRefreshing = it.initialLoadComplete) }
        viewModelScope.launch {
            val result = ChatListRepository.call { getChats() }
            _chatListState.update {
                when (result) {
                    is ApiResult.Success -> it.copy(chats = result.data.chats, error = null)
                    is ApiResult.Error -> it.copy(error = result.message)
                }.copy(isLoading = false, isRefreshing = false, initialLoadComplete = true)
            }
        }
        listCall({ getFolders() }) { data -> _chatFolders.value = data.folders }
    }
    /** There is no live connection to keep up here, so the list is brought up to date instead. */
    fun ensureSocketConnected() = loadChats()
    fun markChatAsRead(chatId: String) {
        // A chat the user hasn't joined has nothing to mark
        if (_chatListState.value.chats.none { it.id == chatId }) return
        listCall({ markChatRead(chatId) }, ::replaceChat)
    }
    /** A public group found by search that the user hasn't joined is joined as it opens. */
    fun checkAndJoinRecentIssue(chat: Chat) {
        if (chat.type != "group" || chat.myRole != null) return
        listCall({ joinChat(chat.id) }) { loadChats() }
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
        listCall({ createFolder(FolderRequest(name, color, emoji, chatIds)) }) { folder -> _chatFolders.update { it + folder } }
    fun editFolder(folderId: String, name: String, color: Int, emoji: String, chatIds: List<String>) =
        listCall({ updateFolder(folderId, FolderRequest(name, color, emoji, chatIds)) }) { folder ->
            _chatFolders.update { list -> list.map { if (it.id == folder.id) folder else it } }
        }
    fun deleteFolder(folderId: String) = listCall({ deleteFolder(folderId) }) {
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
    private fun removeChat(chatId: String) = _chatListState.update { s -> s.copy(chats = s.chats.filterNot { it.id == chatId }) }

    // ── New chat (issue 4) ──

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

    private fun showError(failure: RequestFailure) {
        MarsApplication.appContext?.let { Toast.makeText(it, failure.message, Toast.LENGTH_SHORT).show() }
    }

    // ── Statuses (issue 4) ──

    fun loadStatuses() {
        _statusLoading.value = true
        viewModelScope.launch {
            try {
                val data = chatRequest { getStatuses() }
                _myStatuses.value = data?.myStatuses.orEmpty()
                _contactStatuses.value = data?.contacts.orEmpty()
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
                onDone()
            } catch (_: RequestFailure) {
                loadStatuses()
            }
        }
    }

    // ── The open chat (issue 5) ──

    fun loadChat(chatId: String): Unit = TODO("issue 5")
    /** Brings the open chat's details up to date with [chat] as the chat list knows it. */
    fun syncChat(chat: Chat?, chatId: String): Unit = TODO("issue 5")
    fun onChatLifecycleEvent(chatId: String, event: Lifecycle.Event): Unit = TODO("issue 5")
    fun refresh(chatId: String): Unit = TODO("issue 5")
    fun leaveChatScreen(): Unit = TODO("issue 5")
    fun loadOlderMessages(): Unit = TODO("issue 5")
    fun jumpToMessage(messageId: String): Unit = TODO("issue 5")
    fun markAsRead(chatId: String): Unit = TODO("issue 5")
    fun sendMessage(chatId: String, text: String, chat: Chat?): Unit = TODO("issue 5")
    fun onTypingChanged(isTyping: Boolean): Unit = TODO("issue 5")
    fun updateDraft(chatId: String, text: String): Unit = TODO("issue 5")
    fun joinChat(chat: Chat): Unit = TODO("issue 5")
    fun subscribeChannel(chatId: String): Unit = TODO("issue 5")
    fun leaveChat(chatId: String) = listCall({ leaveChat(chatId) }) { removeChat(chatId) }
    fun deleteChat(chatId: String) = listCall({ deleteChat(chatId) }) { removeChat(chatId) }
    fun clearHistory(chatId: String) = listCall({ clearChatHistory(chatId) }, ::replaceChat)
    fun setMuted(chatId: String, muted: Boolean): Unit = TODO("issue 5")
    fun setAutoDelete(chatId: String, seconds: Int): Unit = TODO("issue 5")
    fun togglePostAsGroup() = _chatDetailState.update { it.copy(isPostingAsGroup = !it.isPostingAsGroup) }
    // added for the chat screen
    fun forwardMessage(fromChatId: String, messageId: String, toChatId: String): Unit = TODO("issue 5")
    fun showEditHistory(messageId: String): Unit = TODO("issue 5")
    fun setDmAesCode(chatId: String, code: String): Unit = TODO("issue 5")
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
    /** The userId of the member of [groupMembers] with this @username, else of any user with it. */
    suspend fun resolveUsername(username: String, groupMembers: List<ChatMember>): String? = TODO("issue 5")

    // Message actions
    fun pinMessage(chatId: String, messageId: String): Unit = TODO("issue 5")
    fun unpinMessage(chatId: String, messageId: String): Unit = TODO("issue 5")
    fun deleteMessage(chatId: String, messageId: String): Unit = TODO("issue 5")
    fun recallMessage(messageId: String): Unit = TODO("issue 5")
    fun react(messageId: String, emoji: String): Unit = TODO("issue 5")
    fun toggleSaved(messageId: String): Unit = TODO("issue 5")
    fun startEditing(message: Message) {
        _editingState.value = EditingState(messageId = message.id, originalContent = message.content, isEditing = true)
    }
    fun submitEdit(text: String): Unit = TODO("issue 5")
    fun editMessage(messageId: String, content: String): Unit = TODO("issue 5")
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

    // Polls
    fun loadPoll(messageId: String): Unit = TODO("issue 5")
    fun vote(messageId: String, optionId: String): Unit = TODO("issue 5")
    fun closePoll(messageId: String): Unit = TODO("issue 5")
    fun createPoll(chatId: String, poll: Poll): Unit = TODO("issue 5")

    // Read receipts and reaction details
    fun onShowReadReceipts(messageId: String): Unit = TODO("issue 5")
    fun onDismissReadReceiptSheet() {
        _readReceiptsState.value = ReadReceiptsState()
    }
    fun onShowReactions(messageId: String): Unit = TODO("issue 5")
    fun dismissReactionDetails() {
        _reactionDetailState.value = ReactionDetailState()
    }

    // In-chat search; search and clearSearchFilters also serve the Search destination
    fun openInChatSearch() = _inChatSearchState.update { it.copy(isActive = true) }
    fun closeInChatSearch() {
        _inChatSearchState.value = InChatSearchState()
    }
    fun search(query: String): Unit = TODO("issue 5")
    fun setSearchFilterDate(date: String?): Unit = TODO("issue 5")
    fun setSearchFilterSender(senderId: String?, name: String?): Unit = TODO("issue 5")
    fun clearSearchFilters(): Unit = TODO("issue 5")
    fun goToSearchResult(index: Int): Unit = TODO("issue 5")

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
    fun bulkDeleteSelected(): Unit = TODO("issue 5")
    fun saveSelected(): Unit = TODO("issue 5")

    // Channel post comments
    fun openComments(chatId: String, messageId: String): Unit = TODO("issue 5")
    fun postComment(text: String): Unit = TODO("issue 5")
    fun deleteComment(commentId: String): Unit = TODO("issue 5")
    fun loadMoreComments(): Unit = TODO("issue 5")
    fun reactToComment(chatId: String, commentId: String, emoji: String): Unit = TODO("issue 5")
    fun closeComments() {
        _commentsState.value = CommentsState()
    }

    // Threads
    fun openThread(message: Message): Unit = TODO("issue 5")
    fun sendThreadReply(text: String): Unit = TODO("issue 5")
    fun loadMoreThread(): Unit = TODO("issue 5")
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
    ): Unit = TODO("issue 5")
    /** Writes a Ready export to the picked [uri]; null means the user cancelled. */
    fun exportResult(
        context: Context,
        uri: Uri?,
        state: ExportState,
        message: MutableState<String?>,
        action: MutableState<(() -> Unit)?>
    ): Unit = TODO("issue 5")
    fun resetExportState() {
        _exportState.value = ExportState.Idle
    }

    // ── Attachments and media (issue 6) ──

    fun startVoiceRecording(context: Context): Unit = TODO("issue 6")
    fun stopVoiceRecording(chatId: String): Unit = TODO("issue 6")
    fun cancelVoiceRecording(): Unit = TODO("issue 6")
    fun lockVoiceRecording(): Unit = TODO("issue 6")
    fun sendVoicePreview(chatId: String): Unit = TODO("issue 6")
    fun discardVoicePreview(): Unit = TODO("issue 6")
    fun dismissVoicePreview(): Unit = TODO("issue 6")
    fun sendImages(context: Context, chatId: String, uris: List<Uri>, caption: String): Unit = TODO("issue 6")
    fun sendFiles(context: Context, chatId: String, uris: List<Uri>, caption: String): Unit = TODO("issue 6")
    fun sendVideoNote(context: Context, chatId: String, file: File): Unit = TODO("issue 6")
    fun sendLocation(chatId: String, latitude: Double, longitude: Double): Unit = TODO("issue 6")
    fun startLiveLocation(chatId: String, latitude: Double, longitude: Double, durationSeconds: Int): Unit =
        TODO("issue 6")
    fun sendPayment(chatId: String, amount: String, note: String): Unit = TODO("issue 6")
    fun onTransferConfirmed(chatId: String, amount: String, currency: String): Unit = TODO("issue 6")
    /** Sends [contact] as a contact card; a failure is written to [error]. */
    fun sendContact(chatId: String, contact: ContactItem, error: MutableState<String?>): Unit =
        sendContact(chatId, contact) { error.value = it }
    /** Sends [contact] as a contact card; [onError] gets the message of a failure. */
    fun sendContact(chatId: String, contact: ContactItem, onError: (String?) -> Unit): Unit = TODO("issue 6")
    /** Server contacts matching [query], for the contact picker; empty for a blank query. */
    suspend fun searchContacts(query: MutableState<String>, results: MutableState<List<ContactItem>>): Unit =
        TODO("issue 6")
    fun openAttachment(context: Context, url: String): Unit = TODO("issue 6")
    fun downloadFile(context: Context, message: Message): Unit = TODO("issue 6")
    fun cancelUpload(): Unit = TODO("issue 6")
    fun onSearchGifs(query: String): Unit = TODO("issue 6")
    fun sendGif(chat: Chat, gifUrl: String): Unit = TODO("issue 6")
    fun onLoadStickerPacks(): Unit = TODO("issue 6")
    fun sendSticker(chat: Chat, stickerId: String): Unit = TODO("issue 6")

    // ── People, groups and channels (issue 7) ──

    fun addContact(userId: String): Unit = TODO("issue 7")
    fun removeContact(userId: String): Unit = TODO("issue 7")
    fun loadUserProfile(userId: String): Unit = TODO("issue 7")
    fun toggleBlock(userId: String, isBlocked: Boolean): Unit = TODO("issue 7")
    fun shareContact(userId: String, context: Context): Unit = TODO("issue 7")

    // Search destination
    fun updateSearchQuery(query: String) = _advancedSearchState.update { it.copy(query = query) }
    fun onAdvancedSearchQueryChanged(query: String) = updateSearchQuery(query)
    fun setSearchChatFilter(chatId: String?): Unit = TODO("issue 7")
    fun openSearchResult(chatId: String, messageId: String): Unit = TODO("issue 7")
    fun clearAdvancedSearch() {
        _advancedSearchState.value = AdvancedSearchState()
    }

    // Channel info
    fun loadChannelInfo(channelId: String, cachedChat: Chat?): Unit = TODO("issue 7")
    fun startEditingChannel(channelId: String) = _channelState.update { it.copy(isEditing = true, editError = null) }
    fun updateChannel(channelId: String, name: String, description: String): Unit = TODO("issue 7")
    fun loadChannelSubscribers(channelId: String): Unit = TODO("issue 7")
    fun deleteChannel(channelId: String): Unit = TODO("issue 7")
    fun leaveChannel(channelId: String): Unit = TODO("issue 7")
    fun createChannelInviteLink(channelId: String): Unit = TODO("issue 7")
    fun revokeChannelInviteLink(channelId: String): Unit = TODO("issue 7")
    fun addChannelSubscriber(channelId: String, userId: String): Unit = TODO("issue 7")
    fun loadChannelContacts(): Unit = TODO("issue 7")
    fun setChannelAutoDelete(channelId: String, seconds: Int): Unit = TODO("issue 7")
    fun clearChannelHistory(channelId: String): Unit = TODO("issue 7")
    /** Links [groupId] as the channel's discussion group; null unlinks it. */
    fun setDiscussionGroup(channelId: String, groupId: String?): Unit = TODO("issue 7")

    // Group info
    fun loadGroupInfo(groupId: String): Unit = TODO("issue 7")
    fun clearGroupInfo() {
        _groupInfoState.value = GroupInfoState()
    }
    fun loadGroupMembers(groupId: String): Unit = TODO("issue 7")
    fun updateGroup(groupId: String, name: String, description: String): Unit = TODO("issue 7")
    fun addGroupMembers(groupId: String, userIds: List<String>): Unit = TODO("issue 7")
    fun addGroupMember(groupId: String, userId: String) = addGroupMembers(groupId, listOf(userId))
    fun loadGroupContacts(): Unit = TODO("issue 7")
    fun changeMemberRole(groupId: String, memberId: String, role: String): Unit = TODO("issue 7")
    fun setAdmin(groupId: String, userId: String): Unit = TODO("issue 7")
    fun removeAdmin(groupId: String, userId: String): Unit = TODO("issue 7")
    fun demoteAdmin(groupId: String, userId: String): Unit = TODO("issue 7")
    fun editAdminRights(groupId: String, userId: String, permissions: Map<String, Boolean>): Unit = TODO("issue 7")
    fun kickMember(groupId: String, userId: String): Unit = TODO("issue 7")
    fun banMember(groupId: String, userId: String): Unit = TODO("issue 7")
    fun unbanUser(groupId: String, userId: String): Unit = TODO("issue 7")
    fun loadBannedUsers(groupId: String): Unit = TODO("issue 7")
    fun transferOwnership(groupId: String, userId: String): Unit = TODO("issue 7")
    fun dismissLeaveAfterTransfer() = _groupInfoState.update { it.copy(showLeaveAfterTransfer = false) }
    fun leaveGroup(groupId: String): Unit = TODO("issue 7")
    fun deleteGroup(groupId: String): Unit = TODO("issue 7")
    fun createGroupInviteLink(groupId: String): Unit = TODO("issue 7")
    fun revokeGroupInviteLink(groupId: String): Unit = TODO("issue 7")
    fun loadGroupMedia(groupId: String): Unit = TODO("issue 7")
    fun approveJoinRequest(groupId: String, userId: String): Unit = TODO("issue 7")
    fun rejectJoinRequest(groupId: String, userId: String): Unit = TODO("issue 7")
    fun updateGroupPermission(groupId: String, key: String, value: Boolean): Unit = TODO("issue 7")
    fun setSlowMode(groupId: String, seconds: Int): Unit = TODO("issue 7")
    fun setMembersHidden(groupId: String, hidden: Boolean): Unit = TODO("issue 7")
    fun setNoForwards(groupId: String, enabled: Boolean): Unit = TODO("issue 7")
    fun loadAdminLog(groupId: String): Unit = TODO("issue 7")
    fun loadGroupStats(groupId: String): Unit = TODO("issue 7")
    fun addBannedWord(groupId: String, word: String): Unit = TODO("issue 7")
    fun removeBannedWord(groupId: String, wordId: String): Unit = TODO("issue 7")
    /** Builds the group's export (names through [nicknameResolver]) and moves exportState to Ready. */
    fun exportChat(groupId: String, context: Context, nicknameResolver: (String) -> String?): Unit = TODO("issue 7")
    /** Hands a Ready export to [launcher] to pick the file; reports an Error. */
    suspend fun handleExportState(
        state: ExportState,
        launcher: ManagedActivityResultLauncher<String, Uri?>,
        context: Context
    ): Unit = TODO("issue 7")
    fun writeExportToUri(context: Context, uri: Uri, state: ExportState): Unit = TODO("issue 7")

    // Topics
    fun loadTopics(chatId: String): Unit = TODO("issue 7")
    fun selectTopic(chatId: String, topicId: String) {
        _selectedTopicId.value = topicId
    }
    fun clearTopicSelection(chatId: String) {
        _selectedTopicId.value = null
    }
    fun createTopic(chatId: String, name: String, description: String, stickerEmoji: String?, closedTopic: Boolean): Unit =
        TODO("issue 7")
    fun editTopic(
        chatId: String,
        topicId: String,
        name: String,
        description: String,
        stickerEmoji: String?,
        closedTopic: Boolean
    ): Unit = TODO("issue 7")
    fun pinTopic(chatId: String, topicId: String): Unit = TODO("issue 7")
    fun deleteTopic(chatId: String, topicId: String): Unit = TODO("issue 7")

    // Security verification
    fun loadVerification(chatId: String): Unit = TODO("issue 7")
    fun verifyContact(userId: String): Unit = TODO("issue 7")
    fun clearVerification() {
        _verificationState.value = VerificationState()
    }
    fun clearVerificationError() = _verificationState.update { it.copy(error = null) }

    // Discover
    fun loadDiscover(): Unit = TODO("issue 7")
    fun updateDiscoverQuery(query: String) = _discoverState.update { it.copy(query = query) }
    fun searchDiscover(query: String): Unit = TODO("issue 7")
    fun loadMoreDiscover(): Unit = TODO("issue 7")
    fun joinPublicChat(chatId: String): Unit = TODO("issue 7")
    fun openPublicChat(chatId: String): Unit = TODO("issue 7")
    fun clearDiscover() {
        _discoverState.value = DiscoverScreenState()
    }

    // QR codes and invite links
    /** Acts on a scanned QR code's text (see SocialRoutesTextHandler). */
    fun handleScannedQr(code: String, navController: NavHostController) = SocialRoutesTextHandler(navController, this, 0)(code)
    fun joinByLink(invite: String) = joinByLinkDelegate.joinByLink(invite)
    fun previewInviteLink(code: String) = joinByLinkDelegate.previewInviteLink(code)
    fun joinByInviteCode(code: String) = joinByLinkDelegate.joinByLink(code)
    fun clearJoinedChatId() = joinByLinkDelegate.clearJoinedChatId()
    fun resetJoinByLinkState() = joinByLinkDelegate.reset()

    // New group and channel
    fun loadCreateGroupContacts(): Unit = TODO("issue 7")
    fun searchCreateGroupContacts(query: String): Unit = TODO("issue 7")
    fun setGroupAvatar(context: Context, uri: Uri): Unit = TODO("issue 7")
    fun createGroup(name: String, description: String, memberIds: List<String>, isChannel: Boolean): Unit = TODO("issue 7")
    fun resetCreateGroupState() {
        _createGroupState.value = CreateGroupState()
    }
    fun setChannelAvatar(context: Context, uri: Uri): Unit = TODO("issue 7")
    fun createChannel(name: String, description: String, username: String): Unit = TODO("issue 7")
    fun resetCreateChannelState() {
        _createChannelState.value = CreateChannelState()
    }

    // Saved messages
    fun loadSavedMessages(): Unit = TODO("issue 7")
    fun loadMoreSavedMessages(): Unit = TODO("issue 7")
    fun unsaveMessage(messageId: String): Unit = TODO("issue 7")

    // ── Settings (issue 8) ──

    fun loadStorageStats(): Unit = TODO("issue 8")
    fun loadSessions(): Unit = TODO("issue 8")
    fun terminateSession(sessionId: String): Unit = TODO("issue 8")
    fun terminateOtherSessions(): Unit = TODO("issue 8")
    /** Signs in another device that shows a link-device QR code. */
    fun linkDeviceByToken(token: String): Unit = TODO("issue 8")
    fun loadBlockedUserCount(): Unit = TODO("issue 8")
    fun updatePrivacySetting(field: String, value: Any): Unit = TODO("issue 8")
    fun loadScheduledMessages(): Unit = TODO("issue 8")
    fun loadMoreScheduledMessages(): Unit = TODO("issue 8")
    fun deleteScheduledMessage(id: String): Unit = TODO("issue 8")
    fun sendScheduledMessageNow(id: String): Unit = TODO("issue 8")
    /** [time] is the new send time, ISO 8601. */
    fun updateScheduledMessage(id: String, content: String, time: String): Unit = TODO("issue 8")

    // ── Calls (issue 9) ──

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
    fun startCall(userId: String, isVideo: Boolean): Unit = TODO("issue 9")
}
