/*
 * Builds the screen for starting a conversation: a search field, shortcut rows for groups,
 * channels and QR scans, the contact list, popular channels, and a join dialog. All server work
 * goes through the callbacks; the screen itself holds only the query, the previewed code, the
 * dialog state and a few flags. A snapshotFlow collector watches the query. Text containing /join/
 * is previewed through onPreviewInvite, and other text reaches onSearchQueryChanged after a 300 ms
 * pause. The keyboard's Search action calls onSearchUser instead. Once the caller supplies
 * pendingChatId for a previewed code, a Join button appears that opens the dialog and calls
 * onJoinByLink. The dialog then reflects isJoining, requestSent and joinError.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.ChannelActionRow
import com.lanlaro.app.viewmodel.JoinByLinkDelegate
import com.pandatalk.app.debug.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

/**
 * Starts a conversation: a contact (userId, display name), a new group or channel, a user found by
 * username, an invite link or a scanned QR code; also lists popular channels.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun NewChatScreen(
    contacts: List<ContactInfo>,
    isLoadingContacts: Boolean,
    onContactClick: (String, String) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    onNewGroup: () -> Unit,
    onNewChannel: () -> Unit,
    onContactLongPress: (String) -> Unit,
    isJoining: Boolean,
    joinError: String?,
    joinErrorType: String?,
    pendingChatId: String?,
    pendingChatName: String?,
    requestSent: Boolean,
    onJoinByLink: (String) -> Unit,
    currentUsername: String?,
    popularChannels: List<Chat>,
    onLoadPopularChannels: () -> Unit,
    onClose: () -> Unit,
    onOpenQrScanner: () -> Unit,
    onScanQrFromGallery: () -> Unit,
    onSearchUser: (String) -> Unit,
    onPreviewInvite: (String) -> Unit,
    // Plain text a QR scan started here handed back; it goes into the search field, then is consumed
    scannedText: String? = null,
    onConsumeScan: () -> Unit = {},
) {
    val query = remember { mutableStateOf("") }
    // Keyed on scannedText, so each new scan runs once. Its text replaces the query, which also
    // drives the collector below, and onConsumeScan then tells the caller the scan was taken.
    LaunchedEffect(scannedText) { scannedText?.let { query.value = it; onConsumeScan() } }
    // After the keyboard's search action the list holds everyone found, until the text changes
    var searchedEveryone by remember { mutableStateOf(false) }
    // The invite code (or public username) whose chat is previewed; "" for none
    val previewCode = remember { mutableStateOf("") }
    val showJoinDialog = remember { mutableStateOf(false) }
    // The code of the current join, set by join and handed to the dialog's parts.
    val inviteCode = remember { mutableStateOf("") }
    val joinMessage = remember { mutableStateOf("") }
    // The join result belongs to the dialog only once it started a join
    var joinedHere by remember { mutableStateOf(false) }

    // Typing narrows the contacts after a short pause, unless Search looked everyone up meanwhile; a pasted invite
    // link is previewed instead.
    LaunchedEffect(Unit) {
        // drop(1) skips the value the query holds when collection starts, so opening the screen
        // triggers no search. collectLatest cancels a pending wait when the text changes again.
        snapshotFlow { query.value }.drop(1).collectLatest { text ->
            searchedEveryone = false
            // Any text containing /join/ is treated as a link. If JoinByLinkDelegate.inviteCode
            // returns an empty code, the text falls through to a normal search.
            previewCode.value = if (text.contains("/join/")) JoinByLinkDelegate.inviteCode(text) else ""
            if (previewCode.value.isNotEmpty()) {
                onPreviewInvite(previewCode.value)
            } else {
                // For example, typing "an" and then "ann" within 300 ms cancels the first wait, so
                // only "ann" is searched.
                delay(300)
                // If Search was pressed during the wait, the contact search is skipped so the
                // users it found stay listed.
                if (!searchedEveryone) onSearchQueryChanged(text)
            }
        }
    }

    // joinedHere is set before onJoinByLink, so the result that comes back is tied to this dialog.
    fun join(code: String) {
        inviteCode.value = code
        joinedHere = true
        showJoinDialog.value = true
        onJoinByLink(code)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { NewChatScreenLambda1(0)() },
                navigationIcon = { IconButton(onClick = onClose) { NewChatScreenLambda1(1)() } },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = false,
            onRefresh = {
                onLoadPopularChannels()
                onSearchQueryChanged(query.value)
            },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            LazyColumn(Modifier.fillMaxSize()) {
                item { Column {
                    BasicTextField(
                        value = query.value,
                        onValueChange = { query.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(12.dp))
                            .padding(12.dp),
                        singleLine = true,
                        textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            if (query.value.isNotBlank()) {
                                // Set before onSearchUser, so a debounced search still waiting
                                // sees it and skips. Blank text does nothing.
                                searchedEveryone = true
                                onSearchUser(query.value)
                            }
                        }),
                        decorationBox = { field -> `NewChatScreenKt$NewChatScreen$8$1$1`(query, 1).invoke(field) },
                    )
                    // Shown only when the caller knows the user's own username, which fills the
                    // formatted string.
                    currentUsername?.let {
                        Text(
                            stringResource(R.string.share_username_text, it),
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                } }
                // The preview row needs both a code typed or tapped here and a chat id from the
                // caller. A pendingChatId left over after the query is cleared shows nothing.
                if (previewCode.value.isNotEmpty() && pendingChatId != null) {
                    item {
                        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The chat name may still be null; orEmpty keeps the row showing
                            // anyway.
                            Avatar(pendingChatName.orEmpty(), size = 44.dp, userId = pendingChatId)
                            Spacer(Modifier.width(12.dp))
                            Text(pendingChatName.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            // Joins with the previewed code, whether it came from a pasted link or
                            // a channel's username.
                            TextButton(onClick = { join(previewCode.value) }) {
                                `NewChatScreenKt$NewChatScreen$8$1$1`(previewCode, 20).invoke(this)
                            }
                        }
                    }
                }
                // The shortcut rows appear only while the query is blank, so search results start
                // at the top.
                if (query.value.isBlank()) {
                    item { `NewChatScreenKt$NewChatScreen$8$1$1`(showJoinDialog, 21).invoke(this) }
                    item { ChannelActionRow(Icons.Default.Group, stringResource(R.string.menu_new_group), onClick = onNewGroup) }
                    item { ChannelActionRow(Icons.Default.Campaign, stringResource(R.string.menu_new_channel), onClick = onNewChannel) }
                    item { ChannelActionRow(Icons.Default.QrCodeScanner, stringResource(R.string.link_device_scan_qr), onClick = onOpenQrScanner) }
                    item { ChannelActionRow(Icons.Default.Image, stringResource(R.string.qr_scan_gallery), onClick = onScanQrFromGallery) }
                    item { NewChatScreenLambda4(0).invoke(this) }
                }
                // Which item is shown here depends on whether the keyboard's Search action ran
                // since the last text change.
                item { NewChatScreenLambda4(if (searchedEveryone) 6 else 4).invoke(this) }
                when {
                    // The loading item shows only when there is nothing else to show, so a reload
                    // keeps the existing contacts visible. An empty list for non-blank text gets
                    // its own item instead.
                    isLoadingContacts && contacts.isEmpty() -> item { NewChatScreenLambda4(5).invoke(this) }
                    contacts.isEmpty() && query.value.isNotBlank() -> item { ComposableSingletonsLockScreenKtLambda1(26).invoke(this) }
                }
                // Keyed by userId, so each contact's userId must be unique within the list, or
                // LazyColumn throws.
                items(contacts, key = { it.userId }) { contact ->
                    val name = contact.displayName.ifBlank { contact.username }
                    // A blank display name falls back to the username, and onContactClick receives
                    // that same name.
                    PersonRow(
                        name = name,
                        id = contact.userId,
                        avatarUrl = contact.avatarUrl,
                        caption = "@${contact.username}",
                        modifier = Modifier.combinedClickable(
                            onClick = { onContactClick(contact.userId, name) },
                            onLongClick = { onContactLongPress(contact.userId) },
                        ),
                    )
                }
                // Popular channels appear only while the query is blank.
                if (query.value.isBlank() && popularChannels.isNotEmpty()) {
                    item { NewChatScreenLambda4(8).invoke(this) }
                    item { ComposableSingletonsLockScreenKtLambda1(25).invoke(this) }
                    // The channel- prefix keeps channel keys distinct from the contact userIds in
                    // the same list.
                    items(popularChannels, key = { "channel-" + it.id }) { channel ->
                        val code = channel.username.orEmpty()
                        // A channel without a username gives an empty code. A tap then leaves
                        // previewCode empty, so no preview row appears, though onPreviewInvite is
                        // still called with "".
                        PersonRow(
                            name = channel.name.orEmpty(),
                            id = channel.id,
                            avatarUrl = channel.avatarUrl,
                            caption = "@$code · ${channel.subscriberCount}",
                            // A public channel's username works as its invite code: the tap previews it
                            modifier = Modifier.combinedClickable(onClick = {
                                previewCode.value = code
                                onPreviewInvite(code)
                            }),
                        )
                    }
                }
            }
        }
    }

    if (showJoinDialog.value) {
        // requestSent counts only if this dialog started the join, so a request sent from
        // elsewhere does not show as sent here.
        val sent = requestSent && joinedHere
        val close = {
            showJoinDialog.value = false
            joinedHere = false
        }
        // Closing clears joinedHere, so the caller's joinError and requestSent are ignored until a
        // new join starts. Once a request is sent, the dismiss button disappears and only the
        // confirm side remains.
        AlertDialog(
            onDismissRequest = close,
            title = { JoinByLinkDialog5(sent, false)() },
            text = {
                JoinByLinkDialog6(
                    sent, pendingChatName, false, isJoining, joinMessage, inviteCode,
                    joinError.takeIf { joinedHere }, joinErrorType,
                )()
            },
            // A join request carries no message here, so the dialog's pending step is not used
            confirmButton = { JoinByLinkDialog3(isJoining, sent, close, false, { _, _ -> }, "", joinMessage, inviteCode, ::join)() },
            dismissButton = { if (!sent) TextButton(onClick = close) { NewChatScreenLambda4(1).invoke(this) } },
        )
    }
}

@Composable
private fun PersonRow(name: String, id: String, avatarUrl: String?, caption: String, modifier: Modifier) {
    // The caller's modifier comes before the padding, so its click handling covers the whole
    // padded row.
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(name, size = 44.dp, userId = id, avatarUrl = avatarUrl)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(name, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text(caption, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}
