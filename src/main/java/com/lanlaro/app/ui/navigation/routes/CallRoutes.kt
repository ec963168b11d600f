/*
 * Registers the navigation destinations for calls, contacts, several settings pages, user
 * profiles, media galleries, search, channel and group info, topics, security verification,
 * discovery, QR scanning, group and channel creation, invite-link joining and saved messages. Each
 * destination reads its route arguments from the back stack entry and collects the matching state
 * flow from the one shared ChatViewModel. It starts loading in a LaunchedEffect and passes
 * ViewModel calls and navController moves to a screen composable as callbacks. Because every
 * destination shares that ViewModel, state left by one screen is visible to the next, so several
 * destinations clear their slice in a DisposableEffect. The creation and join flows watch for an
 * ID to appear in state, reset that state and then navigate to the new chat.
 */
package com.lanlaro.app.ui.navigation.routes

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.screens.CallHistoryScreen
import com.lanlaro.app.ui.screens.CallLinksScreen
import com.lanlaro.app.ui.screens.CallScreen
import com.lanlaro.app.ui.screens.GroupCallScreen
import com.lanlaro.app.ui.screens.ChannelInfoScreen
import com.lanlaro.app.ui.screens.CallLinkJoinScreen
import com.lanlaro.app.ui.screens.ContactsScreen
import com.lanlaro.app.ui.screens.DataStorageScreen
import com.lanlaro.app.ui.screens.DevicesScreen
import com.lanlaro.app.ui.screens.DiscoverScreen
import com.lanlaro.app.ui.screens.GroupInfoScreen
import com.lanlaro.app.ui.screens.JoinByLinkScreen
import com.lanlaro.app.ui.screens.MediaGalleryScreen
import com.lanlaro.app.ui.screens.NewChannelScreen
import com.lanlaro.app.ui.screens.NewGroupScreen
import com.lanlaro.app.ui.screens.PrivacySettingsScreen
import com.lanlaro.app.ui.screens.QrScannerScreen
import com.lanlaro.app.ui.screens.SavedMessagesScreen
import com.lanlaro.app.ui.screens.ScheduledMessagesScreen
import com.lanlaro.app.ui.screens.SearchScreen
import com.lanlaro.app.ui.screens.SecurityVerificationScreen
import com.lanlaro.app.ui.screens.TopicsListScreen
import com.lanlaro.app.ui.screens.UserProfileScreen
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Adds every destination below to the receiver graph, using the same controller and ViewModel for
 * all of them. directChatRoute is called in the middle with the same two arguments, so the order
 * of registration is call routes, then directChatRoute, then the rest.
 */
