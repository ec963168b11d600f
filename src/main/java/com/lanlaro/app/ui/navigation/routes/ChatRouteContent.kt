/*
 * Drives one chat screen: it reads the chat id from the navigation arguments, collects the
 * ChatViewModel flows it needs, starts loading through keyed effects and passes state and
 * callbacks to ChatScreen. ChatScreen callbacks either call the view model or launch a picker,
 * camera or permission request. Each result is written into remembered state, such as picked image
 * URIs, pending files, a picked location or a show flag. That state shows a dialog or sheet, which
 * calls a send method and then resets the state. Every permission denial sets the shared
 * statusMessage and statusAction pair, which ChatScreen displays and dismissStatus clears.
 */
package com.lanlaro.app.ui.navigation.routes

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.contacts.loadDeviceContacts
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.data.model.CustomEmojiMap
import com.lanlaro.app.ui.components.AttachOption
import com.lanlaro.app.ui.components.ContactPickerPanel
import com.lanlaro.app.ui.components.EditHistoryList
import com.lanlaro.app.ui.components.ImagePreviewScreen
import com.lanlaro.app.ui.components.LocationPreviewDialog
import com.lanlaro.app.ui.components.PaymentComposeSheet
import com.lanlaro.app.ui.components.VideoNoteRecorder
import com.lanlaro.app.ui.components.VoicePreviewBottomSheet
import com.lanlaro.app.ui.screens.ChatScreen
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.ui.screens.MediaViewerScreen
import kotlinx.coroutines.launch
import java.io.File

