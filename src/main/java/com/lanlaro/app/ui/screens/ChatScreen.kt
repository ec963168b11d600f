/*
 * Renders one chat from its parameters. It turns the message list into rows with
 * buildMessageListItems, lays them out in a LazyColumn inside a Scaffold, and swaps the top bar,
 * bottom bar and floating button as selection, search, membership and scroll position change.
 * Nearly all data and actions come in as parameters. The screen itself keeps only UI state: the
 * composer text, dialog flags, the pending jump target, the highlight and the set of message keys
 * already seen. Effects keyed on the built rows drive scrolling: the first non-empty build places
 * the unread divider and jumps to the bottom, later builds animate new arrivals, and a pending
 * jump id either scrolls to its row or asks for the page that holds it. Two suspend helpers at the
 * end call the chat API directly for reports and scheduled sends and return the text for the
 * status snackbar.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Topic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.NetworkMonitor
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.Comment
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.data.model.LinkPreview
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.MessageReader
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.InlineTrigger
import com.lanlaro.app.ui.components.AttachBottomSheetContent
import com.lanlaro.app.ui.components.AttachOption
import com.lanlaro.app.ui.components.ChatDialogsLambda1
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.lanlaro.app.ui.components.ConfirmClearHistoryDescription
import com.lanlaro.app.ui.components.ConfirmClearHistoryTitle
import com.lanlaro.app.ui.components.ConfirmDeleteChatDescription
import com.lanlaro.app.ui.components.ConfirmDeleteChatTitle
import com.lanlaro.app.ui.components.MessageListItem
import com.lanlaro.app.ui.components.ReplyQuoteLambda
import com.lanlaro.app.ui.screens.chat.ChatMessageItemContent
import com.lanlaro.app.ui.screens.chat.DateSeparator
import com.lanlaro.app.ui.screens.chat.chatMessageListItemKey
import com.pandatalk.app.debug.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The signed-in account's plan (the user's tier, which the subscription fills), read by the chat's bubbles. */
internal val LocalAccountTier = androidx.compose.runtime.compositionLocalOf<String?> { null }