internal fun NavGraphBuilder.callRoutes(navController: NavHostController, chatViewModel: ChatViewModel) {
    composable(Screen.CallHistory.route) {
        // Keyed on Unit, so the history reloads once each time the destination enters composition
        // and not on every recomposition.
        LaunchedEffect(Unit) {
            chatViewModel.loadCallHistory()
        }
        // Turns each route emitted by callRequests into a navigation. The collection only runs
        // while this destination is composed. The user profile destination has its own collector
        // for the same flow.
        LaunchedEffect(Unit) { chatViewModel.callRequests.collect { route -> navController.navigate(route) } }
        // The screen itself does not navigate. Every move goes through these callbacks, and onBack
        // pops one entry.
        CallHistoryScreen(
            chatViewModel = chatViewModel,
            onNavigateToChat = { chatId -> navController.navigate(Screen.Chat.createRoute(chatId)) },
            onNavigateToProfile = { userId -> navController.navigate(Screen.UserProfile.createRoute(userId)) },
            onOpenCallLinks = { navController.navigate(Screen.CallLinks.route) },
            onBack = { navController.popBackStack() }
        )
    }
    // ── Calls ──
    composable(
        Screen.Call.route,
        arguments = listOf(navArgument("video") { type = NavType.BoolType; defaultValue = false })
    ) { backStackEntry ->
        val userId = backStackEntry.arguments?.getString("userId") ?: return@composable
        // The navArgument default already makes "video" false when it is absent. The elvis covers
        // a null arguments bundle. If userId is missing, the destination returns early and draws
        // nothing.
        CallScreen(chatViewModel, userId, backStackEntry.arguments?.getBoolean("video") ?: false, onBack = { navController.popBackStack() })
    }
    // Like Call, the destination renders nothing when the roomId argument is missing.
    composable(Screen.GroupCall.route) { backStackEntry ->
        val roomId = backStackEntry.arguments?.getString("roomId") ?: return@composable
        GroupCallScreen(chatViewModel, roomId, onBack = { navController.popBackStack() })
    }
    // Joining from the list pushes GroupCall on top, so back from the call returns to the call
    // links list.
    composable(Screen.CallLinks.route) {
        CallLinksScreen(
            chatViewModel,
            onJoinCall = { roomId -> navController.navigate(Screen.GroupCall.createRoute(roomId)) },
            onBack = { navController.popBackStack() }
        )
    }
    // On a successful join, popUpTo with inclusive removes the join page itself, so back from the
    // group call skips it. onBackToChats pops down to ChatList and keeps ChatList.
    composable(Screen.CallLinkJoin.route) { backStackEntry ->
        val slug = backStackEntry.arguments?.getString("slug") ?: return@composable
        CallLinkJoinScreen(
            chatViewModel, slug,
            onJoinCall = { roomId -> navController.navigate(Screen.GroupCall.createRoute(roomId)) { popUpTo(Screen.CallLinkJoin.route) { inclusive = true } } },
            onBackToChats = { navController.popBackStack(Screen.ChatList.route, inclusive = false) }
        )
    }
    // Registers the direct-chat destination or destinations with the same controller and
    // ViewModel.
    directChatRoute(navController, chatViewModel)
    composable(Screen.Contacts.route) {
        // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
        // updates pause when the app is in the background.
        val state by chatViewModel.contactsScreenState.collectAsStateWithLifecycle()
        // Captured during composition because startActivity in onInvite needs a Context and runs
        // later, outside composition.
        val contactsContext = LocalContext.current
        LaunchedEffect(Unit) {
            chatViewModel.loadContacts()
        }
        // onOpenDm below only calls openDirectChat and does not navigate. This effect is the part
        // of the destination that receives navController.
        OpenRequestedChatEffect(chatViewModel, navController)
        // Contacts are copied into User objects with only id, username, displayName, avatarUrl and
        // isOnline filled. onInvite opens an ACTION_SENDTO intent with a bare "smsto:" URI, so no
        // recipient is preset.
        ContactsScreen(
            contacts = state.contacts.map { c -> User(id = c.userId, username = c.username, displayName = c.displayName, avatarUrl = c.avatarUrl, isOnline = c.isOnline) },
            isLoading = state.isLoading,
            error = state.error,
            onRefresh = { chatViewModel.loadContacts() },
            onContactClick = { userId -> navController.navigate(Screen.UserProfile.createRoute(userId)) },
            onOpenDm = { userId -> chatViewModel.openDirectChat(userId) },
            onInvite = { contactsContext.startActivity(android.content.Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"))) },
            onAddContact = { navController.navigate(Screen.NewChat.route) },
            onNewGroup = { navController.navigate(Screen.NewGroup.route) }
        )
    }

    // ── Settings: Storage Management ──
    composable(Screen.DataStorage.route) {
        // Storage stats, loading flag and error all come from this one state object.
        val state by chatViewModel.storageState.collectAsStateWithLifecycle()
        // Runs once per entry into composition, so the stats are recomputed each time the page
        // opens.
        LaunchedEffect(Unit) {
            chatViewModel.loadStorageStats()
        }
        // onBack uses navigateUp rather than popBackStack, as the Devices page does.
        DataStorageScreen(
            storageStats = state.stats,
            isLoading = state.isLoading,
            error = state.error,
            onBack = { navController.navigateUp() }
        )
    }

    // ── Settings: Active Sessions / Devices ──
    composable(Screen.Devices.route) {
        // isTerminating lets the screen show progress while a terminate call is running.
        val state by chatViewModel.devicesState.collectAsStateWithLifecycle()
        LaunchedEffect(Unit) {
            chatViewModel.loadSessions()
        }
        // Terminating one session passes its id. Terminating others takes no id, because the
        // ViewModel decides which session is the current one. onClearError lets the screen dismiss
        // a shown error.
        DevicesScreen(
            sessions = state.sessions,
            isLoading = state.isLoading,
            isTerminating = state.isTerminating,
            error = state.error,
            onTerminateSession = { sessionId -> chatViewModel.terminateSession(sessionId) },
            onTerminateOthers = { chatViewModel.terminateOtherSessions() },
            onClearError = { chatViewModel.clearDevicesError() },
            onBack = { navController.navigateUp() }
        )
    }

    // ── Settings: Privacy ──
    composable(Screen.PrivacySettings.route) {
        // The collected count is converted with toInt at the call below before it reaches the
        // screen.
        val blockedCount by chatViewModel.blockedUserCount.collectAsStateWithLifecycle()
        // Both loads start once on entry, in this order, inside one coroutine.
        LaunchedEffect(Unit) {
            chatViewModel.loadBlockedUserCount()
            chatViewModel.loadPrivacySettings()
        }
        // collectAsState, unlike the flows above, is not lifecycle-aware and keeps collecting
        // while the destination is composed. The screen gets an empty set until the first
        // emission.
        val syncEvent by chatViewModel.settingsSyncEvent.collectAsState(emptySet())
        // Each privacy change is sent as a field and a value pair straight to the ViewModel. The
        // screen gets no onBack callback here.
        PrivacySettingsScreen(
            blockedCount = blockedCount.toInt(),
            onNavigateToBlockedUsers = { navController.navigate(Screen.BlockedUsers.route) },
            syncEvent = syncEvent,
            onUpdatePrivacy = { field, value ->
                chatViewModel.updatePrivacySetting(field, value)
            }
        )
    }

    // ── Settings: Scheduled Messages ──
    composable(Screen.ScheduledMessages.route) {
        // hasMore together with onLoadMore drives paging of the scheduled list.
        val state by chatViewModel.scheduledMessagesState.collectAsStateWithLifecycle()
        LaunchedEffect(Unit) {
            chatViewModel.loadScheduledMessages()
        }
        // onUpdate forwards id, new content and new time unchanged. onOpenChat opens the chat
        // without a message id, so no message is targeted.
        ScheduledMessagesScreen(
            messages = state.messages,
            isLoading = state.isLoading,
            error = state.error,
            hasMore = state.hasMore,
            onBack = { navController.popBackStack() },
            onDelete = { id -> chatViewModel.deleteScheduledMessage(id) },
            onSendNow = { id -> chatViewModel.sendScheduledMessageNow(id) },
            onUpdate = { id, content, time -> chatViewModel.updateScheduledMessage(id, content, time) },
            onOpenChat = { chatId -> navController.navigate(Screen.Chat.createRoute(chatId)) },
            onLoadMore = { chatViewModel.loadMoreScheduledMessages() }
        )
    }

    // The profile destination combines four flows: the chat list to find an existing DM, the
    // profile itself, verified user ids and contacts.
    composable(Screen.UserProfile.route) { backStackEntry ->
        val userId = backStackEntry.arguments?.getString("userId") ?: return@composable
        val chatListState by chatViewModel.chatListState.collectAsStateWithLifecycle()
        val profileState by chatViewModel.userProfileState.collectAsStateWithLifecycle()
        val verifiedIds by chatViewModel.verifiedUserIds.collectAsStateWithLifecycle()
        val contactsUiState by chatViewModel.contactsScreenState.collectAsStateWithLifecycle()
        // Captured so that shareContact, which takes a Context, can run from a click callback.
        val context = LocalContext.current
        // Keyed by userId so a different profile argument triggers a fresh load.
        LaunchedEffect(userId) {
            chatViewModel.loadUserProfile(userId)
        }
        // The audio and video buttons call startCall and do not navigate themselves. This
        // collector turns each route from callRequests into a navigation while the profile is
        // shown.
        LaunchedEffect(Unit) { chatViewModel.callRequests.collect { route -> navController.navigate(route) } }
        OpenRequestedChatEffect(chatViewModel, navController)

        // Find existing DM chat with this user
        val dmChat = chatListState.chats.firstOrNull {
            // A chat matches when it is "direct" and either otherUserId or any member's userId
            // equals the profile's id. For example, a direct chat with otherUserId null and
            // members [me, u42] matches userId "u42".
            it.type == "direct" && (it.otherUserId == userId || it.members.any { m -> m.userId == userId })
        }
        // When no DM exists yet, dmChatId is null. Then mute does nothing, the search action is
        // hidden by passing null, and onNavigateToChat falls back to openDirectChat.
        val dmChatId = dmChat?.id

        // The media route string is built by hand with the display name URI-encoded. A null user
        // gives an empty userName. onToggleBlock passes the current blocked flag so the ViewModel
        // knows which way to switch.
        UserProfileScreen(
            user = profileState.user,
            isLoading = profileState.isLoading,
            error = profileState.error,
            errorType = profileState.errorType,
            media = profileState.media,
            mediaTotal = profileState.mediaTotal,
            isMuted = dmChat?.isMuted ?: false,
            onBack = { navController.popBackStack() },
            onMessage = { chatViewModel.openDirectChat(userId) },
            onAudioCall = { chatViewModel.startCall(userId, false) },
            onVideoCall = { chatViewModel.startCall(userId, true) },
            isBlocked = profileState.isBlocked,
            onToggleMute = { if (dmChatId != null) chatViewModel.toggleMute(dmChatId) },
            onToggleBlock = { chatViewModel.toggleBlock(userId, profileState.isBlocked) },
            onNavigateToChat = { dmChatId?.let { navController.navigate(Screen.Chat.createRoute(it)) } ?: chatViewModel.openDirectChat(userId) },
            onSearchUser = if (dmChatId != null) ({ navController.navigate(Screen.Search.route) }) else null,
            userIdProvider = remember(userId) { { userId } },
            isVerified = userId in verifiedIds,
            onShareContact = { chatViewModel.shareContact(userId, context) },
            isContact = contactsUiState.contacts.any { it.userId == userId },
            onAddContact = { chatViewModel.addContact(userId) },
            onOpenMedia = { navController.navigate("media_gallery/$userId?userName=${Uri.encode(profileState.user?.displayName.orEmpty())}") },
            onRemoveContact = { chatViewModel.removeContact(userId) }
        )
    }

    // ── Media Gallery (DM) ──
    composable(Screen.MediaGallery.route) { backStackEntry ->
        val userId = backStackEntry.arguments?.getString("userId") ?: return@composable
        // The userName query argument falls back to an empty string when it is absent.
        val userName = backStackEntry.arguments?.getString("userName") ?: ""
        // The DM gallery passes userId and no chatId.
        MediaGalleryScreen(
            userId = userId,
            userName = userName,
            onBack = { navController.popBackStack() },
            viewModel = chatViewModel
        )
    }

    // ── Media Gallery (Group) ──
    composable(Screen.MediaGalleryGroup.route) { backStackEntry ->
        val chatId = backStackEntry.arguments?.getString("chatId") ?: return@composable
        // The chatName falls back to an empty string when it is absent.
        val chatName = backStackEntry.arguments?.getString("chatName") ?: ""
        // The group gallery reuses MediaGalleryScreen with an empty userId and the chatId set,
        // showing chatName as the title.
        MediaGalleryScreen(
            userId = "",
            userName = chatName,
            onBack = { navController.popBackStack() },
            viewModel = chatViewModel,
            chatId = chatId
        )
    }

    // ── Advanced Search ──
    composable(Screen.Search.route) {
        // The search state holds the query, the filters and the results. It is read both by the
        // screen and by the one-shot search below.
        val state by chatViewModel.advancedSearchState.collectAsStateWithLifecycle()
        // Clears the shared search state when the destination leaves composition. A later visit
        // therefore does not show old results unless a query is set again before it opens.
        DisposableEffect(Unit) {
            onDispose { chatViewModel.clearAdvancedSearch() }
        }
        // A query handed over from the chat list is searched at once
        LaunchedEffect(Unit) { state.query.takeIf { it.isNotBlank() }?.let(chatViewModel::search) }
        // chatNames maps each chat id to its name, with a null name becoming an empty string. If
        // ids repeat, the last chat wins.
        val chatListState by chatViewModel.chatListState.collectAsStateWithLifecycle()
        // onScopeChanged drops its second argument, so a scope change and a chat-filter change
        // both end in setSearchChatFilter. onMessageClick first tells the ViewModel about the
        // result and then opens the chat at that message id.
        SearchScreen(
            state = state,
            onQueryChanged = { query -> chatViewModel.updateSearchQuery(query) },
            onSearch = { query -> chatViewModel.search(query) },
            onBack = { navController.popBackStack() },
            onClearSearch = { chatViewModel.clearAdvancedSearch() },
            onScopeChanged = { chatId, _ -> chatViewModel.setSearchChatFilter(chatId) },
            onChatFilterChanged = { chatId -> chatViewModel.setSearchChatFilter(chatId) },
            onDateFilterChanged = { date -> chatViewModel.setSearchDateFilter(date) },
            onClearFilters = { chatViewModel.clearSearchFilters() },
            onMessageClick = { messageId, chatId ->
                chatViewModel.openSearchResult(chatId, messageId)
                navController.navigate(Screen.Chat.createRoute(chatId, messageId))
            },
            onOpenDiscover = { navController.navigate(Screen.Discover.route) },
            chatNames = chatListState.chats.associate { it.id to it.name.orEmpty() }
        )
    }

    // The destination returns early when the channelId argument is missing.
    composable(Screen.ChannelInfo.route) { backStackEntry ->
        val channelId = backStackEntry.arguments?.getString("channelId") ?: return@composable
        val state by chatViewModel.channelState.collectAsStateWithLifecycle()
        val chatState by chatViewModel.chatListState.collectAsStateWithLifecycle()
        // Passes the matching chat from the list, or null if it is not there, as a seed. The
        // effect is keyed only on channelId, so later chat-list changes do not rerun it.
        LaunchedEffect(channelId) {
            chatViewModel.loadChannelInfo(channelId, chatState.chats.firstOrNull { it.id == channelId })
        }
        // The mute state comes from the chat list, not from the channel state. A channel missing
        // from the list shows as unmuted.
        val isMuted = chatState.chats.firstOrNull { it.id == channelId }?.isMuted ?: false
        // onReload repeats the initial load with the current list entry. onDeleteAutoDelete calls
        // setChannelAutoDelete with 0 seconds. onLeaveChannel pops at once, without waiting for
        // the leave call. groups offers only group chats where my role is "owner" or "admin" as
        // discussion-group choices.
        ChannelInfoScreen(
            channel = state.details,
            subscribers = state.subscribers,
            isLoading = state.isLoading,
            isEditing = state.isEditing,
            editError = state.editError,
            isSavingEdit = state.isSavingEdit,
            onBack = { navController.popBackStack() },
            onEditChannel = { chatViewModel.startEditingChannel(channelId) },
            // The page stays while the save runs, so its progress and error show; the panel closes once saved.
            onSaveEdit = { name, description, username ->
                chatViewModel.updateChannel(channelId, name, description, username)
            },
            onLoadSubscribers = { chatViewModel.loadChannelSubscribers(channelId) },
            onReload = { chatViewModel.loadChannelInfo(channelId, chatState.chats.firstOrNull { it.id == channelId }) },
            onSubscriberClick = { userId -> navController.navigate(Screen.UserProfile.createRoute(userId)) },
            onDeleteChannel = { chatViewModel.deleteChannel(channelId) },
            onToggleMute = { chatViewModel.toggleMute(channelId) },
            onLeaveChannel = {
                chatViewModel.leaveChannel(channelId)
                navController.popBackStack()
            },
            inviteLink = state.inviteLink,
            isInviteLinkLoading = state.inviteLinkLoading,
            onRevokeInviteLink = { chatViewModel.revokeChannelInviteLink(channelId) },
            onCreateInviteLink = { chatViewModel.createChannelInviteLink(channelId) },
            contacts = state.contacts,
            isLoadingContacts = state.isLoadingContacts,
            isAddingSubscriber = state.isAddingSubscriber,
            onAddSubscriber = { userId -> chatViewModel.addChannelSubscriber(channelId, userId) },
            onLoadContacts = { chatViewModel.loadChannelContacts() },
            onSetAutoDelete = { seconds -> chatViewModel.setChannelAutoDelete(channelId, seconds) },
            onClearHistory = { chatViewModel.clearChannelHistory(channelId) },
            autoDeleteSeconds = state.autoDeleteSeconds,
            onDeleteAutoDelete = { chatViewModel.setChannelAutoDelete(channelId, 0) },
            media = state.media,
            mediaTotal = state.mediaTotal,
            onMediaItemClick = { messageId -> navController.navigate(Screen.Chat.createRoute(channelId, messageId)) },
            isMuted = isMuted,
            onPromoteSubscriber = { userId -> chatViewModel.promoteSubscriber(channelId, userId) },
            onDemoteSubscriber = { userId -> chatViewModel.demoteSubscriber(channelId, userId) },
            onRemoveSubscriber = { userId -> chatViewModel.removeSubscriber(channelId, userId) },
            groups = chatState.chats.filter { it.type == "group" && it.myRole in setOf("owner", "admin") },
            discussionGroupId = state.discussionGroupId,
            onDiscussionGroup = { groupId -> chatViewModel.setDiscussionGroup(channelId, groupId) }
        )
    }

    // The destination returns early when the groupId argument is missing.
    composable(Screen.GroupInfo.route) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getString("groupId") ?: return@composable
        // A direct chat has no group to manage: its info is the other user's profile
        val direct = chatViewModel.chatDetailState.collectAsStateWithLifecycle().value.chat?.takeIf { it.id == groupId && it.type == "direct" }
        direct?.let { chat ->
            val otherId = chat.otherUserId ?: chat.members.firstOrNull { it.userId != ApiClient.userId }?.userId ?: return@let
            // Replaces this entry with the profile, because popUpTo with inclusive removes
            // GroupInfo. Back from the profile therefore skips it.
            LaunchedEffect(otherId) { navController.navigate(Screen.UserProfile.createRoute(otherId)) { popUpTo(Screen.GroupInfo.route) { inclusive = true } } }
            // Ends the destination here, so no group state is loaded or cleared for a direct chat.
            return@composable
        }
        val state by chatViewModel.groupInfoState.collectAsStateWithLifecycle()
        // Keyed on groupId, so the group info reloads when the argument changes and is not
        // reloaded on recomposition.
        LaunchedEffect(groupId) {
            chatViewModel.loadGroupInfo(groupId)
        }
        // Clears the group state when the destination leaves composition. onBack below also clears
        // it before popping, so a back press clears it twice.
        DisposableEffect(Unit) {
            onDispose { chatViewModel.clearGroupInfo() }
        }

        // Captured for export: the write, the state handling and exportChat all take this Context.
        val exportContext = LocalContext.current
        val exportState by chatViewModel.exportState.collectAsStateWithLifecycle()
        // Opens the system create-document picker for a JSON file. If the user cancels, uri is
        // null and nothing is written.
        val exportLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.CreateDocument("application/json")
        ) { uri: Uri? ->
            if (uri != null) {
                chatViewModel.writeExportToUri(exportContext, uri, exportState)
            }
        }
        // Reruns on every change of exportState, giving the ViewModel the launcher and context so
        // it can react to each export step.
        LaunchedEffect(exportState) {
            chatViewModel.handleExportState(exportState, exportLauncher, exportContext)
        }

        // onLeaveGroup pops at once, without waiting. The shared-media route is built by hand with
        // the chat name URI-encoded and type=group. onLeaveAfterTransfer only calls
        // dismissLeaveAfterTransfer. onExportChat passes exportContext and the resolver the screen
        // supplies.
        GroupInfoScreen(
            chat = state.chat,
            members = state.members,
            myRole = state.myRole,
            isLoading = state.isLoading,
            isEditing = state.isEditing,
            editError = state.editError,
            onBack = {
                chatViewModel.clearGroupInfo()
                navController.popBackStack()
            },
            onSaveEdit = { name, description ->
                // The screen closes once the save went through; until then it shows the error
                chatViewModel.updateGroup(groupId, name, description) {
                    navController.popBackStack()
                }
            },
            onLoadMembers = { chatViewModel.loadGroupMembers(groupId) },
            onAddMembers = { userIds -> chatViewModel.addGroupMembers(groupId, userIds) },
            onMemberClick = { userId -> navController.navigate(Screen.UserProfile.createRoute(userId)) },
            onRoleChange = { memberId, role -> chatViewModel.changeMemberRole(groupId, memberId, role) },
            onSetAdmin = { userId -> chatViewModel.setAdmin(groupId, userId) },
            onRemoveAdmin = { userId -> chatViewModel.removeAdmin(groupId, userId) },
            onKickMember = { userId -> chatViewModel.kickMember(groupId, userId) },
            onBanMember = { userId -> chatViewModel.banMember(groupId, userId) },
            onTransferOwnership = { userId -> chatViewModel.transferOwnership(groupId, userId) },
            onLeaveGroup = {
                chatViewModel.leaveGroup(groupId)
                navController.popBackStack()
            },
            onCreateInviteLink = { chatViewModel.createGroupInviteLink(groupId) },
            inviteLink = state.inviteLink,
            isInviteLinkLoading = state.inviteLinkLoading,
            onRevokeInviteLink = { chatViewModel.revokeGroupInviteLink(groupId) },
            onLoadMedia = { chatViewModel.loadGroupMedia(groupId) },
            media = state.media,
            mediaTotal = state.mediaTotal,
            onMediaItemClick = { messageId -> navController.navigate(Screen.Chat.createRoute(groupId, messageId)) },
            onOpenSharedMedia = { navController.navigate("shared_media/$groupId?chatName=${Uri.encode(state.chat?.name.orEmpty())}&type=group") },
            contacts = state.contacts,
            isLoadingContacts = state.isLoadingContacts,
            isAddingMember = state.isAddingMember,
            onAddMember = { contactId -> chatViewModel.addGroupMember(groupId, contactId) },
            onLoadContacts = { chatViewModel.loadGroupContacts() },
            showLeaveAfterTransfer = state.showLeaveAfterTransfer,
            onLeaveAfterTransfer = { chatViewModel.dismissLeaveAfterTransfer() },
            permissions = state.permissions,
            isPermissionsLoading = state.permissionsLoading,
            onTogglePermission = { key, value -> chatViewModel.updateGroupPermission(groupId, key, value) },
            bannedUsers = state.bannedUsers,
            isBannedUsersLoading = state.bannedUsersLoading,
            onUnbanUser = { userId -> chatViewModel.unbanUser(groupId, userId) },
            onLoadBannedUsers = { chatViewModel.loadBannedUsers(groupId) },
            joinRequests = state.joinRequests,
            isJoinRequestsLoading = state.joinRequestsLoading,
            onApproveJoinRequest = { userId -> chatViewModel.approveJoinRequest(groupId, userId) },
            onRejectJoinRequest = { userId -> chatViewModel.rejectJoinRequest(groupId, userId) },
            onSetSlowMode = { seconds -> chatViewModel.setSlowMode(groupId, seconds) },
            onSetMembersHidden = { hidden -> chatViewModel.setMembersHidden(groupId, hidden) },
            adminLog = state.adminLog,
            isAdminLogLoading = state.adminLogLoading,
            adminLogTotal = state.adminLogTotal,
            bannedWords = state.bannedWords,
            bannedWordsLoading = state.bannedWordsLoading,
            onSetNoForwards = { enabled -> chatViewModel.setNoForwards(groupId, enabled) },
            onLoadAdminLog = { chatViewModel.loadAdminLog(groupId) },
            onEditAdminRights = { userId, perms -> chatViewModel.editAdminRights(groupId, userId, perms) },
            onDemoteAdmin = { userId -> chatViewModel.demoteAdmin(groupId, userId) },
            onAddBannedWord = { word -> chatViewModel.addBannedWord(groupId, word) },
            onRemoveBannedWord = { wordId -> chatViewModel.removeBannedWord(groupId, wordId) },
            onExportChat = { nicknameResolver -> chatViewModel.exportChat(groupId, exportContext, nicknameResolver) },
            onLoadGroupStats = { chatViewModel.loadGroupStats(groupId) },
            groupStats = state.groupStats,
            isGroupStatsLoading = state.groupStatsLoading,
            slowModeSeconds = state.slowModeSeconds,
            membersHidden = state.membersHidden,
            noForwards = state.noForwards,
            onDeleteGroup = { chatViewModel.deleteGroup(groupId) }
        )
    }

    // The destination returns early when the chatId argument is missing.
    composable(Screen.Topics.route) { backStackEntry ->
        val chatId = backStackEntry.arguments?.getString("chatId") ?: return@composable
        // The chatName argument falls back to an empty string when it is absent.
        val chatName = backStackEntry.arguments?.getString("chatName") ?: ""
        val topicsUiState by chatViewModel.topicsState.collectAsStateWithLifecycle()
        val selectedTopicId by chatViewModel.selectedTopicId.collectAsStateWithLifecycle()
        // The group info state is read here only for myRole, which decides what the topic list
        // lets the user do.
        val groupState by chatViewModel.groupInfoState.collectAsStateWithLifecycle()
        // Both loads start once per chatId. The group info load is what fills myRole.
        LaunchedEffect(chatId) {
            chatViewModel.loadTopics(chatId)
            chatViewModel.loadGroupInfo(chatId)
        }
        // A null role is shown as "member" at the userRole argument.
        val myRole = remember(groupState.myRole) { groupState.myRole }
        // onSelectTopic selects the topic before navigating, so the selection is already set when
        // the Chat destination reads it.
        TopicsListScreen(
            chatId = chatId,
            chatName = chatName,
            topicsState = topicsUiState,
            activeTopicId = selectedTopicId,
            userRole = myRole ?: "member",
            onSelectTopic = { topic ->
                chatViewModel.selectTopic(chatId, topic.id)
                navController.navigate(Screen.Chat.createRoute(chatId))
            },
            onCreateTopic = { name, color -> chatViewModel.createTopic(chatId, name, "", null, false, color) },
            onCloseTopic = { topicId, closed ->
                val topic = topicsUiState.topics.firstOrNull { it.id == topicId } ?: return@TopicsListScreen
                chatViewModel.editTopic(chatId, topicId, topic.name, "", null, closed)
            },
            onPinTopic = { topicId, _ -> chatViewModel.pinTopic(chatId, topicId) },
            onDeleteTopic = { topicId -> chatViewModel.deleteTopic(chatId, topicId) },
            onMuteTopic = { topicId, muted -> chatViewModel.muteTopic(chatId, topicId, muted) },
            // TopicsListScreen keys hiding by the topic's name
            onHideTopic = { name, hidden -> topicsUiState.topics.firstOrNull { it.name == name }?.let { chatViewModel.hideTopic(chatId, it.id, hidden) } },
            hiddenTopics = topicsUiState.topics.filter { it.isHidden }.map { it.name }.toSet(),
            onBack = { navController.popBackStack() },
            // Bot and general topics open the whole chat, with no topic selected.
            onNavigateToChat = { id ->
                chatViewModel.clearTopicSelection(chatId)
                navController.navigate(Screen.Chat.createRoute(id))
            }
        )
    }

    // The destination returns early when the chatId argument is missing.
    composable(Screen.SecurityVerification.route) { backStackEntry ->
        val chatId = backStackEntry.arguments?.getString("chatId") ?: return@composable
        val verificationState by chatViewModel.verificationState.collectAsStateWithLifecycle()
        // Runs on each entry into composition for this chatId, including a return from the QR
        // scanner.
        LaunchedEffect(chatId) {
            chatViewModel.loadVerification(chatId)
        }
        // Clears verification state whenever the destination leaves composition, which also
        // happens while the scanner covers it.
        DisposableEffect(Unit) {
            onDispose { chatViewModel.clearVerification() }
        }

        // Handle QR scan result via SavedStateHandle
        val qrResult = backStackEntry.savedStateHandle.get<String>("qr_scan_result")

        // onConsumeQr removes the key so the same scan is not applied twice. onScanQr clears any
        // old error before opening the scanner.
        SecurityVerificationScreen(
            fingerprint = verificationState.fingerprint,
            contactName = verificationState.contactName,
            contactUsername = verificationState.contactUsername,
            isLoading = verificationState.isLoading,
            isVerifying = verificationState.isVerifying,
            error = verificationState.error,
            onVerify = { userId -> chatViewModel.verifyContact(userId) },
            onBack = { navController.popBackStack() },
            scannedQr = qrResult,
            onConsumeQr = { backStackEntry.savedStateHandle.remove<String>("qr_scan_result") },
            onScanQr = {
                chatViewModel.clearVerificationError()
                navController.navigate(Screen.QrScanner.route)
            }
        )
    }

    // ── Discover Public Channels ──
    composable(Screen.Discover.route) {
        // The discover state holds the query, the results and paging, and it is read as one object
        // by the screen.
        val discoverState by chatViewModel.discoverState.collectAsStateWithLifecycle()
        // Runs once per entry, so the discover list reloads each time the page opens.
        LaunchedEffect(Unit) {
            chatViewModel.loadDiscover()
        }
        // Clears the discover state on leaving, so the next visit starts from a fresh load.
        DisposableEffect(Unit) {
            onDispose { chatViewModel.clearDiscover() }
        }
        // onChannelClick below only calls openPublicChat and does not navigate. This effect is the
        // part of the destination that receives navController.
        OpenRequestedChatEffect(chatViewModel, navController)
        DiscoverScreen(
            state = discoverState,
            onSearchQueryChange = { query -> chatViewModel.updateDiscoverQuery(query) },
            onSearch = { query -> chatViewModel.searchDiscover(query) },
            onLoadMore = { chatViewModel.loadMoreDiscover() },
            onJoin = { id -> chatViewModel.joinPublicChat(id) },
            onBack = { navController.popBackStack() },
            onChannelClick = { id -> chatViewModel.openPublicChat(id) },
            onJoinByLink = { code -> navController.navigate(Screen.JoinByLink.createRoute(code)) }
        )
    }

    // ── QR Scanner ──
    composable(Screen.QrScanner.route) {
        // The scanned code and the controller both go to handleScannedQr, so the ViewModel chooses
        // where to go after a scan.
        QrScannerScreen(
            onBack = { navController.popBackStack() },
            onScanned = { code -> chatViewModel.handleScannedQr(code, navController) }
        )
    }

    // ── New Group ──
    composable(Screen.NewGroup.route) {
        // Holds the contacts, search results, progress, error and the created group id for the
        // creation flow.
        val state by chatViewModel.createGroupState.collectAsStateWithLifecycle()
        LaunchedEffect(Unit) {
            chatViewModel.loadCreateGroupContacts()
        }
        // Guards the navigation so it happens only once after creation. If the effect runs again
        // with an id still present, the flag stops a second navigate.
        var groupNavigated by remember { mutableStateOf(false) }
        // Reruns whenever createdGroupId changes. It resets the shared state before navigating so
        // a stale id is not acted on later.
        LaunchedEffect(state.createdGroupId) {
            val createdGroupId = state.createdGroupId
            if (createdGroupId != null && !groupNavigated) {
                groupNavigated = true
                chatViewModel.resetCreateGroupState()
                navController.navigate(Screen.Chat.createRoute(createdGroupId))
            }
        }
        // Captured for setGroupAvatar, which takes a Context together with the chosen uri.
        val createGroupContext = LocalContext.current
        // onCreate forwards isChannel, so this screen can create either kind of chat. onBack
        // clears the guard and the shared state before popping.
        NewGroupScreen(
            contacts = state.contacts,
            isLoading = state.isLoadingContacts,
            isCreating = state.isCreating,
            error = state.error,
            searchResults = state.searchResults,
            isSearching = state.isSearching,
            onSearchContacts = { query -> chatViewModel.searchCreateGroupContacts(query) },
            onAvatarSelected = { uri -> chatViewModel.setGroupAvatar(createGroupContext, uri) },
            onCreate = { name, description, members, isChannel -> chatViewModel.createGroup(name, description, members, isChannel) },
            onBack = {
                groupNavigated = false
                chatViewModel.resetCreateGroupState()
                navController.popBackStack()
            }
        )
    }

    // ── Create Channel ──
    composable(Screen.CreateChannel.route) {
        // Holds the progress, error and the created channel id for the channel creation flow.
        val state by chatViewModel.createChannelState.collectAsStateWithLifecycle()
        // Same one-time navigation guard as NewGroup, reset in onBack.
        var channelNavigated by remember { mutableStateOf(false) }
        // Navigates to the new channel's chat once an id appears, after resetting the shared
        // creation state.
        LaunchedEffect(state.createdChannelId) {
            val createdChannelId = state.createdChannelId
            if (createdChannelId != null && !channelNavigated) {
                channelNavigated = true
                chatViewModel.resetCreateChannelState()
                navController.navigate(Screen.Chat.createRoute(createdChannelId))
            }
        }
        // Captured for setChannelAvatar, which takes a Context together with the chosen uri.
        val createChannelContext = LocalContext.current
        NewChannelScreen(
            isCreating = state.isCreating,
            error = state.error,
            onAvatarSelected = { uri -> chatViewModel.setChannelAvatar(createChannelContext, uri) },
            onCreate = { name, description, username -> chatViewModel.createChannel(name, description, username) },
            onBack = {
                channelNavigated = false
                chatViewModel.resetCreateChannelState()
                navController.popBackStack()
            }
        )
    }

    // ── Join by Invite Link ──
    composable(Screen.JoinByLink.route) { backStackEntry ->
        val code = backStackEntry.arguments?.getString("code") ?: ""
        // The join state lives on joinByLinkDelegate rather than directly on the ViewModel, while
        // reset and join calls go through the ViewModel.
        val joinState by chatViewModel.joinByLinkDelegate.joinByLinkState.collectAsStateWithLifecycle()
        // Unlike the creation flows, there is no guard flag here. The reset before navigate is the
        // only step between seeing an id and acting on it.
        LaunchedEffect(joinState.joinedChatId) {
            val joinedChatId = joinState.joinedChatId
            if (joinedChatId != null) {
                chatViewModel.resetJoinByLinkState()
                navController.navigate(Screen.Chat.createRoute(joinedChatId))
            }
        }
        // preview is passed as null, and onPreview asks the ViewModel to fetch it. When
        // needsApproval is set, onSendRequest sends a join request with a message instead of
        // joining.
        JoinByLinkScreen(
            code = code,
            isJoining = joinState.isJoining,
            preview = null,
            error = joinState.error,
            errorType = joinState.errorType,
            onJoin = { inviteCode -> chatViewModel.joinByLink(inviteCode) },
            pendingChatId = joinState.pendingChatId,
            pendingChatName = joinState.pendingChatName,
            needsApproval = joinState.needsApproval,
            requestSent = joinState.requestSent,
            onPreview = { inviteCode -> chatViewModel.previewInviteLink(inviteCode) },
            onSendRequest = { chatId, message -> chatViewModel.requestToJoin(chatId, message) },
            onBack = {
                chatViewModel.resetJoinByLinkState()
                navController.popBackStack()
            }
        )
    }

        // ── Saved Messages ──
        composable(Screen.SavedMessages.route) {
            // The saved state carries messages, paging and a total count shown by the screen.
            val savedState by chatViewModel.savedMessagesState.collectAsStateWithLifecycle()
            // Runs once per entry, so the saved messages reload each time the page opens.
            LaunchedEffect(Unit) {
                chatViewModel.loadSavedMessages()
            }
            // onNavigateToChat opens the source chat at the saved message id. onUnsave removes a
            // message by its id.
            SavedMessagesScreen(
                messages = savedState.messages,
                isLoading = savedState.isLoading,
                error = savedState.error,
                hasMore = savedState.hasMore,
                count = savedState.count,
                onBack = { navController.popBackStack() },
                onUnsave = { messageId -> chatViewModel.unsaveMessage(messageId) },
                onNavigateToChat = { chatId, messageId -> navController.navigate(Screen.Chat.createRoute(chatId, messageId)) },
                onLoadMore = { chatViewModel.loadMoreSavedMessages() }
            )
        }
}
