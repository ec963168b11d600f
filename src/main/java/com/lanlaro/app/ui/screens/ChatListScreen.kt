/*
 * Builds the chat list screen and the archive screen from shared row code. ChatListScreen is
 * driven entirely by its parameters. It keeps only UI state, such as the overflow menu, the
 * two-factor nudge and the folder editor's fields, and reports everything else through callbacks.
 * Below the header and search field it shows one of three contents: the folder editor when open,
 * search results for a non-blank query, or folder tabs over the chat list. ArchivedChatsScreen
 * reads its state from ChatViewModel and wires the same RowActions to it, so both screens draw
 * chats through ChatRow with the same menu and inline reply.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import com.lanlaro.app.ui.navigation.routes.searchFilterChip
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.components.ArchivedChatsItem
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.BottomNavTab
import com.lanlaro.app.ui.components.ConfirmClearHistoryDescription
import com.lanlaro.app.ui.components.ConfirmClearHistoryTitle
import com.lanlaro.app.ui.components.ConfirmDeleteChatDescription
import com.lanlaro.app.ui.components.ConfirmDeleteChatTitle
import com.lanlaro.app.ui.components.MarsBottomNavBarContent
import com.lanlaro.app.ui.components.isPremiumTier
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.navigation.routes.Routes
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.SearchFilter
import com.lanlaro.app.viewmodel.SearchState
import com.pandatalk.app.debug.R

/** A chat as the chat list reports it to its click callbacks; their second argument is the row's index. */
data class ChatListEntry(val chat: Chat)

/** The bottom bar's badge: chats with unread messages, muted and archived ones left out. */
fun unreadChatCount(chats: List<Chat>): Int = chats.count { it.unreadCount > 0 && !it.isMuted && !it.isArchived }

/** A direct chat whose other user has statuses up gets the status ring. */
fun hasActiveStatus(chat: Chat, statuses: List<StatusUser>): Boolean =
    chat.type == "direct" && statuses.any { it.userId == chat.otherUserId && it.statuses.isNotEmpty() }

// Swatches of the folder dialog, "#RRGGBB"
private val FOLDER_COLORS = listOf("#3B82F6", "#22C55E", "#EAB308", "#EF4444", "#A855F7")

/** What a chat row does; shared by the chat list and the archive list. */
private class RowActions(
    val open: (Chat, Int) -> Unit,
    val statusClick: (Chat, Int) -> Unit,
    val pin: (Chat) -> Unit,
    val unpin: (Chat) -> Unit,
    val mute: (Chat, Int) -> Unit,
    val unmute: (Chat) -> Unit,
    val archive: (Chat) -> Unit,
    val markRead: (Chat) -> Unit,
    val delete: (Chat) -> Unit,
    val leave: (Chat) -> Unit,
    val reply: (String, String) -> Unit,
    val saveDraft: (String, String) -> Unit,
)