/** The chat screen: messages, composer, and the chat's sheets and dialogs. Takes what ChatRouteContent passes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    chat: Chat?,
    messages: List<Message>,
    isLoading: Boolean,
    isSending: Boolean,
    error: String?,
    typingUser: String?,
    isRecording: Boolean,
    recordingDuration: Long,
    amplitudeData: List<Float>,
    channelDetails: ChannelDetails?,
    pinnedMessages: List<Message>,
    onSendMessage: (String) -> Unit,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onJoinChat: () -> Unit,
    isJoining: Boolean,
    joinRequestPending: Boolean,
    onAttachmentSelected: (String) -> Unit,
    onOpenFile: (String) -> Unit,
    onStopRecording: () -> Unit,
    onOpenChatInfo: () -> Unit,
    onOpenUserProfile: (String) -> Unit,
    onStartRecording: () -> Unit,
    onStartVideoNote: () -> Unit,
    onCancelRecording: () -> Unit,
    onLockRecording: () -> Unit,
    onPinMessage: (String) -> Unit,
    onUnpinMessage: (String) -> Unit,
    onTypingChanged: (Boolean) -> Unit,
    onDeleteMessage: (String) -> Unit,
    onRecallMessage: (String) -> Unit,
    onForwardMessage: (String) -> Unit,
    reactions: Map<String, List<Reaction>>,
    messageStatuses: Map<String, String>,
    onReact: (String, String) -> Unit,
    pollsByMessage: Map<String, Poll>,
    onVote: (String, String) -> Unit,
    onLoadPoll: (String) -> Unit,
    onClosePoll: (String) -> Unit,
    onCreatePoll: (Poll) -> Unit,
    isCreatingPoll: Boolean,
    pollCreateError: String?,
    editingMessageId: String?,
    editingMessageContent: String,
    isEditing: Boolean,
    onEditMessage: (Message) -> Unit,
    onConfirmEdit: (String) -> Unit,
    onSaveEdit: (String, String) -> Unit,
    onCancelEdit: () -> Unit,
    replyingToMessage: Message?,
    onReply: (Message) -> Unit,
    onCancelReply: () -> Unit,
    savedMessageIds: Set<String>,
    onToggleSaveMessage: (String) -> Unit,
    initialDraftText: String,
    onDraftChanged: (String) -> Unit,
    isChannelMember: Boolean,
    onSubscribe: () -> Unit,
    onLeaveChat: () -> Unit,
    isMuted: Boolean,
    onToggleMute: () -> Unit,
    onDeleteChat: () -> Unit,
    onClearHistory: () -> Unit,
    autoDeleteSeconds: Int,
    onSetAutoDelete: (Int) -> Unit,
    onShowReadReceipts: (String) -> Unit,
    readReceiptReaders: List<MessageReader>,
    readReceiptCount: Int,
    isReadReceiptLoading: Boolean,
    readReceiptError: String?,
    isSheetVisible: Boolean,
    onDismissReadReceiptSheet: () -> Unit,
    onOpenDirectChat: (String) -> Unit,
    isSearchActive: Boolean,
    searchQuery: String,
    searchResults: List<Message>,
    searchCurrentIndex: Int,
    searchTotalResults: Int,
    isSearching: Boolean,
    searchFilterDate: String?,
    searchFilterSenderId: String?,
    searchFilterSenderName: String?,
    searchMembers: List<ChatMember>,
    onOpenSearch: () -> Unit,
    onCloseSearch: () -> Unit,
    onSearch: (String) -> Unit,
    onFilterByDate: (String?) -> Unit,
    onSearchResultSelected: (Int) -> Unit,
    onFilterByUser: (String?, String?) -> Unit,
    onClearSearchFilters: () -> Unit,
    linkPreviews: Map<String, LinkPreview>,
    isReactionSheetVisible: Boolean,
    reactionDetailEmoji: List<MessageReactionEntity>,
    reactionDetailUsers: Map<String, User>,
    isReactionDetailLoading: Boolean,
    reactionDetailError: String?,
    onShowReactions: (String) -> Unit,
    onDismissReactions: () -> Unit,
    isMultiSelectActive: Boolean,
    multiSelectIds: Set<String>,
    isBulkDeleting: Boolean,
    onEnterSelectionMode: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    onExitSelectionMode: () -> Unit,
    onBulkDelete: () -> Unit,
    onBulkSave: () -> Unit,
    statusMessage: String?,
    statusAction: (() -> Unit)?,
    onDismissStatus: () -> Unit,
    slowModeRemaining: Int,
    gifResults: List<String>,
    gifLoading: Boolean,
    onSearchGifs: (String) -> Unit,
    onSelectGif: (String) -> Unit,
    isCommentsSheetVisible: Boolean,
    comments: List<Comment>,
    commentsTotal: Int,
    commentsHasMore: Boolean,
    commentsLoading: Boolean,
    commentsSending: Boolean,
    commentsError: String?,
    onOpenComments: (String) -> Unit,
    onPostComment: (String) -> Unit,
    onDeleteComment: (String) -> Unit,
    onLoadMoreComments: () -> Unit,
    onCloseComments: () -> Unit,
    onReactToComment: (String, String) -> Unit,
    onVoiceCall: (() -> Unit)?,
    onVideoCall: (() -> Unit)?,
    targetMessageId: String?,
    totalUnreadCount: Int,
    canSendMessages: Boolean,
    canSendMedia: Boolean = true,
    // Whether the user may pin here: a group's admins, or its members where the group's permissions allow it
    canPinMessages: Boolean = true,
    uploadProgress: Map<String, Float>,
    onCancelUpload: (Message) -> Unit,
    downloadProgress: Map<String, Float>,
    pausedDownloads: Set<String>,
    onDownloadFile: (Message) -> Unit,
    pendingAttachmentUris: List<Uri>,
    onSendPendingFiles: (String) -> Unit,
    onRemoveAttachment: (Uri) -> Unit,
    onClearAttachments: () -> Unit,
    stickerPacks: List<StickerPack>,
    stickerPacksLoading: Boolean,
    onLoadStickerPacks: () -> Unit,
    onSelectSticker: (String) -> Unit,
    topicName: String?,
    topicIconColor: String?,
    onOpenTopics: () -> Unit,
    adminTitleMap: Map<String, String>,
    canPostAsGroup: Boolean,
    isPostingAsGroup: Boolean,
    onTogglePostAsGroup: () -> Unit,
    chatTitle: String,
    isVerified: Boolean,
    onMarkAsRead: () -> Unit,
    onOpenSharedMedia: () -> Unit,
    customEmojiMap: CustomEmojiMap,
    apiBaseUrl: String,
    groupMembers: List<ChatMember>,
    onMentionClick: (String) -> Unit,
    onCopyMessage: (String) -> Unit,
    onJumpToMessage: (String) -> Unit,
    canLoadOlder: Boolean,
    isLoadingOlder: Boolean,
    onLoadOlder: () -> Unit,
    threadParent: Message?,
    threadReplies: List<Message>,
    threadTotalCount: Int,
    threadHasMore: Boolean,
    threadIsLoading: Boolean,
    threadIsSending: Boolean,
    onOpenThread: (Message) -> Unit,
    onCloseThread: () -> Unit,
    onSendThreadReply: (String) -> Unit,
    onLoadMoreThread: () -> Unit,
    userCache: Map<String, User>,
    isDMAESEnabled: Boolean,
    onTransferConfirmed: (String, String) -> Unit,
    onShowEditHistory: (String) -> Unit,
    onSetDmAesCode: (String) -> Unit,
    onExportChat: () -> Unit,
    /** Opens the gallery for the media send preview; without it the gallery goes through [onAttachmentSelected]. */
    onPickMedia: (() -> Unit)? = null,
    /** Sends again a media message whose upload failed or was cancelled. */
    onRetryUpload: (Message) -> Unit = {},
    onCancelDownload: (Message) -> Unit = {},
    /** A key-change notice's Verify: opens the chat's security verification. */
    onVerifyClick: (() -> Unit)? = null,
    customEmojiPacks: List<CustomEmojiPack> = emptyList(),
    /** The oldest message from others the user hadn't read, as the server gave it; the unread divider sits above it. */
    firstUnreadId: String? = null,
) {
    // Used to launch the report and schedule requests from their dialogs, and handed to the
    // floating button.
    val scope = rememberCoroutineScope()
    // Only the floating button uses this.
    val haptics = LocalHapticFeedback.current
    // Shared by the scroll effects, the isAtBottom and atTop derived states, the floating button
    // and the floating day label, so all of them read the same scroll position.
    val listState = rememberLazyListState()
    val todayLabel = "Today"
    // Read here because the label lambda runs inside remember's calculation, where composable
    // calls such as stringResource are not allowed.
    val yesterdayLabel = stringResource(R.string.yesterday)
    // Rows are rebuilt only when the messages list changes, and today's date is read at that
    // moment. For example, on a build made on a Tuesday, a Monday message gets yesterdayLabel and
    // a Sunday message gets the medium localized date.
    val items = remember(messages) {
        val today = LocalDate.now()
        buildMessageListItems(messages) { day ->
            when (day) {
                today -> todayLabel
                today.minusDays(1) -> yesterdayLabel
                else -> day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
            }
        }
    }
    // False when chat is null, so a chat that hasn't loaded yet is treated as a non-channel.
    val isChannel = chat?.type == "channel"
    // Owners and admins may delete others' messages for everyone, and pin in channels
    val canModerate = chat?.myRole == "owner" || chat?.myRole == "admin" || channelDetails?.myRole == "owner" || channelDetails?.myRole == "admin"
    // A set, so each row can test whether it is pinned in constant time; rebuilt only when
    // pinnedMessages changes.
    val pinnedIds = remember(pinnedMessages) { pinnedMessages.map { it.id }.toSet() }

    // ── Composer text: the draft, or the message being edited ──
    var text by remember { mutableStateOf(initialDraftText) }
    // An incoming draft fills the composer only while the field is empty and no edit is open, so
    // it never overwrites what the user is typing.
    LaunchedEffect(initialDraftText) { if (text.isEmpty() && !isEditing) text = initialDraftText }
    // Opening an edit loads the edited message into the field. When the id goes back to null,
    // isEditing is false and nothing happens here, which is why the edit bar's save and close
    // clear the text themselves.
    LaunchedEffect(editingMessageId) { if (isEditing) text = editingMessageContent }

    // ── Dialogs and panels ──
    var deleteTarget by remember { mutableStateOf<Message?>(null) }
    // The message whose report dialog is open; null means the dialog is closed.
    var reportTarget by remember { mutableStateOf<Message?>(null) }
    // Each of the following flags opens its own dialog or sheet, and that dialog's dismiss resets
    // it to false.
    var showSchedule by remember { mutableStateOf(false) }
    var confirmClearHistory by remember { mutableStateOf(false) }
    var confirmDeleteChat by remember { mutableStateOf(false) }
    var confirmBulkDelete by remember { mutableStateOf(false) }
    var showAutoDelete by remember { mutableStateOf(false) }
    var showDmAes by remember { mutableStateOf(false) }
    var showAttach by remember { mutableStateOf(false) }
    var showPanels by remember { mutableStateOf(false) }
    var showPollDialog by remember { mutableStateOf(false) }
    // The parsed payment request whose pay dialog is open; its amount and currency fill the
    // dialog.
    var paymentTarget by remember { mutableStateOf<JSONObject?>(null) }

    // ── Scrolling: jump targets, highlight, new-message entry, older pages ──
    var highlightedMessageId by remember { mutableStateOf<String?>(null) }
    // Starts at targetMessageId, so a chat opened on a specific message jumps there; the
    // first-build scroll to the bottom is skipped while this is set.
    var pendingJumpId by remember { mutableStateOf(targetMessageId) }
    // Ids already requested through onJumpToMessage. It is a plain set rather than state, so
    // adding to it doesn't recompose. It makes sure each missing target is asked for once, even
    // though the jump effect reruns on every rebuild.
    val askedToLoad = remember { mutableSetOf<String>() }
    // Keys of newly arrived messages. The State object itself is handed to every row, not its
    // current value.
    val animatingMessageIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Null until the first non-empty build. After that it holds the keys (localClientId, else id)
    // seen in the last build, so the next build can tell which messages are new.
    var knownKeys by remember { mutableStateOf<Set<String>?>(null) }
    // Set only on the first non-empty build, so the unread divider stays where it was while new
    // messages arrive.
    var firstUnreadMessageId by remember { mutableStateOf<String?>(null) }
    // True when the last visible row is the last row, or when nothing is laid out yet. For
    // example, with 40 rows, a last visible index of 39 gives true and 37 gives false. As derived
    // state, its readers recompose only when the Boolean actually flips.
    val isAtBottom by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            last == null || last.index >= listState.layoutInfo.totalItemsCount - 1
        }
    }
    // Runs after every rebuild of the rows.
    LaunchedEffect(items) {
        // An empty build is skipped, so knownKeys stays null and the first real page is still
        // handled as the first page.
        if (items.isEmpty()) return@LaunchedEffect
        // Keyed the same way as uploadProgress and animatingMessageIds, so one message is matched
        // by the same key across builds.
        val keys = messages.map { it.localClientId ?: it.id }.toSet()
        val previous = knownKeys
        // Stored before branching, so both the first build and later builds record the current
        // set.
        knownKeys = keys
        if (previous == null) {
            // First page: the unread divider sits above the first unread message from others (the server's, else counted)
            val unread = chat?.unreadCount ?: 0
            // The server's firstUnreadId wins. Otherwise, with an unread count of N, the divider
            // goes above the first of the last N messages from others. For example, with N = 3 and
            // others' messages a, b, c, d, e, takeLast gives c, d, e, so the divider goes above c.
            // If N exceeds the count, the oldest message from others is used; if N is 0, there is
            // no divider.
            firstUnreadMessageId = firstUnreadId ?: if (unread > 0) messages.filter { !it.isMine }.takeLast(unread).firstOrNull()?.id else null
            // An instant scroll to the last row. It is skipped while a jump is pending, so the
            // jump effect decides where the list lands.
            if (pendingJumpId == null) listState.scrollToItem(items.size - 1)
            return@LaunchedEffect
        }
        // Only the last three messages are checked. An older page prepended at the top therefore
        // never animates or scrolls, and a burst of arrivals animates at most three messages.
        val added = messages.takeLast(3).filter { (it.localClientId ?: it.id) !in previous }
        if (added.isNotEmpty()) {
            // These keys join the set that the rows use to animate entry.
            animatingMessageIds.value = animatingMessageIds.value + added.map { it.localClientId ?: it.id }
            // Follow new messages when the list was at the bottom or the user sent one
            if (isAtBottom || added.any { it.isMine }) listState.animateScrollToItem(items.size - 1)
        }
    }
    // A search result being shown is a jump target too
    LaunchedEffect(isSearchActive, searchCurrentIndex, searchResults) {
        // Any change of search index or results retargets the jump. An index outside the results
        // gives null from getOrNull, and the jump target stays unchanged.
        if (isSearchActive) searchResults.getOrNull(searchCurrentIndex)?.let { pendingJumpId = it.id }
    }
    // Keyed on items as well, so it tries again when the page holding the target arrives.
    LaunchedEffect(pendingJumpId, items) {
        val id = pendingJumpId ?: return@LaunchedEffect
        // Matches by message id, including ids inside an image grid, so a jump to a grouped photo
        // lands on its grid row. For a multi-file message, whose rows all share one id, the first
        // of those rows is used.
        val index = items.indexOfMessage(id)
        if (index < 0) {
            // Not loaded yet: the view model loads the page around it, and this runs again
            if (messages.isNotEmpty() && askedToLoad.add(id)) onJumpToMessage(id)
            return@LaunchedEffect
        }
        listState.scrollToItem(index)
        // Cleared once the list has scrolled, so later rebuilds don't pull it back to the target.
        pendingJumpId = null
        // Passed to every row as highlightedMessageId.
        highlightedMessageId = id
        delay(1500)
        if (highlightedMessageId == id) highlightedMessageId = null
    }
    // Older messages load when the top of the list comes into view
    val atTop by remember { derivedStateOf { listState.firstVisibleItemIndex == 0 && listState.layoutInfo.totalItemsCount > 0 } }
    // Loads when the first row is showing, more pages exist, none is loading, and no jump is
    // pending. pendingJumpId is read here but is not a key, so clearing it alone doesn't rerun
    // this effect.
    LaunchedEffect(atTop, canLoadOlder, isLoadingOlder) {
        if (atTop && canLoadOlder && !isLoadingOlder && pendingJumpId == null) onLoadOlder()
    }
    // Reaching the newest message marks the chat read
    LaunchedEffect(isAtBottom, messages.size) {
        // Keyed on messages.size as well, so a message arriving while the list is at the bottom
        // marks the chat read again. An empty chat never calls onMarkAsRead.
        if (isAtBottom && messages.isNotEmpty()) onMarkAsRead()
    }
    // Poll messages fetch their poll
    LaunchedEffect(messages) {
        // Poll messages are recognized by system type plus that phrase in their content. Every
        // change of messages requests all of them again, including polls already loaded.
        messages.filter { it.type == "system" && it.content.contains("created a poll:") }.forEach { onLoadPoll(it.id) }
    }
    // Finds the message that carries a poll by scanning pollsByMessage; if none is found, the poll
    // id itself is used. For example, with {"m7": Poll(id = "p2")}, "p2" maps to "m7".
    val messageIdOfPoll: (String) -> String = { pollId -> pollsByMessage.entries.firstOrNull { it.value.id == pollId }?.key ?: pollId }

    // ── Snackbars: status messages (with their action) and errors (retry reloads) ──
    val statusHost = remember { SnackbarHostState() }
    // A separate host for errors, so an error and a status can be on screen together, stacked in
    // the snackbar column.
    val errorHost = remember { SnackbarHostState() }
    val retryLabel = stringResource(R.string.retry)
    // showSnackbar suspends until the snackbar times out or its action is tapped. A retry label
    // appears only when statusAction is set. onDismissStatus runs after either outcome.
    LaunchedEffect(statusMessage) {
        val message = statusMessage ?: return@LaunchedEffect
        val result = statusHost.showSnackbar(message, actionLabel = if (statusAction != null) retryLabel else null, duration = SnackbarDuration.Short)
        if (result == SnackbarResult.ActionPerformed) statusAction?.invoke()
        onDismissStatus()
    }
    // Errors stay up longer, always offer retry, and reload through onRefresh. They are not
    // reported as dismissed.
    LaunchedEffect(error) {
        val message = error ?: return@LaunchedEffect
        if (errorHost.showSnackbar(message, actionLabel = retryLabel, duration = SnackbarDuration.Long) == SnackbarResult.ActionPerformed) onRefresh()
    }
    val context = LocalContext.current
    // The connectivity flow is created once per context. It starts as online, so the offline
    // banner doesn't flash before the first value arrives.
    val isOnline by remember(context) { NetworkMonitor.observeConnectivity(context) }.collectAsState(initial = true)

    // Order of precedence: an open edit, then pending files with the text as their caption (which
    // may be empty), then plain text. Whitespace-only text with nothing pending sends nothing, but
    // the field, the draft and the typing flag are always reset. For example, "  hi " with two
    // pending files calls onSendPendingFiles("hi").
    val send: () -> Unit = {
        val body = text.trim()
        when {
            isEditing -> onConfirmEdit(body)
            pendingAttachmentUris.isNotEmpty() -> onSendPendingFiles(body)
            body.isNotEmpty() -> onSendMessage(body)
        }
        text = ""
        onDraftChanged("")
        onTypingChanged(false)
    }

    // The top bar is chosen in this order: selection, then search, then the normal chat bar.
    Scaffold(
        topBar = {
            when {
                // Copy joins the selected messages' contents with newlines, in list order rather
                // than selection order. Forward is offered only when exactly one message is
                // selected, because singleOrNull gives null otherwise. Delete asks for
                // confirmation first.
                isMultiSelectActive -> SelectionBar(
                    count = multiSelectIds.size,
                    isBulkDeleting = isBulkDeleting,
                    onExit = onExitSelectionMode,
                    onCopy = {
                        onCopyMessage(messages.filter { it.id in multiSelectIds }.joinToString("\n") { it.content })
                        onExitSelectionMode()
                    },
                    onForward = multiSelectIds.singleOrNull()?.let { id -> { onExitSelectionMode(); onForwardMessage(id) } },
                    onSave = onBulkSave,
                    onDelete = { confirmBulkDelete = true },
                )
                // Replaces the chat bar while search is open, unless selection mode is also on.
                isSearchActive -> InChatSearchBar(
                    searchQuery, searchCurrentIndex, searchTotalResults, isSearching, searchFilterDate, searchFilterSenderId,
                    searchFilterSenderName, searchMembers, onCloseSearch, onSearch, onFilterByDate, onSearchResultSelected,
                    onFilterByUser, onClearSearchFilters,
                )
                else -> ChatTopBar(
                    chat = chat, chatTitle = chatTitle, isVerified = isVerified,
                    subtitle = chatSubtitle(chat, typingUser, channelDetails, groupMembers, userCache),
                    topicName = topicName, topicIconColor = topicIconColor, isDMAESEnabled = isDMAESEnabled,
                    onBack = onBack, onOpenChatInfo = onOpenChatInfo, onVoiceCall = onVoiceCall, onVideoCall = onVideoCall,
                ) { close ->
                    val entry: @Composable (@Composable () -> Unit, @Composable () -> Unit, () -> Unit) -> Unit = { label, icon, action ->
                        DropdownMenuItem(text = label, leadingIcon = icon, onClick = { close(); action() })
                    }
                    // Each entry closes the menu before running its action, through the entry
                    // helper above; entries appear in the order they are called.
                    entry({ ChatScreenLambda1.`INSTANCE$4`() }, { ChatScreenLambda1.`INSTANCE$5`() }, onOpenSearch)
                    entry({ ChatScreenLambda1.`INSTANCE$8`() }, { ChatScreenLambda1.`INSTANCE$9`() }, onOpenSharedMedia)
                    entry(
                        { Text(stringResource(if (isMuted) R.string.action_unmute else R.string.action_mute)) },
                        { Icon(if (isMuted) Icons.Filled.Notifications else Icons.Filled.NotificationsOff, null, Modifier.size(20.dp)) },
                        onToggleMute,
                    )
                    // Topics exist only for groups.
                    if (chat?.type == "group") entry({ Text(stringResource(R.string.topics_title)) }, { Icon(Icons.Filled.Topic, null, Modifier.size(20.dp)) }, onOpenTopics)
                    // A checkbox entry whose icon shows the current post-as-group setting.
                    if (canPostAsGroup) entry(
                        { Text("Post as group") },
                        { Icon(if (isPostingAsGroup) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank, null, Modifier.size(20.dp)) },
                        onTogglePostAsGroup,
                    )
                    // Direct chats only; opens the DmAes code dialog.
                    if (chat?.type == "direct") entry({ ChatScreenLambda4.instance2() }, { Icon(Icons.Filled.Lock, null, Modifier.size(20.dp)) }) { showDmAes = true }
                    entry({ ChatScreenLambda1.`INSTANCE$12`() }, { ChatScreenLambda1.`INSTANCE$13`() }) { showAutoDelete = true }
                    entry({ ChatScreenLambda1.`INSTANCE$10`() }, { ChatScreenLambda1.`INSTANCE$11`() }) { confirmClearHistory = true }
                    // Offered in groups where the user has no role yet.
                    if (chat?.type == "group" && chat.myRole == null) entry({ ChatScreenLambda1.`INSTANCE$19`() }, { ChatScreenLambda1.`INSTANCE$20`() }, onJoinChat)
                    // Membership also counts a channel subscription, so channel subscribers get
                    // the leave entry too.
                    val isMember = chat?.myRole != null || isChannelMember
                    val isOwner = chat?.myRole == "owner" || channelDetails?.myRole == "owner"
                    // Owners are not offered leave; it is shown only to members of a group or
                    // channel who are not the owner.
                    if ((chat?.type == "group" || isChannel) && isMember && !isOwner) {
                        entry({ ChatScreenLambda1.`INSTANCE$21`() }, { ChatScreenLambda1.`INSTANCE$22`() }, onLeaveChat)
                    }
                    // Export runs at once; delete, below, asks for confirmation first.
                    entry({ ChatScreenLambda1.`INSTANCE$15`() }, { ChatScreenLambda1.`INSTANCE$16`() }, onExportChat)
                    entry({ ChatScreenLambda1.`INSTANCE$17`() }, { ChatScreenLambda1.`INSTANCE$18`() }) { confirmDeleteChat = true }
                }
            }
        },
        snackbarHost = {
            Column {
                // Status snackbars stack above error snackbars.
                SnackbarHost(statusHost)
                SnackbarHost(errorHost) { data -> ChatScreenLambda33.INSTANCE0(data) }
            }
        },
        bottomBar = {
            Column {
                // The reply bar shows the replied message's sender and text, with cancel.
                replyingToMessage?.let { reply ->
                    ComposerContextBar(reply.senderName, reply.content, null, onCancelReply) { ChatScreenLambda1.`INSTANCE$23`() }
                }
                // The edit bar's save sends the current trimmed composer text through onSaveEdit,
                // then leaves edit mode and clears the field. Its close discards the edit. The
                // send button takes the other path, onConfirmEdit.
                if (isEditing) {
                    ComposerContextBar(
                        stringResource(R.string.label_edit_message), editingMessageContent,
                        onSave = { editingMessageId?.let { onSaveEdit(it, text.trim()) }; onCancelEdit(); text = "" },
                        onClose = { onCancelEdit(); text = "" },
                    ) { ChatScreenLambda1.`INSTANCE$24`() }
                }
                // Outside channels, membership means the chat gives the user a role.
                val isMember = chat?.myRole != null
                // The join bar replaces the composer whenever canSendMessages is false. It
                // receives channel membership in a channel and role membership elsewhere.
                if ((isChannel && !isChannelMember && !canSendMessages) || (!canSendMessages)) {
                    ChatJoinBar(isChannel, if (isChannel) isChannelMember else isMember, isJoining, joinRequestPending, onSubscribe, onJoinChat)
                } else {
                    // Typing the start of "@poll" offers the poll creator (not in direct chats, which have no polls)
                    val inline = remember { InlineTrigger() }
                    // The hint shows when the text has at least two characters and is a prefix of
                    // inline.trigger, outside direct chats. A single character never shows it, and
                    // text longer than the trigger never matches.
                    if (chat?.type != "direct" && text.length > 1 && inline.trigger.startsWith(text)) {
                        // Tapping the hint clears the text and opens the poll dialog.
                        Row(
                            Modifier.fillMaxWidth().clickable { text = ""; showPollDialog = true }.padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("${inline.icon} ${inline.trigger}", fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(inline.descResId), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // The draft is updated only outside edit mode, so editing a message never
                    // replaces the saved draft. The typing flag follows whether the field is
                    // non-empty. Attaching is gated by canSendMedia.
                    ChatComposer(
                        text = text,
                        onTextChange = { value ->
                            text = value
                            if (!isEditing) onDraftChanged(value)
                            onTypingChanged(value.isNotEmpty())
                        },
                        isSending = isSending, slowModeRemaining = slowModeRemaining,
                        pendingAttachmentUris = pendingAttachmentUris, onRemoveAttachment = onRemoveAttachment, onClearAttachments = onClearAttachments,
                        isRecording = isRecording, recordingDuration = recordingDuration, amplitudeData = amplitudeData,
                        onSend = send, onAttach = { showAttach = true }, canAttach = canSendMedia, onOpenPanels = { showPanels = true }, onSchedule = { showSchedule = true },
                        onStartRecording = onStartRecording, onStopRecording = onStopRecording,
                        onCancelRecording = onCancelRecording, onLockRecording = onLockRecording,
                    )
                }
            }
        },
        floatingActionButton = {
            if (!isAtBottom) `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4`(totalUnreadCount, haptics, scope, listState, items)()
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The offline banner slides in and out as connectivity changes.
            AnimatedVisibility(visible = !isOnline) { ChatScreenLambda33.INSTANCE7(Unit) }
            // The pinned bar is hidden during search and selection.
            if (pinnedMessages.isNotEmpty() && !isSearchActive && !isMultiSelectActive) {
                // coerceIn keeps this index within range when the pinned list shrinks.
                var pinIndex by remember { mutableIntStateOf(0) }
                // Each tap jumps to the pin being shown, then advances cyclically. For example,
                // with 3 pins at index 2, a tap jumps to the third pin and the index becomes 0.
                val shown = pinnedMessages[pinIndex.coerceIn(0, pinnedMessages.size - 1)]
                PinnedBar(
                    pinned = shown, position = pinIndex.coerceIn(0, pinnedMessages.size - 1), count = pinnedMessages.size,
                    onClick = {
                        pendingJumpId = shown.id
                        pinIndex = (pinIndex + 1) % pinnedMessages.size
                    },
                    onUnpin = { onUnpinMessage(shown.id) },
                )
            }
            // Takes all the height left below the banner and pinned bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The spinner shows only when nothing is loaded; messages already in the list stay
                // visible while loading.
                if (isLoading && messages.isEmpty()) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }
                // One spring, remembered once and shared by all rows for their placement
                // animation.
                val placementSpec = remember { spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntOffset.VisibilityThreshold) }
                LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Row keys come from chatMessageListItemKey, so the LazyColumn keeps each
                    // row's state and position when rows are added or removed.
                    items(items.size, key = { index -> chatMessageListItemKey(index, items[index]) }) { index ->
                        val item = items[index]
                        // Non-null only for plain message rows. For headers and image grids it is
                        // null, so uploadProgress is null and onCancelUpload does nothing for
                        // those rows.
                        val message = (item as? MessageListItem.MessageItem)?.message
                        // Upload progress is looked up by localClientId first, then by id. The
                        // search highlight and query are passed only while search is open. Sender
                        // names show only in groups. A thread opens only when its message is in
                        // the loaded list.
                        ChatMessageItemContent(
                            index = index, items = items, placementSpec = placementSpec,
                            firstUnreadMessageId = firstUnreadMessageId, polls = pollsByMessage,
                            highlightedMessageId = highlightedMessageId, animatingMessageIds = animatingMessageIds,
                            chat = chat, onVerifyClick = onVerifyClick,
                            onVotePoll = { pollId, optionId -> onVote(messageIdOfPoll(pollId), optionId) },
                            onClosePoll = { pollId -> onClosePoll(messageIdOfPoll(pollId)) },
                            onDeletePoll = { pollId -> onDeleteMessage(messageIdOfPoll(pollId)) },
                            isChannel = isChannel, messageReactions = reactions,
                            onFileDownload = onDownloadFile,
                            onForwardMessage = { onForwardMessage(it.id) },
                            canPostHere = canSendMessages,
                            onReplyMessage = onReply,
                            onPinMessage = { onPinMessage(it.id) }, onUnpinMessage = { onUnpinMessage(it.id) },
                            onReactionToggle = onReact, onReactionLongPress = onShowReactions,
                            onEditMessage = onEditMessage,
                            onDeleteMessageStable = { deleteTarget = it },
                            canModerate = canModerate, canPinMessages = canPinMessages,
                            savedMessageIds = savedMessageIds, onSaveToggle = { onToggleSaveMessage(it.id) },
                            pinnedIds = pinnedIds, linkPreviews = linkPreviews,
                            isSelectionMode = isMultiSelectActive, selectedMessageIds = multiSelectIds,
                            onToggleMessageSelection = onToggleSelection, onEnterSelectionMode = onEnterSelectionMode,
                            onCommentsClick = onOpenComments, onMentionClick = onMentionClick,
                            onSelfHostUrlDownload = { _, url -> onOpenFile(url) },
                            uploadProgress = message?.let { uploadProgress[it.localClientId ?: it.id] ?: uploadProgress[it.id] },
                            searchHighlightId = if (isSearchActive) searchResults.getOrNull(searchCurrentIndex)?.id else null,
                            inChatSearchQuery = if (isSearchActive) searchQuery else null,
                            adminTitleMap = adminTitleMap, messageStatusOverrides = messageStatuses, userInfoCache = userCache,
                            showSenderNames = chat?.type == "group",
                            onCancelUpload = { message?.let(onCancelUpload) },
                            // A failed send is sent again (an album through its caption row, "<local id>#caption"); a pending one is dropped
                            onRetryPending = { if (it.fileAttachment != null || '#' in it.localClientId.orEmpty()) onRetryUpload(it) else onSendMessage(it.content) },
                            onDismissPending = { onDeleteMessage(it.id) },
                            onScrollToMessageStable = { id -> pendingJumpId = id },
                            onStatusClick = { if (it.isMine) onShowReadReceipts(it.id) },
                            onAvatarClick = onOpenUserProfile,
                            currentUserTier = LocalAccountTier.current,
                            customEmojiCache = customEmojiMap, emojiBaseUrl = apiBaseUrl,
                            onEditHistoryClick = onShowEditHistory,
                            onThreadClick = { id -> messages.firstOrNull { it.id == id }?.let(onOpenThread) },
                            downloadProgress = downloadProgress, pausedDownloads = pausedDownloads,
                            onCancelDownload = onCancelDownload,
                            onReportMessage = { reportTarget = it },
                        )
                        // A payment request from someone else can be paid from the chat
                        if (message != null && message.type == "payment_request" && !message.isMine) {
                            // Parsed once per content. Content that isn't valid JSON gives null,
                            // and no pay button is shown.
                            val request = remember(message.content) { runCatching { JSONObject(message.content) }.getOrNull() }
                            if (request != null) {
                                // Stores the parsed request, which opens the pay dialog.
                                TextButton(onClick = { paymentTarget = request }, modifier = Modifier.padding(start = 16.dp)) { Text(stringResource(R.string.payment_send)) }
                            }
                        }
                    }
                }
                // A small spinner over the top of the list while an older page loads.
                if (isLoadingOlder) {
                    CircularProgressIndicator(Modifier.align(Alignment.TopCenter).padding(8.dp).size(24.dp), strokeWidth = 2.dp)
                }
                // The day of the first visible row floats at the top while scrolling
                val dayLabel by remember(items) { derivedStateOf { ReplyQuoteLambda(listState, 10, items)() as String } }
                // The floating day label shows only during a scroll and only when the label is
                // non-empty.
                if (listState.isScrollInProgress && dayLabel.isNotEmpty()) {
                    Box(Modifier.align(Alignment.TopCenter).padding(top = 4.dp)) { DateSeparator(dayLabel) }
                }
            }
        }
    }

    // ── Sheets ──
    if (showAttach) {
        // Every choice closes the sheet before it is handled.
        ModalBottomSheet(onDismissRequest = { showAttach = false }) {
            AttachBottomSheetContent(
                onOptionSelected = { id ->
                    showAttach = false
                    when (val option = AttachOption.fromSheetId(id)) {
                        // The gallery opens the media preview when onPickMedia is provided;
                        // otherwise it goes through onAttachmentSelected with the option's key.
                        AttachOption.GALLERY -> onPickMedia?.invoke() ?: onAttachmentSelected(option.key)
                        // Polls open the same dialog as the composer hint.
                        AttachOption.POLL -> showPollDialog = true
                        AttachOption.VIDEO_NOTE -> onStartVideoNote()
                        // An id that maps to no option is ignored.
                        null -> Unit
                        else -> onAttachmentSelected(option.key)
                    }
                },
                canSendPolls = chat?.type != "direct",
            )
        }
    }
    // Picking a GIF or sticker closes the sheet; inserting an emoji appends its code to the
    // composer text and leaves the sheet open.
    if (showPanels) {
        GifStickerSheet(
            gifResults, gifLoading, onSearchGifs, { url -> showPanels = false; onSelectGif(url) },
            stickerPacks, stickerPacksLoading, onLoadStickerPacks, { id -> showPanels = false; onSelectSticker(id) },
            apiBaseUrl, onDismiss = { showPanels = false },
            customEmojiPacks = customEmojiPacks, onInsertEmoji = { code -> text += code },
        )
    }
    // This sheet and the ones below are shown by parameters, not local flags, so the caller also
    // closes them.
    if (isSheetVisible) {
        ReadReceiptsSheet(readReceiptReaders, readReceiptCount, isReadReceiptLoading, readReceiptError, onOpenDirectChat, onDismissReadReceiptSheet)
    }
    if (isReactionSheetVisible) {
        ReactionDetailsSheet(reactionDetailEmoji, reactionDetailUsers, isReactionDetailLoading, reactionDetailError, onOpenUserProfile, onDismissReactions)
    }
    if (isCommentsSheetVisible) {
        CommentsSheet(
            comments, commentsTotal, commentsHasMore, commentsLoading, commentsSending, commentsError,
            onPostComment, onDeleteComment, onLoadMoreComments, onReactToComment, onCloseComments,
        )
    }
    // The thread sheet is shown whenever there is a thread parent.
    threadParent?.let { parent ->
        ThreadSheet(parent, threadReplies, threadTotalCount, threadHasMore, threadIsLoading, threadIsSending, onSendThreadReply, onLoadMoreThread, onCloseThread)
    }

    // ── Dialogs ──
    deleteTarget?.let { target ->
        DeleteMessageDialog(
            canDeleteForEveryone = target.isMine || canModerate,
            onDeleteForMe = { onDeleteMessage(target.id) },
            onDeleteForEveryone = { onRecallMessage(target.id) },
            onDismiss = { deleteTarget = null },
        )
    }
    // Each confirm dialog takes a title, a description, the action, and a dismiss that resets its
    // flag.
    if (confirmBulkDelete) {
        ChatConfirmDialog({ ChatDialogsLambda3.INSTANCE1() }, { ChatDialogsLambda3.INSTANCE() }, onBulkDelete) { confirmBulkDelete = false }
    }
    if (confirmClearHistory) {
        ChatConfirmDialog({ ConfirmClearHistoryTitle() }, { ConfirmClearHistoryDescription() }, onClearHistory) { confirmClearHistory = false }
    }
    if (confirmDeleteChat) {
        ChatConfirmDialog({ ConfirmDeleteChatTitle() }, { ConfirmDeleteChatDescription() }, onDeleteChat) { confirmDeleteChat = false }
    }
    // A scheduled text goes out at the time picked (in an hour, three, or a day); the server keeps it until then
    if (showSchedule) {
        // Built once each time the dialog opens: now plus 1, 3 and 24 hours, with seconds and
        // nanoseconds zeroed. For example, at 14:37:52 the choices are 15:37, 17:37 and 14:37 the
        // next day.
        val choices = remember { listOf(1L, 3L, 24L).map { java.time.ZonedDateTime.now().plusHours(it).withSecond(0).withNano(0) } }
        // The one-hour choice is selected by default.
        var due by remember { mutableStateOf(choices[0]) }
        // Confirm takes the trimmed composer text, clears the field, and sends due as an Instant
        // string (ISO-8601, UTC) through scheduleMessage. The result shows in the status snackbar;
        // nothing is sent when chat is null.
        AlertDialog(
            onDismissRequest = { showSchedule = false },
            title = { ChatDialogsLambda3.INSTANCE28() },
            text = {
                Column {
                    choices.forEach { choice ->
                        Row(Modifier.fillMaxWidth().clickable { due = choice }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = due == choice, onClick = { due = choice })
                            // A short weekday plus 24-hour time, such as "Tue 15:37".
                            Text(choice.format(java.time.format.DateTimeFormatter.ofPattern("EEE HH:mm")))
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val body = text.trim()
                    showSchedule = false
                    text = ""
                    chat?.id?.let { id -> scope.launch { statusHost.showSnackbar(scheduleMessage(id, body, due.toInstant().toString(), context)) } }
                }) { ChatDialogsLambda1.INSTANCE20(this) }
            },
            dismissButton = { TextButton(onClick = { showSchedule = false }) { ChatDialogsLambda1.INSTANCE6(this) } },
        )
    }
    // A reported message goes to the server with the reason picked
    reportTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { reportTarget = null },
            title = { Text(stringResource(R.string.bubble_report)) },
            text = {
                Column {
                    // One button per reason, with no confirm button. Picking a reason closes the
                    // dialog, sends the report, and shows the result in the status snackbar.
                    for ((reason, label) in listOf("spam" to R.string.report_reason_spam, "abuse" to R.string.report_reason_abuse)) {
                        TextButton(onClick = { reportTarget = null; scope.launch { statusHost.showSnackbar(reportMessage(target.id, reason, context)) } }) {
                            Text(stringResource(label))
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { reportTarget = null }) { ChatDialogsLambda1.INSTANCE6(this) } },
        )
    }
    // Picking a duration closes the dialog and then sets it.
    if (showAutoDelete) {
        AutoDeleteDialog(autoDeleteSeconds, onPick = { seconds -> showAutoDelete = false; onSetAutoDelete(seconds) }) { showAutoDelete = false }
    }
    if (showDmAes) {
        // The code is passed to onSetDmAesCode as entered; the dismiss lambda only closes the
        // dialog.
        DmAesCodeDialog(isDMAESEnabled, onConfirm = onSetDmAesCode) { showDmAes = false }
    }
    if (showPollDialog) {
        // Reset each time the dialog opens, since it lives inside this branch.
        var submitted by remember { mutableStateOf(false) }
        // Closes the dialog only after a submit has finished without error. After a failure it
        // stays open and shows pollCreateError.
        LaunchedEffect(submitted, isCreatingPoll, pollCreateError) {
            if (submitted && !isCreatingPoll && pollCreateError == null) showPollDialog = false
        }
        CreatePollDialog(isCreatingPoll, pollCreateError, onCreate = { poll -> submitted = true; onCreatePoll(poll) }) { showPollDialog = false }
    }
    paymentTarget?.let { request ->
        val amount = request.optString("amount")
        // optString gives an empty string when a key is missing. The amount and currency strings
        // are passed on unchanged.
        val currency = request.optString("currency")
        // Confirm closes the dialog and then calls onTransferConfirmed.
        AlertDialog(
            onDismissRequest = { paymentTarget = null },
            title = { Text(stringResource(R.string.attach_payment)) },
            text = { Text("$amount $currency") },
            confirmButton = { TextButton(onClick = { paymentTarget = null; onTransferConfirmed(amount, currency) }) { ChatDialogsLambda1.INSTANCE22(this) } },
            dismissButton = { TextButton(onClick = { paymentTarget = null }) { ChatDialogsLambda1.INSTANCE6(this) } },
        )
    }
}

