package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatFolder
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.viewmodel.SearchFilter
import com.lanlaro.app.viewmodel.SearchState
import com.pandatalk.app.debug.R

/** A chat as the chat list reports it to its click callbacks; their second argument is the row's index. */
data class ChatListEntry(val chat: Chat)

/**
 * The main screen after sign-in. For now it lists the chats by name under a header whose overflow
 * icon opens settings; rows, search, folders, statuses and the chat actions come with issue 4.
 */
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
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.section_chats), Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = onSettings) { ChatListScreenLambda1(0)() }
        }
        val message = error ?: if (initialLoadComplete && chats.isEmpty()) stringResource(R.string.msg_no_chats_found) else null
        message?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        LazyColumn {
            items(chats, key = { it.id }) { chat ->
                Text(chat.name.orEmpty(), Modifier.padding(horizontal = 16.dp, vertical = 12.dp), fontSize = 16.sp)
            }
        }
    }
}