/**
 * The main screen after sign-in: the user's chats (pinned first, archived ones behind their row), folder tabs,
 * search, the overflow menu, the channel sheet and the bottom bar.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ChatListScreen(
    chats: List<Chat>,
    isLoading: Boolean,
    initialLoadComplete: Boolean,
    isRefreshing: Boolean,
    error: String?,
    searchState: SearchState,
    currentDisplayName: String,
    currentUserId: String,
    currentAvatarUrl: String,
    onChatClick: (ChatListEntry, Int) -> Unit,
    onSearchFocusChanged: (Boolean) -> Unit,
    onArchiveList: () -> Unit,
    onPinChat: (Chat) -> Unit,
    onUnpinChat: (Chat) -> Unit,
    onOpenMasksSettings: () -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    onSearchTabSelected: (SearchFilter) -> Unit,
    onContinueSearchMessages: () -> Unit,
    onQuickOpenMessageSearch: () -> Unit,
    onAdvancedSearch: (String) -> Unit,
    onArchiveChat: (Chat) -> Unit,
    onChannelSubscribe: (Chat) -> Unit,
    onLongPressChannel: (Chat) -> Unit,
    onTogglePin: (Chat, Boolean) -> Unit,
    onClearHistory: (Chat) -> Unit,
    onToggleMute: (Chat) -> Unit,
    onToggleFavorite: (Chat) -> Unit,
    onDeleteChat: (Chat) -> Unit,
    onSaveDraft: (String, String) -> Unit,
    onCreateGroup: () -> Unit,
    onCreateChannel: () -> Unit,
    onStoryClick: (ChatListEntry, Int) -> Unit,
    onQrScan: (() -> Unit)?,
    isOffline: Boolean,
    twoFactorEnabled: Boolean,
    onSettings: () -> Unit,
    verifiedUserIds: Set<String>,
    onSettingsAccountSwitch: () -> Unit,
    chatFolders: List<ChatFolder>,
    activeFolderId: String?,
    onDismissChannelSheet: () -> Unit,
    onFolderTabSelected: (String?) -> Unit,
    onSearchClear: () -> Unit,
    onInlineReply: (String, String) -> Unit,
    subscriptionTier: String,
    contactStatuses: List<StatusUser>,
    myStatusesCount: Int,
    onAddStatus: () -> Unit,
    onPrevNext: (() -> Unit)?,
    onMarkAsRead: (Chat) -> Unit,
    onLeaveChat: (Chat) -> Unit,
    onMuteChat: (Chat, Int) -> Unit,
    onCreateFolder: (String, Int, String, List<String>) -> Unit,
    onEditFolder: (String, String, Int, String, List<String>) -> Unit,
    onDeleteFolder: (String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Shared with ChatListScreenMenuContent, which opens and closes the overflow menu through it.
    val showOverflowMenu = remember { mutableStateOf(false) }
    // The archived row asks for the archive list through this flag
    val openArchive = remember { mutableStateOf(false) }
    // The effect clears the flag before calling onArchiveList, so each request navigates once.
    // When the flag turns false, the if drops the effect from composition. A later request
    // therefore starts a fresh effect even though its key is Unit.
    if (openArchive.value) {
        LaunchedEffect(Unit) {
            openArchive.value = false
            onArchiveList()
        }
    }
    // rememberSaveable keeps the dismissal across configuration changes for this screen only, so a
    // newly created screen shows the nudge again.
    var tfaNudgeDismissed by rememberSaveable { mutableStateOf(false) }

    // Folder dialog
    val showFolderDialog = remember { mutableStateOf(false) }
    // This flag opens the delete confirmation for the folder whose id is held in editingFolderId.
    // The dialog itself is drawn at the end of this function.
    val showDeleteFolderConfirm = remember { mutableStateOf(false) }
    // null means the editor creates a new folder, and a folder id means it edits that folder.
    val editingFolderId = remember { mutableStateOf<String?>(null) }
    val folderDialogName = remember { mutableStateOf("") }
    val folderDialogEmoji = remember { mutableStateOf("") }
    // Colours are held as "#RRGGBB" strings and start at the first swatch.
    val folderDialogColor = remember { mutableStateOf(FOLDER_COLORS[0]) }
    val folderChatIds = remember { mutableStateOf(emptySet<String>()) }
    // openFolderDialog(null) resets every field to blank and the first swatch, while a folder
    // fills the fields from its own values. A stored colour of 0 counts as none. Any other colour
    // keeps only its lower 24 bits, so 0xFF22C55E.toInt() becomes "#22C55E" and the alpha is
    // dropped.
    val openFolderDialog = { folder: ChatFolder? ->
        editingFolderId.value = folder?.id
        folderDialogName.value = folder?.name.orEmpty()
        folderDialogEmoji.value = folder?.emoji.orEmpty()
        folderDialogColor.value = folder?.color?.takeIf { it != 0 }?.let { "#%06X".format(it and 0xFFFFFF) } ?: FOLDER_COLORS[0]
        folderChatIds.value = folder?.chatIds.orEmpty().toSet()
        showFolderDialog.value = true
    }

    // This object is rebuilt on every recomposition. It only adapts this screen's callbacks to the
    // shape ChatRow needs, wrapping the chat in a ChatListEntry for open and status clicks.
    val actions = RowActions(
        open = { chat, index -> onChatClick(ChatListEntry(chat), index) },
        statusClick = { chat, index -> onStoryClick(ChatListEntry(chat), index) },
        pin = onPinChat, unpin = onUnpinChat, mute = onMuteChat, unmute = onToggleMute, archive = onArchiveChat,
        markRead = onMarkAsRead, delete = onDeleteChat, leave = onLeaveChat, reply = onInlineReply, saveDraft = onSaveDraft,
    )

    Scaffold(
        bottomBar = {
            NavigationBar {
                // The badge is recounted from chats on each recomposition. Picking CHATS does
                // nothing, because this is already the chats screen.
                MarsBottomNavBarContent(BottomNavTab.CHATS, { tab ->
                    when (tab) {
                        BottomNavTab.CHATS -> Unit
                        BottomNavTab.STATUS -> onNavigate(Screen.Status.route)
                        BottomNavTab.CALLS -> onNavigate(Screen.CallHistory.route)
                        BottomNavTab.SETTINGS -> onSettings()
                    }
                }, unreadChatCount(chats))
            }
        },
        floatingActionButton = {
            if (!showFolderDialog.value) FloatingActionButton(onClick = { onNavigate(Routes.NEW_CHAT) }) { ChatListScreenLambda1(28)() }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(MaterialTheme.colorScheme.background)) {
            Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // RoundedCornerShape(50) means 50 percent, so the avatar and its ripple are
                // clipped to a circle. A tap goes to onSettingsAccountSwitch.
                Box(Modifier.clip(RoundedCornerShape(50)).clickable(onClick = onSettingsAccountSwitch)) {
                    Avatar(currentDisplayName, size = 36.dp, userId = currentUserId, avatarUrl = currentAvatarUrl.ifBlank { null })
                }
                Spacer(Modifier.width(12.dp))
                Text(stringResource(R.string.section_chats), Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // The scan button exists only when a callback is supplied.
                onQrScan?.let { scan ->
                    IconButton(onClick = scan) { Icon(Icons.Default.QrCodeScanner, stringResource(R.string.content_desc_scan_qr)) }
                }
                // The returned content is invoked with this Row's scope. The route lambdas turn
                // menu picks into onNavigate calls with the matching routes.
                ChatListScreenMenuContent(
                    showOverflowMenu, { onNavigate(Routes.NEW_CHAT) }, onAdvancedSearch, onCreateGroup, onCreateChannel,
                    { onNavigate(Screen.SavedMessages.route) }, { onNavigate(Screen.ScheduledMessages.route) }, 0
                )(this)
            }
            // Drawn only while isOffline is true.
            if (isOffline) ChatScreenLambda33.INSTANCE7(Unit)
            // The two-factor nudge shows while two-factor is off. Its first button opens settings,
            // and its second hides the nudge through tfaNudgeDismissed.
            if (!twoFactorEnabled && !tfaNudgeDismissed) {
                Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.section_two_factor), Modifier.weight(1f), fontSize = 13.sp)
                    TextButton(onClick = onSettings) { ChatScreenLambda33.INSTANCE1(this) }
                    TextButton(onClick = { tfaNudgeDismissed = true }) { ChatScreenLambda33.INSTANCE2(this) }
                }
            }
            // The search field stays on screen in all three modes below. Focus changes are
            // reported up, the leading icon jumps to message search, and the clear icon appears
            // only while the query is non-empty.
            OutlinedTextField(
                searchState.query, onSearchQueryChanged,
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).onFocusChanged { onSearchFocusChanged(it.isFocused) },
                placeholder = { ChatListScreenLambda1(23)() },
                leadingIcon = { IconButton(onClick = onQuickOpenMessageSearch) { ChatListScreenLambda1(24)() } },
                trailingIcon = if (searchState.query.isNotEmpty()) {
                    { IconButton(onClick = onSearchClear) { ChatListScreenLambda1(25)() } }
                } else null,
                singleLine = true, shape = RoundedCornerShape(24.dp),
            )
            // The folder editor is checked first, so it hides search results even when a query is
            // typed. Otherwise a non-blank query shows results, and anything else shows the tabs
            // and the list.
            if (showFolderDialog.value) {
                // The folder editor takes the list's place
                val isEditing = editingFolderId.value != null
                // The editor scrolls because it lists one checkbox row per chat.
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    FolderDialogContent(
                        folderDialogName, folderDialogEmoji, subscriptionTier.isPremiumTier(), isEditing, showFolderDialog,
                        showDeleteFolderConfirm, editingFolderId, FOLDER_COLORS, folderDialogColor,
                    )()
                    // The chats the folder holds
                    for (chat in chats.filterNot { it.isArchived }) {
                        // Archived chats are never offered as folder members. toggle replaces the
                        // set with a new one, with the id added or removed, so Compose sees the
                        // state change.
                        val checked = chat.id in folderChatIds.value
                        val toggle = { folderChatIds.value = if (checked) folderChatIds.value - chat.id else folderChatIds.value + chat.id }
                        Row(Modifier.fillMaxWidth().clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
                            // Tapping either the checkbox or the row runs the same toggle.
                            Checkbox(checked, { toggle() })
                            Text(chat.name.orEmpty())
                        }
                    }
                    Row(Modifier.align(Alignment.End)) {
                        TextButton(onClick = { showFolderDialog.value = false }) { ChatListScreenLambda20(21)(this) }
                        // The chat ids are read from folderChatIds only when save fires, so
                        // toggles made after this line composes are still included.
                        ChatListScreen31(
                            folderDialogName, editingFolderId, folderDialogColor, folderDialogEmoji, showFolderDialog,
                            { name, color, emoji -> onCreateFolder(name, color, emoji, folderChatIds.value.toList()) },
                            { id, name, color, emoji -> onEditFolder(id, name, color, emoji, folderChatIds.value.toList()) },
                            isEditing,
                        )()
                    }
                }
            } else if (searchState.query.isNotBlank()) {
                // Search results replace both the tabs and the list.
                SearchResults(searchState, onChatClick, onLongPressChannel, onSearchTabSelected, onContinueSearchMessages, onAdvancedSearch, onNavigate)
            } else {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The first tab is selected when activeFolderId is null and stands for all
                    // non-archived chats.
                    FolderTab(activeFolderId == null, { onFolderTabSelected(null) }) { ChatListScreenLambda1(21)() }
                    for (folder in chatFolders) {
                        // A long press on a folder's tab opens the editor for that folder. The
                        // all-chats and add tabs have no long press.
                        FolderTab(activeFolderId == folder.id, { onFolderTabSelected(folder.id) }, { openFolderDialog(folder) }) {
                            // trim drops the leading space when the emoji is empty. A colour of 0
                            // keeps the theme default, and any other colour is made opaque:
                            // 0x22C55E becomes 0xFF22C55E.
                            Text(
                                "${folder.emoji} ${folder.name}".trim(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                color = if (folder.color != 0) Color(folder.color or 0xFF000000.toInt()) else Color.Unspecified,
                            )
                        }
                    }
                    // The trailing tab opens an empty editor for a new folder and is never shown
                    // as selected.
                    FolderTab(false, { openFolderDialog(null) }) { ChatListScreenLambda1(22)() }
                }
                // An activeFolderId that matches no folder gives null, which falls back to showing
                // all chats.
                val folder = chatFolders.firstOrNull { it.id == activeFolderId }
                // Archived chats are always left out. A folder keeps only the chats whose ids it
                // lists.
                val shown = chats.filter { !it.isArchived && (folder == null || it.id in folder.chatIds) }
                val archived = chats.filter { it.isArchived }
                // The spinner replaces the list only while loading with nothing to show. Loads
                // that already have chats keep the list, with the refresh bar on top while
                // isRefreshing.
                if (isLoading && chats.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else LazyColumn(Modifier.fillMaxSize()) {
                    if (isRefreshing) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                    error?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
                    // The status row and the archived-chats entry appear only in the all-chats
                    // view, not inside a folder.
                    if (folder == null) {
                        item { MyStatusRow(currentDisplayName, currentUserId, currentAvatarUrl, myStatusesCount, onAddStatus) }
                        if (archived.isNotEmpty()) {
                            // The count here includes muted chats with unread messages, unlike the
                            // bottom bar's badge.
                            item { ArchivedChatsItem(archived, archived.count { it.unreadCount > 0 }, openArchive) }
                        }
                    }
                    // pinned and rest split shown without overlap, so each chat appears once and
                    // pinned chats come first.
                    val pinned = shown.filter { it.isPinned }
                    val rest = shown.filterNot { it.isPinned }
                    // Each row is marked verified if its other user is in verifiedUserIds. It gets
                    // a status ring from contactStatuses.
                    val row: @Composable (Int, Chat) -> Unit = { index, chat ->
                        ChatRow(chat, index, currentUserId, chat.otherUserId in verifiedUserIds, hasActiveStatus(chat, contactStatuses), actions)
                    }
                    if (pinned.isNotEmpty()) {
                        item { ChatListScreenLambda20(19)(this) }
                        // LazyColumn needs keys that are unique across the list, so chats must not
                        // repeat an id.
                        itemsIndexed(pinned, key = { _, chat -> chat.id }) { index, chat -> row(index, chat) }
                        item { ChatListScreenLambda20(20)(this) }
                    }
                    // Indices continue from the pinned rows. With 2 pinned chats the first
                    // unpinned row gets index 2, so callbacks see the position in the combined
                    // order, with header items not counted.
                    itemsIndexed(rest, key = { _, chat -> chat.id }) { index, chat -> row(pinned.size + index, chat) }
                    // The empty state waits for the first load to finish and shows only when there
                    // is no error. It also shows inside a folder that matches no chats.
                    if (initialLoadComplete && shown.isEmpty() && error == null) {
                        item {
                            Text(stringResource(R.string.msg_no_chats_found), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Row { ChatListScreenLambda20(18)(this) }
                        }
                    }
                }
            }
        }
    }

    // A non-null channelSheet opens the sheet. It sits outside the Scaffold, so it overlays the
    // whole screen.
    searchState.channelSheet?.let { sheet ->
        // The list's copy is fresher once the sheet's actions have reloaded it
        val channel = chats.firstOrNull { it.id == sheet.id } ?: sheet
        ModalBottomSheet(onDismissRequest = onDismissChannelSheet) {
            ChannelSheet(channel, onChannelSubscribe, onTogglePin, onToggleMute, onToggleFavorite, onClearHistory, onDeleteChat, onDismissChannelSheet)
        }
    }

    // Deletes the folder whose id the editor is holding, once confirmed.
    if (showDeleteFolderConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteFolderConfirm.value = false },
            confirmButton = { FolderDeleteButton(onDeleteFolder, editingFolderId.value.orEmpty(), showDeleteFolderConfirm, 0)() },
            dismissButton = { TextButton(onClick = { showDeleteFolderConfirm.value = false }) { ChatListScreenLambda20(24)(this) } },
            text = { ChatListScreenLambda4.instance3() },
        )
    }
}

/** The archived chats (Routes.ARCHIVE_LIST) in the chat list's rows; the row menu brings a chat back. */
@Composable
fun ArchivedChatsScreen(chatViewModel: ChatViewModel, navController: NavController) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is stopped.
    val state by chatViewModel.chatListState.collectAsStateWithLifecycle()
    val verifiedUserIds by chatViewModel.verifiedUserIds.collectAsStateWithLifecycle()
    val contactStatuses by chatViewModel.contactStatuses.collectAsStateWithLifecycle()
    // Reloads chats once when this screen enters composition.
    LaunchedEffect(Unit) { chatViewModel.loadChats() }
    // Opening a chat marks it read and then navigates to chat/<id>. A status click here does the
    // same.
    val open = { chat: Chat, _: Int ->
        chatViewModel.markChatAsRead(chat.id)
        navController.navigate("chat/${chat.id}")
    }
    // archive is wired to archiveChat, and ChatRow passes this same action to both archive slots
    // of the menu.
    val actions = RowActions(
        open = open, statusClick = open, pin = chatViewModel::pinChat, unpin = chatViewModel::unpinChat,
        mute = chatViewModel::muteChat, unmute = chatViewModel::toggleMute, archive = chatViewModel::archiveChat,
        markRead = { chatViewModel.markChatAsRead(it.id) }, delete = chatViewModel::deleteChatRequest,
        leave = { chatViewModel.leaveChat(it.id) }, reply = chatViewModel::sendMessageViaRepository,
        saveDraft = chatViewModel::saveDraftOnChatClose,
    )
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.content_desc_back))
            }
            Text(stringResource(R.string.list_archived_chats), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        state.error?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        LazyColumn {
            // Filters the full list on each recomposition, so indices are positions within the
            // archived chats only.
            itemsIndexed(state.chats.filter { it.isArchived }, key = { _, chat -> chat.id }) { index, chat ->
                ChatRow(chat, index, ApiClient.userId.orEmpty(), chat.otherUserId in verifiedUserIds, hasActiveStatus(chat, contactStatuses), actions)
            }
        }
    }
}