/** Reports someone else's message to the server's moderators for [reason] (once per message); what came of it, to show. */
private suspend fun reportMessage(messageId: String, reason: String, context: android.content.Context): String = try {
    // Reported with the kind "message" and the message id as the target.
    val response = com.lanlaro.app.data.api.ApiClient.chatApi.reportUser(com.lanlaro.app.data.model.ReportRequest("message", messageId, reason))
    // Success and rejection map to different strings; the response body is not read.
    context.getString(if (response.isSuccessful) R.string.report_submitted else R.string.report_failed)
} catch (e: Exception) {
    // Any exception from the call shows as a network error.
    context.getString(R.string.error_network)
}

/** Sends [text] into [chatId] to go out at [at]; what came of it, to show. */
private suspend fun scheduleMessage(chatId: String, text: String, at: String, context: android.content.Context): String = try {
    // A normal send carrying scheduledAt, the ISO instant string from the dialog.
    val response = com.lanlaro.app.data.api.ApiClient.chatApi.sendMessage(chatId, com.lanlaro.app.data.api.SendMessageRequest(text, scheduledAt = at))
    // On success, the confirm string, a check mark and the scheduled instant; otherwise, the
    // network error.
    if (response.isSuccessful) "${context.getString(R.string.schedule_confirm)} ✓ $at" else context.getString(R.string.error_network)
} catch (e: Exception) {
    // Exceptions show the same network error as a failed response.
    context.getString(R.string.error_network)
}
