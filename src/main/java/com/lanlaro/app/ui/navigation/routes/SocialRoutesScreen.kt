/*
 * Renders one of three social destinations picked by classId: 0 the new-chat screen, 1 the chat
 * list, and any other value the status screen. Each branch collects the ChatViewModel and
 * AuthViewModel flows it needs, runs its one-time setup calls through Unit-keyed effects, and
 * passes ViewModel methods and navController navigation to the screen composable as callbacks.
 * When the ViewModel exposes a navigation request as state, such as a chat to open or a channel
 * just joined, the request is cleared in the ViewModel and then acted on. The chat-list branch
 * also keeps local account-switcher state and tracks connectivity.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lanlaro.app.data.NetworkMonitor
import com.lanlaro.app.ui.components.AccountSwitcherBottomSheet
import com.lanlaro.app.ui.screens.ChatListScreen
import com.lanlaro.app.ui.screens.NewChatScreen
import com.lanlaro.app.ui.screens.StatusScreen
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.ChatViewModel

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * All branches share these three dependencies. classId is fixed for each instance, so an instance
 * renders the same branch on every invocation.
 */
internal class SocialRoutesScreen(
    private val authViewModel: AuthViewModel,
    private val chatViewModel: ChatViewModel,
    private val navController: NavHostController,
    private val classId: Int
) {
    /**
     * Only branch 0 reads backStackEntry. Its savedStateHandle carries the text that a QR scan
     * hands back under "qr_scan_result".
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        when (classId) {
            0 -> {
                val authState by authViewModel.state.collectAsStateWithLifecycle()
                val createGroupState by chatViewModel.createGroupState.collectAsStateWithLifecycle()
                // joinByLinkState comes from a delegate inside ChatViewModel. Its joinedChatId
                // drives the navigation effect below, and its other fields feed NewChatScreen.
                val joinByLinkState by chatViewModel.joinByLinkDelegate.joinByLinkState.collectAsStateWithLifecycle()
                val popularChannels by chatViewModel.popularChannels.collectAsStateWithLifecycle()

                // Because this is keyed on Unit, these three calls run once each time the branch
                // enters composition, not on every recomposition. The socket check is issued
                // before the two loads.
                LaunchedEffect(Unit) {
                    chatViewModel.ensureSocketConnected()
                    // Load contacts + popular channels for new chat screen
                    chatViewModel.loadContacts()
                    chatViewModel.loadPopularChannels()
                }

                val navigateToChatId by chatViewModel.navigateToChatId.collectAsStateWithLifecycle()
                // This effect restarts whenever navigateToChatId changes. The id is cleared before
                // navigating, so it is acted on once. For example, a value of 42 navigates to
                // chat/42, clearing sets it to null, and the restarted effect finds null and does
                // nothing.
                LaunchedEffect(navigateToChatId) {
                    navigateToChatId?.let { chatId ->
                        chatViewModel.clearNavigateToChat()
                        navController.navigate("chat/$chatId") {
                            // Pops up to and including NEW_CHAT, so pressing back from the opened
                            // chat skips the new-chat screen.
                            popUpTo(Routes.NEW_CHAT) { inclusive = true }
                        }
                    }
                }

                // Navigate to joined channel
                LaunchedEffect(joinByLinkState.joinedChatId) {
                    // Uses the same clear-then-navigate handling for a channel joined by link.
                    // Keying on joinedChatId alone stops changes to isJoining or error from
                    // restarting it.
                    joinByLinkState.joinedChatId?.let { chatId ->
                        chatViewModel.clearJoinedChatId()
                        navController.navigate("chat/$chatId") {
                            popUpTo(Routes.NEW_CHAT) { inclusive = true }
                        }
                    }
                }

                // scannedText is read from this entry's savedStateHandle on each recomposition and
                // stays there until onConsumeScan removes it, so the same text keeps arriving
                // until then. onContactClick ignores its second argument and opens a direct chat
                // by id.
                NewChatScreen(
                    contacts = createGroupState.contacts,
                    isLoadingContacts = createGroupState.isLoadingContacts,
                    onContactClick = { contactId, _ ->
                        chatViewModel.openDirectChat(contactId)
                    },
                    onSearchQueryChanged = { query ->
                        chatViewModel.onCreateGroupSearchQueryChanged(query)
                    },
                    onNewGroup = {
                        navController.navigate(Routes.NEW_GROUP)
                    },
                    onNewChannel = {
                        navController.navigate(Routes.NEW_CHANNEL)
                    },
                    onContactLongPress = { userId -> chatViewModel.showProfileForContact(userId) },
                    isJoining = joinByLinkState.isJoining,
                    joinError = joinByLinkState.error,
                    joinErrorType = joinByLinkState.errorType,
                    pendingChatId = joinByLinkState.pendingChatId,
                    pendingChatName = joinByLinkState.pendingChatName,
                    requestSent = joinByLinkState.requestSent,
                    onJoinByLink = { invite -> chatViewModel.joinByLink(invite) },
                    currentUsername = authState.user?.username,
                    popularChannels = popularChannels,
                    onLoadPopularChannels = { chatViewModel.loadPopularChannels() },
                    onClose = { navController.popBackStack() },
                    onOpenQrScanner = { navController.navigate(Routes.QR_SCANNER) },
                    onScanQrFromGallery = { navController.navigate(Routes.QR_SCANNER_GALLERY) },
                    onSearchUser = { query -> chatViewModel.searchUserByUsername(query) },
                    scannedText = backStackEntry.savedStateHandle.get<String>("qr_scan_result"),
                    onConsumeScan = { backStackEntry.savedStateHandle.remove<String>("qr_scan_result") },
                    onPreviewInvite = { code -> chatViewModel.previewInviteLink(code) }
                )
            }
            // Chat-list branch. Besides the list, search, folder and status flows, it tracks
            // connectivity, handles a pending deep link and owns the account switcher sheet.
            1 -> {
                val context = LocalContext.current
                val authState by authViewModel.state.collectAsStateWithLifecycle()
                val chatListState by chatViewModel.chatListState.collectAsStateWithLifecycle()
                val searchState by chatViewModel.searchState.collectAsStateWithLifecycle()
                val verifiedUserIds by chatViewModel.verifiedUserIds.collectAsStateWithLifecycle()
                val chatFolders by chatViewModel.chatFolders.collectAsStateWithLifecycle()
                val activeFolderId by chatViewModel.activeFolderId.collectAsStateWithLifecycle()
                // distinctUntilChanged passes a connectivity value on only when it differs from
                // the previous one, so repeated equal reports cause no recomposition.
                val connectivityFlow = NetworkMonitor.observeConnectivity(context).distinctUntilChanged()
                // Initial value: whether the active network currently has internet capability
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // activeNetwork is null when the device has no default network.
                val activeNetwork = connectivityManager.activeNetwork
                // Seeds isOnline before the flow's first emission. It is true only when there is
                // an active network whose capabilities report internet. No network, or null
                // capabilities (null == true is false), gives false.
                val initiallyOnline = activeNetwork != null &&
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                // isOnline is inverted into the isOffline argument of ChatListScreen.
                val isOnline by connectivityFlow.collectAsState(initial = initiallyOnline)
                val contactStatuses by chatViewModel.contactStatuses.collectAsStateWithLifecycle()
                val myStatuses by chatViewModel.myStatuses.collectAsStateWithLifecycle()

                // handleDeepLink runs once per entry into composition and receives the context,
                // both ViewModels and navController.
                LaunchedEffect(Unit) {
                    handleDeepLink(context, authViewModel, chatViewModel, navController)
                }

                // On each entry into composition, this tells the ViewModel the chat list is
                // showing with no open chat, then ensures the socket. onDispose does nothing, so
                // that context is not reset when the branch leaves composition.
                DisposableEffect(Unit) {
                    chatViewModel.setContext(isOnChatList = true, chatId = null)
                    // Keeps the list current while the app runs
                    chatViewModel.ensureSocketConnected()
                    onDispose { }
                }

                // Coroutines launched from the sheet callbacks run in this scope and are cancelled
                // when the branch leaves composition.
                val scope = rememberCoroutineScope()
                // Controls sheet visibility. It is set true by openAccountSwitcherEvent or
                // onSettingsAccountSwitch. It is set false on dismiss, on opening settings, after
                // add-account, or after a successful switch.
                var showAccountSwitcher by remember { mutableStateOf(false) }
                // Collects the event for as long as the branch is composed. Each emission only
                // opens the sheet.
                LaunchedEffect(Unit) {
                    chatViewModel.openAccountSwitcherEvent.collect { showAccountSwitcher = true }
                }
                // True only while switchAccount is awaited. It drives the sheet's isSwitching
                // flag.
                var isSwitchingAccount by remember { mutableStateOf(false) }
                // Starts empty and is refilled from getSavedSessions each time the sheet opens.
                var sessions by remember { mutableStateOf(emptyList<com.lanlaro.app.viewmodel.SavedSession>()) }
                // When there is no user, the id, username and avatar fall back to empty strings.
                // The display name falls back to the username only when it is blank. A null
                // displayName gives "User" even if a username exists, while "" with username "ana"
                // gives "ana".
                val currentUserId = authState.user?.id ?: ""
                val currentDisplayName = authState.user?.displayName?.ifBlank { authState.user?.username } ?: "User"
                val currentUsername = authState.user?.username ?: ""
                val currentAvatarUrl = authState.user?.avatarUrl ?: ""

                // The sheet is composed only while showAccountSwitcher is true. The effect inside
                // therefore leaves composition on close and relaunches on the next open, fetching
                // sessions once per opening.
                if (showAccountSwitcher) {
                    LaunchedEffect(showAccountSwitcher) {
                        sessions = authViewModel.getSavedSessions()
                    }
                    AccountSwitcherBottomSheet(
                        currentUserId = currentUserId,
                        currentDisplayName = currentDisplayName,
                        currentUsername = currentUsername,
                        sessions = sessions,
                        isSwitching = isSwitchingAccount,
                        onSwitchAccount = { targetUserId ->
                            scope.launch {
                                // isSwitchingAccount is cleared before the result is checked, so
                                // the flag drops on both success and failure. On success, the
                                // sheet closes and chats, then statuses, are reloaded.
                                isSwitchingAccount = true
                                val result = authViewModel.switchAccount(targetUserId)
                                isSwitchingAccount = false
                                if (result.isSuccess) {
                                    showAccountSwitcher = false
                                    chatViewModel.loadChats()
                                    chatViewModel.loadStatuses()
                                } else {
                                    // On failure, the sheet stays open and a long toast shows the
                                    // exception message, or "Unknown error" when there is none.
                                    android.widget.Toast.makeText(
                                        context,
                                        "Account switch failed: ${result.exceptionOrNull()?.message ?: "Unknown error"}",
                                        android.widget.Toast.LENGTH_LONG,
                                    ).show()
                                }
                            }
                        },
                        onAddAccount = {
                            scope.launch {
                                // The cast requires LocalContext to be a ComponentActivity,
                                // otherwise it throws ClassCastException. The sheet closes only
                                // after startAddAccount returns.
                                authViewModel.startAddAccount(context as ComponentActivity)
                                showAccountSwitcher = false
                            }
                        },
                        onOpenSettings = {
                            showAccountSwitcher = false
                            navController.navigate(Routes.SETTINGS)
                        },
                        onDismiss = { showAccountSwitcher = false }
                    )
                }

                // A chat click marks the chat read and runs checkAndJoinRecentIssue before
                // navigating to chat/<id>. Advanced search and continue-search both go through
                // SocialRoutesTextHandler with id 1. That handler stores a non-blank query with
                // onAdvancedSearchQueryChanged, then navigates to "search"; for a blank query it
                // only navigates. With no user, twoFactorEnabled defaults to true and
                // subscriptionTier to "free". Only the size of myStatuses is passed.
                ChatListScreen(
                    chats = chatListState.chats,
                    isLoading = chatListState.isLoading,
                    initialLoadComplete = chatListState.initialLoadComplete,
                    isRefreshing = chatListState.isRefreshing,
                    error = chatListState.error,
                    searchState = searchState,
                    currentDisplayName = currentDisplayName,
                    currentUserId = currentUserId,
                    currentAvatarUrl = currentAvatarUrl,
                    onChatClick = { chatListState, _ ->
                        chatListState.let { it1 -> chatViewModel.markChatAsRead(it1.chat.id) }
                        chatListState.let { it1 -> chatViewModel.checkAndJoinRecentIssue(it1.chat) }
                        navController.navigate("chat/${chatListState.chat.id}")
                    },
                    onSearchFocusChanged = { focused -> },
                    onArchiveList = { navController.navigate(Routes.ARCHIVE_LIST) },
                    onPinChat = { chat ->
                        chatViewModel.pinChat(chat)
                    },
                    onUnpinChat = { chat ->
                        chatViewModel.unpinChat(chat)
                    },
                    onOpenMasksSettings = { navController.navigate(Routes.MASKS_SETTINGS) },
                    onSearchQueryChanged = { query ->
                        chatViewModel.onSearchQueryChanged(query)
                    },
                    onSearchTabSelected = { tab ->
                        chatViewModel.onSearchTabSelected(tab)
                    },
                    onContinueSearchMessages = { SocialRoutesTextHandler(navController, chatViewModel, 1)(searchState.query) },
                    onQuickOpenMessageSearch = { navController.navigate(Routes.MESSAGE_SEARCH) },
                    onAdvancedSearch = SocialRoutesTextHandler(navController, chatViewModel, 1),
                    onArchiveChat = { chat ->
                        chatViewModel.archiveChat(chat)
                    },
                    onChannelSubscribe = { channel ->
                        chatViewModel.subscribeToChannel(channel)
                    },
                    onLongPressChannel = { chat -> chatViewModel.showChannelBottomSheet(chat) },
                    onTogglePin = { chat, pinned -> if (pinned) chatViewModel.pinChat(chat) else chatViewModel.unpinChat(chat) },
                    onClearHistory = { chat -> chatViewModel.clearHistory(chat.id) },
                    onToggleMute = { chat -> chatViewModel.toggleMute(chat) },
                    onToggleFavorite = { chat -> chatViewModel.toggleFavorite(chat) },
                    onDeleteChat = { chat -> chatViewModel.deleteChatRequest(chat) },
                    onSaveDraft = { chatId, text -> chatViewModel.saveDraftOnChatClose(chatId, text) },
                    onCreateGroup = { navController.navigate(Routes.NEW_GROUP) },
                    onCreateChannel = { navController.navigate(Routes.NEW_CHANNEL) },
                    onStoryClick = { chatList, _ ->
                        navController.navigate("chat/${chatList.chat.id}")
                    },
                    onQrScan = null,
                    isOffline = !isOnline,
                    twoFactorEnabled = authState.user?.twoFactorEnabled ?: true,
                    onSettings = { navController.navigate(Routes.SETTINGS) },
                    verifiedUserIds = verifiedUserIds,
                    onSettingsAccountSwitch = {
                        // Open account switcher bottom sheet
                        showAccountSwitcher = true
                    },
                    chatFolders = chatFolders,
                    activeFolderId = activeFolderId,
                    onDismissChannelSheet = { chatViewModel.dismissChannelBottomSheet() },
                    onFolderTabSelected = { folderId -> chatViewModel.setActiveFolderId(folderId) },
                    onSearchClear = { chatViewModel.clearSearchRequest() },
                    onInlineReply = { chatId, text -> chatViewModel.sendMessageViaRepository(chatId, text) },
                    subscriptionTier = authState.user?.subscriptionTier ?: "free",
                    contactStatuses = contactStatuses,
                    myStatusesCount = myStatuses.size,
                    onAddStatus = { navController.navigate(Routes.CREATE_STATUS) },
                    onPrevNext = null,
                    onMarkAsRead = { chat -> chatViewModel.markChatAsRead(chat.id) },
                    onLeaveChat = { chat -> chatViewModel.leaveChat(chat.id) },
                    onMuteChat = { chat, seconds -> chatViewModel.muteChat(chat, seconds) },
                    onCreateFolder = chatViewModel::createFolder,
                    onEditFolder = chatViewModel::editFolder,
                    onDeleteFolder = chatViewModel::deleteFolder,
                    onNavigate = { route -> navController.navigate(route) },
                )
            }
            else -> {
                // Status branch, taken for every classId other than 0 and 1. Its user fallbacks
                // match the chat-list branch.
                val authState by authViewModel.state.collectAsStateWithLifecycle()
                val contactStatuses by chatViewModel.contactStatuses.collectAsStateWithLifecycle()
                val myStatuses by chatViewModel.myStatuses.collectAsStateWithLifecycle()
                val statusLoading by chatViewModel.statusLoading.collectAsStateWithLifecycle()

                // Loads statuses once per entry into composition. onRefresh calls the same
                // loadStatuses.
                LaunchedEffect(Unit) { chatViewModel.loadStatuses() }

                StatusScreen(
                    contactStatuses = contactStatuses,
                    myStatuses = myStatuses,
                    isLoading = statusLoading,
                    currentUserId = authState.user?.id ?: "",
                    currentDisplayName = authState.user?.displayName?.ifBlank { authState.user?.username } ?: "User",
                    currentAvatarUrl = authState.user?.avatarUrl ?: "",
                    onViewStatus = { chatViewModel.markStatusViewed(it) },
                    onDeleteStatus = { chatViewModel.deleteStatus(it) },
                    onRefresh = { chatViewModel.loadStatuses() },
                    onAddStatus = { navController.navigate(Routes.CREATE_STATUS) },
                    onBack = null
                )
            }
        }
    }
}