/** One chat: the row with its long-press menu and dialogs, and an inline reply under chats with unread or drafts. */
@Composable
private fun ChatRow(chat: Chat, index: Int, currentUserId: String, isVerified: Boolean, hasStatus: Boolean, actions: RowActions) {
    // All per-row state is keyed on chat.id. If a row slot is handed a different chat, its menu,
    // dialogs and reply box reset instead of carrying over.
    val showContextMenu = remember(chat.id) { mutableStateOf(false) }
    val showMuteDurations = remember(chat.id) { mutableStateOf(false) }
    val showDeleteDialog = remember(chat.id) { mutableStateOf(false) }
    val showLeaveDialog = remember(chat.id) { mutableStateOf(false) }
    var replying by remember(chat.id) { mutableStateOf(false) }
    Column {
        Row {
            // The menu content receives the flags it opens and closes, the row's actions and the
            // first typing entry, if there is one.
            ChatListItemMenuContent(
                chat, { actions.open(it, index) }, hasStatus, { actions.statusClick(chat, index) }, showContextMenu,
                currentUserId, chat.typing.firstOrNull(), isVerified, showMuteDurations, showDeleteDialog, showLeaveDialog,
                actions.unpin, actions.pin, actions.unmute, actions.archive, actions.archive, actions.markRead,
                actions.mute, actions.delete, actions.leave,
            )(this)
        }
        if (replying) {
            // The chat's draft seeds the box, and keying on chat.id stops later draft changes from
            // overwriting what is being typed. When replying ends, this state leaves composition,
            // so reopening reads chat.draft again.
            var text by remember(chat.id) { mutableStateOf(chat.draft) }
            Row(Modifier.padding(start = 70.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    text, { text = it }, Modifier.weight(1f), singleLine = true,
                    placeholder = { Text(stringResource(R.string.placeholder_message)) },
                )
                // Send is enabled only for non-blank text, and it closes the reply box.
                IconButton(onClick = {
                    actions.reply(chat.id, text)
                    replying = false
                }, enabled = text.isNotBlank()) { ChatListScreenLambda1(27)() }
                // Closing keeps what was typed as the chat's draft
                IconButton(onClick = {
                    if (text != chat.draft) actions.saveDraft(chat.id, text)
                    replying = false
                }) { Icon(Icons.Default.Close, stringResource(R.string.content_desc_close_reply)) }
            }
        } else if (chat.unreadCount > 0 || chat.draft.isNotEmpty()) {
            // The reply button is offered only for chats with unread messages or a saved draft.
            TextButton(onClick = { replying = true }, Modifier.padding(start = 66.dp)) { Text(stringResource(R.string.reply), fontSize = 13.sp) }
        }
    }
}