/** Content of the chat route: collects the chat state, owns the pickers, permission launchers and dialogs, and shows [ChatScreen]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AnimatedContentScope.ChatRouteContent(
    chatViewModel: ChatViewModel,
    navController: NavController,
    backStackEntry: NavBackStackEntry,
) {
    // Without a chatId the function returns before any state is remembered or collected, so
    // nothing is drawn for that back stack entry.
    val chatId = backStackEntry.arguments?.getString("chatId") ?: return
    // An empty messageId string counts as absent, so targetMessageId is either null or a non-empty
    // id for ChatScreen to jump to.
    val targetMessageId = backStackEntry.arguments?.getString("messageId")?.takeIf { it.isNotEmpty() }

    val vm = chatViewModel
    // This scope belongs to the composition, so a mention lookup launched from it is cancelled
    // when the route leaves composition.
    val composeScope = rememberCoroutineScope()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Any
    // change in one of these flows recomposes this whole function.
    val chatState by vm.chatDetailState.collectAsStateWithLifecycle()
    val voiceState by vm.voiceRecordingState.collectAsStateWithLifecycle()
    val userCache by vm.userInfoCache.collectAsStateWithLifecycle()
    val channelState by vm.channelState.collectAsStateWithLifecycle()
    val pinnedState by vm.pinnedMessagesState.collectAsStateWithLifecycle()
    val initialDraft by vm.draftText.collectAsStateWithLifecycle()
    val reactions by vm.messageReactions.collectAsStateWithLifecycle()
    val statusOverrides by vm.messageStatusOverrides.collectAsStateWithLifecycle()
    val pollState by vm.pollState.collectAsStateWithLifecycle()
    val editingState by vm.editingState.collectAsStateWithLifecycle()
    val replyState by vm.replyState.collectAsStateWithLifecycle()
    val savedMessageIds by vm.savedMessageIds.collectAsStateWithLifecycle()
    val readReceiptState by vm.readReceiptsState.collectAsStateWithLifecycle()
    val reactionDetailState by vm.reactionDetailState.collectAsStateWithLifecycle()
    val searchState by vm.inChatSearchState.collectAsStateWithLifecycle()
    val linkPreviewCache by vm.linkPreviews.collectAsStateWithLifecycle()
    val multiSelectState by vm.multiSelectState.collectAsStateWithLifecycle()
    val slowModeState by vm.slowModeCountdown.collectAsStateWithLifecycle()
    val gifResults by vm.gifResults.collectAsStateWithLifecycle()
    val gifLoading by vm.gifLoading.collectAsStateWithLifecycle()
    val stickerPacks by vm.stickerPacks.collectAsStateWithLifecycle()
    val stickerPacksLoading by vm.stickerPacksLoading.collectAsStateWithLifecycle()
    val messageUploadProgress by vm.uploadProgress.collectAsStateWithLifecycle()
    val messageDownloadProgress by vm.downloadProgress.collectAsStateWithLifecycle()
    val pausedDownloads by vm.pausedDownloads.collectAsStateWithLifecycle()
    val editHistoryState by vm.editHistoryState.collectAsStateWithLifecycle()
    val commentsState by vm.commentsState.collectAsStateWithLifecycle()
    val topicsState by vm.topicsState.collectAsStateWithLifecycle()
    val selectedTopicId by vm.selectedTopicId.collectAsStateWithLifecycle()
    val verifiedUserIds by vm.verifiedUserIds.collectAsStateWithLifecycle()
    val threadParent by vm.threadParent.collectAsStateWithLifecycle()
    val threadReplies by vm.threadReplies.collectAsStateWithLifecycle()
    val threadTotalCount by vm.threadTotalCount.collectAsStateWithLifecycle()
    val threadHasMore by vm.threadHasMore.collectAsStateWithLifecycle()
    val threadIsLoading by vm.threadLoading.collectAsStateWithLifecycle()
    val threadIsSending by vm.threadSending.collectAsStateWithLifecycle()

    // Keyed on chatId, the load runs once per chat id and is not repeated on recomposition. A new
    // chatId cancels the old run and starts a new one.
    LaunchedEffect(chatId) {
        vm.loadChat(chatId)
    }

    val customEmojiMap by vm.customEmojiCache.collectAsStateWithLifecycle()
    val customEmojiPacks by vm.customEmojiPacks.collectAsStateWithLifecycle()
    // A Unit key runs this once each time the route enters composition.
    LaunchedEffect(Unit) { vm.loadCustomEmojiPacks() }
    // The wrapper is rebuilt only when a new map instance arrives. An empty map reuses the shared
    // CustomEmojiMap.EMPTY instance instead of wrapping it.
    val customEmojiMapInstance = remember(customEmojiMap) {
        if (customEmojiMap.isEmpty()) CustomEmojiMap.EMPTY else CustomEmojiMap(customEmojiMap)
    }

    // Computed once per composition. removeSuffix only strips a trailing "/api/v1/" and returns
    // any other base unchanged.
    val apiBaseUrl = remember {
        ApiClient.baseUrl.removeSuffix("/api/v1/")
    }

    val currentChat = chatState.chat
    // Keyed on the chat type rather than the chat, so syncChat runs when the type first becomes
    // known (null to a value) and again if it changes, not on every chat update.
    LaunchedEffect(currentChat?.type) {
        vm.syncChat(currentChat, chatId)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer forwards every lifecycle event together with chatId. It is re-registered when
    // the owner or chatId changes and removed on dispose, so no observer outlives the route.
    DisposableEffect(lifecycleOwner, chatId) {
        val observer = LifecycleEventObserver { _, event -> vm.onChatLifecycleEvent(chatId, event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The view model receives the MutableState itself and writes into it. The count is read back
    // through totalUnreadCount.value in the ChatScreen call.
    val totalUnreadCount = remember { androidx.compose.runtime.mutableStateOf(0) }

    LaunchedEffect(Unit) {
        vm.observeUnread(totalUnreadCount)
    }
    // Message shown by the chat screen, with an optional action
    val statusMessage = remember { mutableStateOf<String?>(null) }
    // Every denial path below sets a message and also resets this to null, so an action left over
    // from an earlier message is never attached to a new one.
    val statusAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    LaunchedEffect(Unit) {
        vm.observeStatusMessages(statusMessage, statusAction)
    }

    LaunchedEffect(Unit) {
        vm.observeNavigation(navController)
    }

    val ctx = LocalContext.current
    vm.initOfflineQueue(ctx)

    // A non-empty list opens ImagePreviewScreen further down. The two launchers below and the
    // camera callback all replace the list instead of adding to it.
    val pickedImageUri = remember { androidx.compose.runtime.mutableStateOf<List<Uri>>(emptyList()) }

    // When the user cancels, this contract returns an empty list, which leaves the preview closed.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris: List<Uri> ->
        pickedImageUri.value = uris
    }

    val imageContentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris: List<Uri> ->
        pickedImageUri.value = uris
    }

    // Media picked from the gallery, in the media send preview until it is sent or dismissed
    val mediaPreviewUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // Unlike the two launchers above, this one ignores an empty result, so cancelling the gallery
    // never clears a preview that is already showing.
    val mediaPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris: List<Uri> -> if (uris.isNotEmpty()) mediaPreviewUris.value = uris }

    // Files waiting to be sent
    val pendingFileUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // Results are appended, so two picks add up: picking A and then B leaves [A, B] pending.
    // Picking the same document twice keeps it twice.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenMultipleDocuments()
    ) { uris: List<Uri> ->
        pendingFileUris.value = pendingFileUris.value + uris
    }

    // Must be set before the camera or the camera permission request is launched, because both
    // result callbacks read the target URI from here.
    val cameraImageUri = remember { mutableStateOf<Uri?>(null) }
    // TakePicture writes into the given URI and reports only success. On success the preview gets
    // a one-item list; on cancel or failure nothing is shown.
    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = cameraImageUri.value
        if (success && uri != null) {
            pickedImageUri.value = listOf(uri)
        }
    }

    // Once the permission is granted, the capture continues with the URI stored before the
    // request, so the user does not have to pick the camera option again.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        val uri = cameraImageUri.value
        if (granted) {
            if (uri != null) takePictureLauncher.launch(uri)
        } else {
            statusMessage.value = "Camera permission denied"
            statusAction.value = null
        }
    }

    val showPaymentSheet = remember { androidx.compose.runtime.mutableStateOf(false) }
    val showContactPicker = remember { androidx.compose.runtime.mutableStateOf(false) }
    val showVideoNoteRecorder = remember { androidx.compose.runtime.mutableStateOf(false) }

    // System Permissions Launchers
    val videoNotePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.isNotEmpty() && results.values.all { it }) {
            // The isNotEmpty check matters because all{} is true on an empty map. Without it, a
            // cancelled request that returns no results would open the recorder.
            showVideoNoteRecorder.value = true
        } else {
            statusMessage.value = "Camera and microphone permissions are required"
            statusAction.value = null
        }
    }

    // A non-null pair opens the location preview dialog with those coordinates. Clearing it closes
    // the dialog.
    val pickedLocation = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // True both starts the last-known-location lookup below and shows the "Locating" dialog.
    val isLocating = remember { mutableStateOf(false) }
    // With no cached fix the provider is asked for one (AttachOptionHandler), with an 8 s fallback; the fix opens the picker
    val locationLoading = remember { mutableStateOf(false) }
    val pendingLocationCoords = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    // A plain local var that the effect below captures by reference. It is assigned further down
    // in the same composition, and effects run only after composition finishes, so the effect sees
    // the handler. The safe call skips the request if the var is still null.
    var attachOptionHandler: AttachOptionHandler? = null

    // Reads the last known position while locating is requested
    LaunchedEffect(isLocating.value) {
        // The effect restarts on every change of the key. Returning at once on false makes the
        // restart caused by the reset at the end a no-op.
        if (!isLocating.value) return@LaunchedEffect
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = try {
            // GPS is tried first and the network provider second. A SecurityException, which the
            // platform throws when location permission is missing, is treated as no fix.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        if (location != null) {
            pickedLocation.value = location.latitude to location.longitude
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            attachOptionHandler?.invoke(AttachOption.LOCATION)
        } else {
            statusMessage.value = "Unable to get the current location"
            statusAction.value = null
        }
        // Cleared on every branch, which closes the Locating dialog whether a fix was found, a
        // request was handed off or an error was shown.
        isLocating.value = false
    }

    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.values.any { it }) {
            // The old preview is cleared first. isLocating going from false to true changes the
            // effect key and starts a new lookup.
            pickedLocation.value = null
            isLocating.value = true
        } else {
            statusMessage.value = "Location permission denied"
            statusAction.value = null
        }
    }

    // Action that runs once the live location permissions are granted
    val pendingLiveLocation = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Last step of the live-location chain. The stored action runs only on a grant and is cleared
    // in both cases, so a stale action can never run after a later, unrelated grant.
    val backgroundLocationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            pendingLiveLocation.value?.invoke()
        } else {
            statusMessage.value = "Background location permission denied"
            statusAction.value = null
        }
        pendingLiveLocation.value = null
    }
    // After fine location is granted, on Android 10 (Q) and later a missing background location
    // permission is requested as a separate step. On earlier versions there is no separate
    // background permission, so the action runs right away.
    val fineLocationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        when {
            !granted -> {
                pendingLiveLocation.value = null
                statusMessage.value = "Location permission denied"
                statusAction.value = null
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !ctx.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ->
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            else -> {
                pendingLiveLocation.value?.invoke()
                pendingLiveLocation.value = null
            }
        }
    }
    // Stores the action and then asks only for what is missing. For example, on Q or later with
    // fine location already granted but background location missing, only the background request
    // is launched and the action runs from its callback. With everything granted, the action runs
    // at once and nothing stays pending.
    val requestLiveLocation: (() -> Unit) -> Unit = { action ->
        pendingLiveLocation.value = action
        when {
            !ctx.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ->
                fineLocationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !ctx.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ->
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            else -> {
                pendingLiveLocation.value = null
                action()
            }
        }
    }

    // Remembered without keys, so the handler is built once from the first composition's launchers
    // and state holders. That works because remembered states and launchers stay the same objects
    // across recompositions.
    attachOptionHandler = remember {
        AttachOptionHandler(
            photoPickerLauncher, imageContentLauncher, ctx, takePictureLauncher, cameraPermissionLauncher, filePickerLauncher,
            locationPermissionLauncher, videoNotePermissionLauncher, cameraImageUri, locationLoading, pendingLocationCoords,
            statusMessage, statusAction, showPaymentSheet, showVideoNoteRecorder, showContactPicker,
        )
    }
    ChatLocationOverlays(ctx, vm, chatId, locationLoading, pendingLocationCoords, pickedLocation, statusMessage, statusAction)

    // Location preview
    pickedLocation.value?.let { (latitude, longitude) ->
        Dialog(
            onDismissRequest = { pickedLocation.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // onSend clears pickedLocation before sending, which closes the dialog. onShareLive
            // clears it only inside the action handed to requestLiveLocation, so a denied
            // permission leaves the preview open.
            LocationPreviewDialog(
                latitude = latitude,
                longitude = longitude,
                onSend = {
                    pickedLocation.value = null
                    vm.sendLocation(chatId, latitude, longitude)
                },
                onShareLive = { durationSeconds ->
                    requestLiveLocation {
                        pickedLocation.value = null
                        vm.startLiveLocation(chatId, latitude, longitude, durationSeconds)
                    }
                },
                onDismiss = { pickedLocation.value = null },
            )
        }
    }

    // Dismissing sets isLocating to false. That changes the effect key, which cancels a lookup
    // still in progress and closes this dialog.
    if (isLocating.value) {
        AlertDialog(
            onDismissRequest = { isLocating.value = false },
            confirmButton = {},
            title = { Text("Locating") },
            text = { Text("Getting your current location…") }
        )
    }

    // The sheet is closed before sendPayment is called, so it disappears even while the send is
    // still running.
    if (showPaymentSheet.value) {
        PaymentComposeSheet(
            onDismiss = { showPaymentSheet.value = false },
            onSend = { amount, note, currency ->
                showPaymentSheet.value = false
                vm.sendPayment(chatId, amount, note, currency)
            }
        )
    }

    // Closing the dialog by dismiss, by onDismiss or after a recording always goes through
    // showVideoNoteRecorder, which is the only thing that shows it.
    if (showVideoNoteRecorder.value) {
        Dialog(
            onDismissRequest = { showVideoNoteRecorder.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            VideoNoteRecorder(
                onRecorded = { file ->
                    showVideoNoteRecorder.value = false
                    vm.sendVideoNote(ctx, chatId, file)
                },
                onDismiss = { showVideoNoteRecorder.value = false },
                // The recorder's length goes with the note (onRecorded above only runs without it)
                onSend = navigateToVideoNoteSend(vm, ctx, chatId, showVideoNoteRecorder),
            )
        }
    }

    // Contact Picker
    if (showContactPicker.value) {
        // Embedded contact picker - use ModalBottomSheet
        val isLoadingContacts = remember { androidx.compose.runtime.mutableStateOf(true) }
        // These states are remembered inside the if block, so they exist only while the picker is
        // shown. Closing and reopening it reloads the contacts and clears the search text and any
        // error.
        val contacts = remember { androidx.compose.runtime.mutableStateOf<List<ContactItem>>(emptyList()) }
        val contactSearch = remember { androidx.compose.runtime.mutableStateOf("") }
        val contactError = remember { androidx.compose.runtime.mutableStateOf<String?>(null) }
        val apiSearchResults = remember { androidx.compose.runtime.mutableStateOf<List<ContactItem>>(emptyList()) }
        // Loads device contacts once each time the picker opens. A failure stores the exception
        // message, which may be null. The loading flag is cleared in finally, so it goes false on
        // success and on failure.
        LaunchedEffect(Unit) {
            try {
                contacts.value = loadDeviceContacts(ctx)
            } catch (e: Exception) {
                contactError.value = e.message
            } finally {
                isLoadingContacts.value = false
            }
        }
        // API search for the current query
        LaunchedEffect(contactSearch.value) {
            // Keyed on the query text, so each keystroke cancels the previous API search and
            // starts a new one. The view model writes its results into apiSearchResults.
            vm.searchContacts(contactSearch, apiSearchResults)
        }
        ContactPickerSources(contacts, contactError, isLoadingContacts)
        // Combine local and API results, deduplicate by userId
        val filteredContacts = remember(contacts.value, apiSearchResults.value, contactSearch.value) {
            // A blank query keeps every local contact. Otherwise a contact matches when its
            // display name or username contains the query, ignoring case. For example, "an"
            // matches "Anna" by name and "dan" by username. API results come first, so when both
            // lists hold the same userId, distinctBy keeps the API entry.
            val local = if (contactSearch.value.isBlank()) contacts.value
            else contacts.value.filter {
                it.displayName.contains(contactSearch.value, ignoreCase = true) || it.username.contains(contactSearch.value, ignoreCase = true)
            }
            (apiSearchResults.value + local).distinctBy { it.userId }
        }
        ModalBottomSheet(
            onDismissRequest = { showContactPicker.value = false },
            containerColor = Color(0xFF1A1A1A)
        ) {
            ContactPickerPanel(
                contacts = filteredContacts,
                searchText = contactSearch.value,
                isLoading = isLoadingContacts.value,
                error = contactError.value,
                onSearchChange = { contactSearch.value = it },
                onContactSelected = { contact ->
                    showContactPicker.value = false
                    vm.sendContact(chatId, contact, statusMessage)
                },
                onDismiss = { showContactPicker.value = false },
                contactRow = contactPickerRow(vm, chatId, filteredContacts, showContactPicker, statusMessage),
            )
        }
    }

    // Used by onStartRecording only after a permission check fails. A grant starts recording right
    // away, so the user does not have to press record a second time.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            vm.startVoiceRecording(ctx)
        } else {
            statusMessage.value = "Microphone permission denied"
            statusAction.value = null
        }
    }

    // Export helper
    val exportState by vm.exportState.collectAsStateWithLifecycle()

    // CreateDocument hands back a null Uri when the user cancels the save. That null is passed on
    // to exportResult unchanged.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> vm.exportResult(ctx, uri, exportState, statusMessage, statusAction) }

    // Runs again on each exportState change and receives the launcher, so the view model decides
    // when to open the save dialog.
    LaunchedEffect(exportState) { vm.export(exportLauncher, ctx, exportState, statusMessage, statusAction) }

    // The keys are remembered state holders that never change, so the same lambda instance is
    // passed to ChatScreen on every recomposition.
    val dismissStatus: () -> Unit = remember(statusMessage, statusAction) {
        {
            statusMessage.value = null
            statusAction.value = null
        }
    }
    // List minus removes only the first matching element, so a file picked twice stays pending
    // once after one removal.
    val removePendingFile: (Uri) -> Unit = remember(pendingFileUris) {
        { uri -> pendingFileUris.value = pendingFileUris.value - uri }
    }
    val clearPendingFiles: () -> Unit = remember(pendingFileUris) {
        { pendingFileUris.value = emptyList() }
    }
    // Null when no topic has the selected id, including when no topic is selected. The topic name
    // and icon color passed to ChatScreen then become null.
    val selectedTopic = topicsState.topics.find { it.id == selectedTopicId }

    // Most callbacks forward to the view model together with chatId. Leaving, deleting or going
    // back calls the view model first and then pops the back stack. Attachment options arrive as
    // strings and are matched in the when block below.
    ChatScreen(
        chat = chatState.chat, messages = chatState.messages,
        isLoading = chatState.isLoading, isSending = chatState.isSending,
        error = chatState.error,
        typingUser = chatState.typingUser,
        isRecording = voiceState.isRecording,
        recordingDuration = voiceState.durationMs,
        amplitudeData = voiceState.amplitudes,
        channelDetails = channelState.details,
        pinnedMessages = pinnedState.pins,
        onSendMessage = { text -> vm.sendMessage(chatId, text, chatState.chat) },
        onBack = {
            vm.leaveChatScreen()
            navController.popBackStack()
        },
        onRefresh = { vm.refresh(chatId) },
        onJoinChat = { chatState.chat?.let { vm.joinChat(it) } },
        isJoining = chatState.isJoining,
        joinRequestPending = chatState.joinRequestPending,
        onAttachmentSelected = { option ->
            when (option) {
                "gallery" -> photoPickerLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                )
                "images" -> imageContentLauncher.launch("image/*")
                "camera" -> {
                    // The file name carries the current time in milliseconds, so each capture gets
                    // its own file in the cache directory.
                    val photoFile = File(ctx.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                    // The authority has to match a FileProvider declared for this package, or
                    // getUriForFile throws IllegalArgumentException. The URI is stored before
                    // either launch because both callbacks read it.
                    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", photoFile)
                    cameraImageUri.value = uri
                    if (ctx.hasPermission(Manifest.permission.CAMERA)) {
                        takePictureLauncher.launch(uri)
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
                "file" -> filePickerLauncher.launch(arrayOf("*/*"))
                "location" -> {
                    // Either fine or coarse location is enough to start locating, which is the
                    // same rule the location permission callback uses.
                    if (ctx.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ctx.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    ) {
                        // Resetting pickedLocation closes any open preview, and flipping
                        // isLocating to true starts the lookup effect.
                        pickedLocation.value = null
                        isLocating.value = true
                    } else {
                        locationPermissionLauncher.launch(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        )
                    }
                }
                "video_note" -> {
                    // The recorder opens only when both camera and microphone are granted.
                    // Otherwise both are requested together, and the callback reopens it only if
                    // every result is a grant.
                    if (ctx.hasPermission(Manifest.permission.CAMERA) && ctx.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        showVideoNoteRecorder.value = true
                    } else {
                        videoNotePermissionLauncher.launch(
                            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        )
                    }
                }
                "contact" -> showContactPicker.value = true
                "payment" -> showPaymentSheet.value = true
                else -> {
                    // Any option string not matched above ends up here and only shows a status
                    // message.
                    statusMessage.value = "Unsupported attachment"
                    statusAction.value = null
                }
            }
        },
        onOpenFile = { url -> vm.openAttachment(ctx, url) },
        onStopRecording = { vm.stopVoiceRecording(chatId) },
        onOpenChatInfo = {
            if (chatState.chat?.type == "channel") {
                // Only the "channel" type opens channel_info. Every other type, and a chat that
                // has not loaded yet, opens chat_info.
                navController.navigate("channel_info/$chatId")
            } else {
                navController.navigate("chat_info/$chatId")
            }
        },
        onOpenUserProfile = { userId -> navController.navigate("user_profile/$userId") },
        onStartRecording = {
            if (ctx.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                vm.startVoiceRecording(ctx)
            } else {
                // The denial path of this launcher shows "Microphone permission denied" and clears
                // the status action.
                micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        onStartVideoNote = {
            if (ctx.hasPermission(Manifest.permission.CAMERA) && ctx.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                showVideoNoteRecorder.value = true
            } else {
                videoNotePermissionLauncher.launch(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                )
            }
        },
        onCancelRecording = { vm.cancelVoiceRecording() },
        onLockRecording = { vm.lockVoiceRecording() },
        onPinMessage = { messageId -> vm.pinMessage(chatId, messageId) },
        onUnpinMessage = { messageId -> vm.unpinMessage(chatId, messageId) },
        onTypingChanged = { isTyping -> vm.onTypingChanged(isTyping) },
        onDeleteMessage = { messageId -> vm.deleteMessage(chatId, messageId) },
        onRecallMessage = { messageId -> vm.recallMessage(messageId) },
        onForwardMessage = { messageId -> navController.navigate("forward/$chatId/$messageId") },
        reactions = reactions,
        messageStatuses = statusOverrides,
        onReact = { messageId, emoji -> vm.react(messageId, emoji) },
        pollsByMessage = pollState.polls,
        onVote = { msgId, optionId -> vm.vote(msgId, optionId) },
        onLoadPoll = { messageId -> vm.loadPoll(messageId) },
        onClosePoll = { messageId -> vm.closePoll(messageId) },
        onCreatePoll = { poll -> vm.createPoll(chatId, poll) },
        isCreatingPoll = pollState.isCreating,
        pollCreateError = pollState.createError,
        editingMessageId = editingState.messageId,
        editingMessageContent = editingState.originalContent,
        isEditing = editingState.isEditing,
        onEditMessage = { message -> vm.startEditing(message) },
        onConfirmEdit = { newContent -> vm.submitEdit(newContent) },
        onSaveEdit = { messageId, newContent -> vm.editMessage(messageId, newContent) },
        onCancelEdit = { vm.cancelEditing() },
        replyingToMessage = replyState.replyingTo,
        onReply = { message -> vm.setReplyingTo(message) },
        onCancelReply = { vm.cancelReply() },
        savedMessageIds = savedMessageIds,
        onToggleSaveMessage = { messageId -> vm.toggleSaved(messageId) },
        initialDraftText = initialDraft,
        onDraftChanged = { text -> vm.updateDraft(chatId, text) },
        isChannelMember = listOf("subscriber", "admin", "owner").contains(channelState.details?.myRole),
        onSubscribe = { vm.subscribeChannel(chatId) },
        onLeaveChat = {
            vm.leaveChat(chatId)
            navController.popBackStack()
        },
        isMuted = chatState.chat?.isMuted == true,
        onToggleMute = { vm.setMuted(chatId, chatState.chat?.isMuted != true) },
        onDeleteChat = {
            vm.deleteChat(chatId)
            navController.popBackStack()
        },
        onClearHistory = { vm.clearHistory(chatId) },
        autoDeleteSeconds = chatState.chat?.autoDeleteSeconds ?: 0,
        onSetAutoDelete = { seconds -> vm.setAutoDelete(chatId, seconds) },
        onShowReadReceipts = { messageId -> vm.onShowReadReceipts(messageId) },
        readReceiptReaders = readReceiptState.readers,
        readReceiptCount = readReceiptState.readCount,
        isReadReceiptLoading = readReceiptState.isLoading,
        readReceiptError = readReceiptState.error,
        isSheetVisible = readReceiptState.messageId != null,
        onDismissReadReceiptSheet = { vm.onDismissReadReceiptSheet() },
        onOpenDirectChat = { userId -> navController.navigate("direct_chat/$userId") },
        // ── In-chat search ──
        isSearchActive = searchState.isActive,
        searchQuery = searchState.query,
        searchResults = searchState.results,
        searchCurrentIndex = searchState.currentIndex,
        searchTotalResults = searchState.totalResults,
        isSearching = searchState.isSearching,
        searchFilterDate = searchState.filterDate,
        searchFilterSenderId = searchState.filterSenderId,
        searchFilterSenderName = searchState.filterSenderName,
        searchMembers = searchState.members,
        onOpenSearch = { vm.openInChatSearch() },
        onCloseSearch = { vm.closeInChatSearch() },
        onSearch = { query -> vm.search(query) },
        onFilterByDate = { date -> vm.setSearchFilterDate(date) },
        onSearchResultSelected = { index -> vm.goToSearchResult(index) },
        onFilterByUser = { senderId, name -> vm.setSearchFilterSender(senderId, name) },
        onClearSearchFilters = { vm.clearSearchFilters() },
        linkPreviews = linkPreviewCache,
        isReactionSheetVisible = reactionDetailState.messageId != null,
        reactionDetailEmoji = reactionDetailState.reactions,
        reactionDetailUsers = reactionDetailState.userProfiles,
        isReactionDetailLoading = reactionDetailState.isLoading,
        reactionDetailError = reactionDetailState.error,
        onShowReactions = { messageId -> vm.onShowReactions(messageId) },
        onDismissReactions = { vm.dismissReactionDetails() },
        isMultiSelectActive = multiSelectState.isActive,
        multiSelectIds = multiSelectState.selectedIds,
        isBulkDeleting = multiSelectState.isBulkDeleting,
        onEnterSelectionMode = { messageId -> vm.startMultiSelect(messageId) },
        onToggleSelection = { messageId -> vm.toggleMessageSelection(messageId) },
        onExitSelectionMode = { vm.cancelMultiSelect() },
        onBulkDelete = { vm.bulkDeleteSelected() },
        onBulkSave = { vm.saveSelected() },
        statusMessage = statusMessage.value,
        statusAction = statusAction.value,
        onDismissStatus = dismissStatus,
        slowModeRemaining = slowModeState,
        gifResults = gifResults,
        gifLoading = gifLoading,
        onSearchGifs = { query -> vm.onSearchGifs(query) },
        onSelectGif = { gif -> chatState.chat?.let { vm.sendGif(it, gif) } },
        isCommentsSheetVisible = commentsState.isOpen,
        comments = commentsState.comments,
        commentsTotal = commentsState.totalCount,
        commentsHasMore = commentsState.hasMore,
        commentsLoading = commentsState.isLoading,
        commentsSending = commentsState.isSending,
        commentsError = commentsState.error,
        onOpenComments = { messageId -> vm.openComments(chatId, messageId) },
        onPostComment = { text -> vm.postComment(text) },
        onDeleteComment = { commentId -> vm.deleteComment(commentId) },
        onLoadMoreComments = { vm.loadMoreComments() },
        onCloseComments = { vm.closeComments() },
        onReactToComment = { commentId, emoji -> vm.reactToComment(chatId, commentId, emoji) },
        onVoiceCall = if (chatState.chat?.type == "direct") {
            { navController.navigate("call/${chatState.chat?.otherUserId}?video=false") }
        } else {
            // Calls are offered only for "direct" chats. Every other type passes null for both the
            // voice and the video callback.
            null
        },
        onVideoCall = if (chatState.chat?.type == "direct") {
            { navController.navigate("call/${chatState.chat?.otherUserId}?video=true") }
        } else {
            null
        },
        targetMessageId = targetMessageId,
        totalUnreadCount = totalUnreadCount.value,
        canSendMessages = chatState.canSendMessages,
        canSendMedia = chatState.canSendMedia,
        canPinMessages = chatState.canPinMessages,
        uploadProgress = messageUploadProgress,
        onCancelUpload = { vm.cancelUpload(it) },
        downloadProgress = messageDownloadProgress,
        pausedDownloads = pausedDownloads,
        onDownloadFile = { message -> vm.downloadFile(ctx, message) },
        onCancelDownload = { message -> vm.cancelDownload(ctx, message) },
        pendingAttachmentUris = pendingFileUris.value,
        onSendPendingFiles = { caption ->
            vm.sendFiles(ctx, chatId, pendingFileUris.value, caption)
            pendingFileUris.value = emptyList()
        },
        onRemoveAttachment = removePendingFile,
        onClearAttachments = clearPendingFiles,
        stickerPacks = stickerPacks,
        stickerPacksLoading = stickerPacksLoading,
        onLoadStickerPacks = { vm.onLoadStickerPacks() },
        onSelectSticker = { sticker -> chatState.chat?.let { vm.sendSticker(it, sticker) } },
        topicName = selectedTopic?.let { t -> t.iconEmoji?.takeIf { it.isNotEmpty() }?.let { "$it ${t.name}" } ?: t.name },
        topicIconColor = topicsState.topics.find { it.id == selectedTopicId }?.iconColor,
        onOpenTopics = chatPageOpener(navController, "topics", chatId, chatState.chat),
        adminTitleMap = chatState.adminTitleMap,
        canPostAsGroup = chatState.canPostAsGroup,
        isPostingAsGroup = chatState.isPostingAsGroup,
        onTogglePostAsGroup = { vm.togglePostAsGroup() },
        chatTitle = chatState.chat?.name ?: "",
        isVerified = chatState.chat?.let { chat ->
            chat.type == "direct" && chat.otherUserId != null && verifiedUserIds.contains(chat.otherUserId)
        } ?: false,
        onMarkAsRead = { vm.markAsRead(chatId) },
        onOpenSharedMedia = chatPageOpener(navController, "shared_media", chatId, chatState.chat),
        customEmojiMap = customEmojiMapInstance,
        apiBaseUrl = apiBaseUrl,
        groupMembers = chatState.groupMembers,
        onMentionClick = { username ->
            composeScope.launch {
                // Runs in composeScope because resolveUsername is called as a suspend function.
                // When no user id comes back, the tap does nothing.
                val userId = vm.resolveUsername(username, chatState.groupMembers)
                if (userId != null) navController.navigate("user_profile/$userId")
            }
        },
        onCopyMessage = { text -> vm.copyToClipboard(ctx, text) },
        onJumpToMessage = { messageId -> vm.jumpToMessage(messageId) },
        canLoadOlder = chatState.hasMore,
        isLoadingOlder = chatState.isLoadingOlder,
        onLoadOlder = { vm.loadOlderMessages() },
        threadParent = threadParent,
        threadReplies = threadReplies,
        threadTotalCount = threadTotalCount,
        threadHasMore = threadHasMore,
        threadIsLoading = threadIsLoading,
        threadIsSending = threadIsSending,
        onOpenThread = { message -> vm.openThread(message) },
        onCloseThread = { vm.closeThread() },
        onSendThreadReply = { text -> vm.sendThreadReply(text) },
        onLoadMoreThread = { vm.loadMoreThread() },
        userCache = userCache,
        isDMAESEnabled = chatState.dmAesEnabled,
        onTransferConfirmed = { amount, currency -> vm.onTransferConfirmed(chatId, amount, currency) },
        onShowEditHistory = { messageId -> vm.showEditHistory(messageId) },
        onSetDmAesCode = { code -> vm.setDmAesCode(chatId, code) },
        onExportChat = { vm.exportChat(chatId) },
        onPickMedia = { mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
        onRetryUpload = { message -> vm.retryUpload(ctx, message) },
        onVerifyClick = verifyOpener(navController, chatId),
        firstUnreadId = chatState.firstUnreadMessageId,
        customEmojiPacks = customEmojiPacks,
    )

    // Both dismissing the dialog and pressing Close call dismissEditHistory, so the view model's
    // isVisible flag is the only thing that controls this dialog.
    if (editHistoryState.isVisible) {
        AlertDialog(
            onDismissRequest = { vm.dismissEditHistory() },
            confirmButton = {
                TextButton(onClick = { vm.dismissEditHistory() }) { Text("Close") }
            },
            title = { Text("Edit history") },
            text = { EditHistoryList(editHistoryState) }
        )
    }
    // A tapped photo or video opens over the chat in the media viewer
    vm.mediaViewer.collectAsStateWithLifecycle().value?.let { viewer ->
        Dialog(onDismissRequest = { vm.closeMediaViewer() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The viewer shows whatever items and start index the view model holds. Both back and
            // dismiss call closeMediaViewer, which hides the viewer through that same flow.
            MediaViewerScreen(viewer.items, viewer.index, onBack = { vm.closeMediaViewer() }, onReply = { vm.replyToMedia(it) })
        }
    }
    // onSend passes the list as it is at tap time and then clears it. Cancel and dismiss only
    // clear the list, and an empty list closes the dialog.
    if (pickedImageUri.value.isNotEmpty()) {
        Dialog(
            onDismissRequest = { pickedImageUri.value = emptyList() },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            ImagePreviewScreen(
                imageUris = pickedImageUri.value,
                onSend = { caption ->
                    vm.sendImages(ctx, chatId, pickedImageUri.value, caption)
                    pickedImageUri.value = emptyList()
                },
                onCancel = { pickedImageUri.value = emptyList() }
            )
        }
    }

    // Stays open while mediaPreviewUris is non-empty. The preview content receives the state
    // holder, and dismissing the dialog empties it.
    if (mediaPreviewUris.value.isNotEmpty()) {
        Dialog(
            onDismissRequest = { mediaPreviewUris.value = emptyList() },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            mediaSendPreviewContent(vm, ctx, chatId, mediaPreviewUris)
        }
    }

    // The file path is forced non-null here, so the view model must keep previewFilePath set
    // whenever isPreviewReady is true. Otherwise the non-null assertion throws.
    if (voiceState.isPreviewReady) {
        VoicePreviewBottomSheet(
            filePath = voiceState.previewFilePath!!,
            durationSeconds = voiceState.previewDurationSec,
            waveformData = voiceState.previewWaveform,
            isSending = voiceState.isSending,
            onSend = { vm.sendVoicePreview(chatId) },
            onDiscard = { vm.discardVoicePreview() },
            onDismiss = { vm.dismissVoicePreview() },
        )
    }

}

/** A key-change notice's Verify opens the chat's security verification (built here: the route's body is at its size limit). */
private fun verifyOpener(navController: NavController, chatId: String): () -> Unit = { navController.navigate("security_verification/$chatId") }

/** Opens the chat's [page] (topics, shared media) with its name and type (built here for the same reason). */
private fun chatPageOpener(navController: NavController, page: String, chatId: String, chat: com.lanlaro.app.data.model.Chat?): () -> Unit =
    { navController.navigate("$page/$chatId?chatName=${Uri.encode(chat?.name.orEmpty())}&type=${chat?.type.orEmpty()}") }

/**
 * Compares checkSelfPermission with PERMISSION_GRANTED. Both callers and launcher callbacks use it
 * to decide between acting at once and requesting the permission first.
 */
private fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