/**
 * A pill-shaped tab. A selected tab gets a primary tint at 20 percent alpha, and a null
 * onLongClick adds no long-press action.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FolderTab(selected: Boolean, onClick: () -> Unit, onLongClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Box(
        Modifier.clip(RoundedCornerShape(16.dp)).background(if (selected) colors.primary.copy(alpha = 0.2f) else colors.surfaceVariant)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(horizontal = 14.dp, vertical = 6.dp),
    ) { content() }
}

/** The user's own status: how many are up, and a tap adds one. */
@Composable
private fun MyStatusRow(name: String, userId: String, avatarUrl: String, count: Int, onAddStatus: () -> Unit) {
    // Tapping anywhere on the row calls onAddStatus.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onAddStatus).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            Avatar(name, size = 44.dp, userId = userId, avatarUrl = avatarUrl.ifBlank { null })
            Icon(
                Icons.Default.Add, stringResource(R.string.status_add),
                Modifier.align(Alignment.BottomEnd).clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.primary),
                MaterialTheme.colorScheme.onPrimary,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(stringResource(R.string.status_my_status), fontWeight = FontWeight.SemiBold)
            // With 3 statuses the line reads "3 · " followed by the tap-to-add text. With 0 it
            // shows only the tap-to-add text.
            Text(
                if (count > 0) "$count · " + stringResource(R.string.status_tap_to_add) else stringResource(R.string.status_tap_to_add),
                fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Search results by section, filtered by the selected tab, ending with the hand-off to the full search. */
@Composable
private fun SearchResults(
    state: SearchState,
    onChatClick: (ChatListEntry, Int) -> Unit,
    onChannelClick: (Chat) -> Unit,
    onTabSelected: (SearchFilter) -> Unit,
    onContinueSearchMessages: () -> Unit,
    onAdvancedSearch: (String) -> Unit,
    // Opens a message hit's chat at that message, and a new direct chat with a found person who has none
    onNavigate: (String) -> Unit,
) {
    // The order of this list sets the order of the filter chips.
    val tabs = listOf(
        SearchFilter.ALL to R.string.tab_all, SearchFilter.CHATS to R.string.section_chats,
        SearchFilter.USERS to R.string.section_people, SearchFilter.MESSAGES to R.string.section_messages,
    )
    // Labels are resolved once here in composable scope and looked up by filter inside each chip.
    val labels = tabs.associate { (tab, label) -> tab to stringResource(label) }
    LazyRow(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(tabs.size) { i -> searchFilterChip(tabs.map { it.first }, labels, state.selectedTab, onTabSelected, i) }
    }
    val tab = state.selectedTab
    // ALL turns every section on, and each other tab turns on only its own section.
    val chatsShown = tab == SearchFilter.ALL || tab == SearchFilter.CHATS
    val peopleShown = tab == SearchFilter.ALL || tab == SearchFilter.USERS
    val messagesShown = tab == SearchFilter.ALL || tab == SearchFilter.MESSAGES
    val q = state.query
    LazyColumn(Modifier.fillMaxSize()) {
        if (state.isSearching) item { ChatScreenLambda33.INSTANCE15(this) }
        state.error?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
        // The helper adds a header item and one item per entry, and skips both when the section is
        // hidden or empty. The index passed to onClick is the position within that section, not
        // within the whole list.
        fun <T> section(shown: Boolean, header: Int, list: List<T>, kind: Int, onClick: (T, Int) -> Unit) {
            if (!shown || list.isEmpty()) return
            item { ChatListScreenLambda20(header)(this) }
            items(list.size) { i -> ChatListScreenItemContent(list, q, { x: T -> onClick(x, i) }, kind)(this, i) }
        }
        section(chatsShown, 12, state.chats, 1) { chat: Chat, i -> onChatClick(ChatListEntry(chat), i) }
        section(chatsShown, 14, state.groups, 3) { chat: Chat, i -> onChatClick(ChatListEntry(chat), i) }
        // Channels go to onChannelClick instead of onChatClick. Chats and groups open as chats.
        section(chatsShown, 15, state.channels, 3) { chat: Chat, _ -> onChannelClick(chat) }
        // A found person who already has a chatId opens that chat through a minimal direct Chat
        // built from the result. Without one, the app navigates to direct_chat/<userId>.
        section(peopleShown, 13, state.users, 0) { user: UserSearchResult, i ->
            user.chatId?.let { id ->
                onChatClick(ChatListEntry(Chat(id = id, type = "direct", name = user.displayName, otherUserId = user.userId, myRole = "member")), i)
            } ?: onNavigate("direct_chat/${user.userId}")
        }
        if (messagesShown && state.messages.isNotEmpty()) {
            // The messages header doubles as the button that continues the message search.
            item { Box(Modifier.clickable(onClick = onContinueSearchMessages)) { ChatListScreenLambda20(16)(this@item) } }
            // Each message hit opens its chat at that message's id.
            items(state.messages.size) { i ->
                ChatListScreenItemContent(state.messages, q, { m: Message -> onNavigate(Screen.Chat.createRoute(m.chatId, m.id)) }, 2)(this, i)
            }
        }
        // The empty row appears only once searching has stopped and all five lists are empty,
        // whichever tab is selected.
        val nothing = listOf(state.chats, state.groups, state.channels, state.users, state.messages).all { it.isEmpty() }
        if (!state.isSearching && nothing) item { ChatListScreenLambda20(17)(this) }
        // This entry always comes last and passes the current query on to the full search.
        item { Box(Modifier.fillMaxWidth().clickable { onAdvancedSearch(q) }) { ChatScreenLambda33.INSTANCE14(this@item) } }
    }
}

/** A channel's sheet: subscribe when not in it, else its pin, mute, favourite, clear-history and delete actions. */
@Composable
private fun ChannelSheet(
    channel: Chat,
    onSubscribe: (Chat) -> Unit,
    onTogglePin: (Chat, Boolean) -> Unit,
    onToggleMute: (Chat) -> Unit,
    onToggleFavorite: (Chat) -> Unit,
    onClearHistory: (Chat) -> Unit,
    onDelete: (Chat) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both confirmations are local to the sheet and are lost when it closes.
    var confirmClear by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(channel.name.orEmpty(), size = 56.dp, userId = channel.id, avatarUrl = channel.avatarUrl)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(channel.name.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                channel.username?.let { Text("@$it", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp) }
                Text(
                    pluralStringResource(R.plurals.subscribers_count, channel.subscriberCount, channel.subscriberCount),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                )
            }
        }
        channel.description?.takeIf { it.isNotBlank() }?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }
        // A null myRole means the user is not in the channel, so only subscribe is offered.
        if (channel.myRole == null) {
            Button(onClick = { onSubscribe(channel) }, Modifier.fillMaxWidth().padding(16.dp)) { Text(stringResource(R.string.action_subscribe)) }
        } else {
            // The shared singleton supplies most of the labels and icons. The unmuted mute label
            // is built inline.
            val menu = ComposableSingletonsChatListScreenKt
            DropdownMenuItem(
                if (channel.isPinned) menu.unpinText else menu.pinText, { onTogglePin(channel, !channel.isPinned) },
                leadingIcon = if (channel.isPinned) menu.unpinIcon else menu.pinIcon,
            )
            DropdownMenuItem(
                if (channel.isMuted) menu.unmuteText else ({ Text(stringResource(R.string.list_mute)) }), { onToggleMute(channel) },
                leadingIcon = if (channel.isMuted) menu.unmuteIcon else menu.muteIcon,
            )
            DropdownMenuItem(
                { Text(stringResource(if (channel.isFavorite) R.string.list_remove_favorite else R.string.list_add_favorite)) },
                { onToggleFavorite(channel) }, leadingIcon = { Icon(Icons.Default.Star, null) },
            )
            DropdownMenuItem(
                { Text(stringResource(R.string.menu_clear_history)) }, { confirmClear = true },
                leadingIcon = { Icon(Icons.Default.DeleteSweep, null) },
            )
            DropdownMenuItem(menu.deleteText, { confirmDelete = true }, leadingIcon = menu.deleteIcon)
        }
    }
    // Confirming closes the dialog and then clears the history, but the sheet stays open.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    onClearHistory(channel)
                }) { ChatListScreenLambda20(3)(this) }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { ChatListScreenLambda20(4)(this) } },
            title = { ConfirmClearHistoryTitle() },
            text = { ConfirmClearHistoryDescription() },
        )
    }
    // Confirming deletes the channel and then dismisses the sheet too, since the channel is gone.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    onDelete(channel)
                    onDismiss()
                }) { ChatListScreenLambda20(25)(this) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { ChatListScreenLambda20(26)(this) } },
            title = { ConfirmDeleteChatTitle() },
            text = { ConfirmDeleteChatDescription() },
        )
    }
}
