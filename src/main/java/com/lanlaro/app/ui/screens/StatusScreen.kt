/*
 * Shows the status list inside a pull-to-refresh box. At the top are the user's own statuses, then
 * a tab row that narrows contacts' statuses by type, then one row per contact. Screen-local state
 * records which contact is open, the position inside each viewer, whether the user's own viewer is
 * showing, and which status awaits delete confirmation. The header and rows are given these
 * states, and StatusViewer reads and advances the index it receives. A contact's viewer reports
 * each unseen status through onViewStatus. The own viewer offers delete instead, which must be
 * confirmed in a dialog before onDeleteStatus is called. StatusComposer is a separate full-screen
 * text editor that passes the text to onPost.
 */
package com.lanlaro.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.StickerSubTabLambda
import com.lanlaro.app.ui.navigation.routes.statusUserRow

/** The user's own statuses and those of their contacts; a status (by id) can be viewed or, if own, deleted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusScreen(
    contactStatuses: List<StatusUser>,
    myStatuses: List<UserStatus>,
    isLoading: Boolean,
    currentUserId: String,
    currentDisplayName: String,
    currentAvatarUrl: String,
    onViewStatus: (String) -> Unit,
    onDeleteStatus: (String) -> Unit,
    onRefresh: () -> Unit,
    onAddStatus: () -> Unit,
    onBack: (() -> Unit)?,
) {
    // Tab 0 shows every contact's statuses, 1 the photos and 2 the videos (filterTabs)
    val filter = remember { mutableIntStateOf(0) }
    // Set by a contact row. After the Scaffold, it is read together with showViewer to open that
    // contact's viewer.
    val selectedUser = remember { mutableStateOf<StatusUser?>(null) }
    // Position in the selected contact's statuses. It is shared with StatusViewer, which advances
    // it on each tap.
    val contactIndex = remember { mutableIntStateOf(0) }
    val showViewer = remember { mutableStateOf(false) }
    // Kept apart from contactIndex, so the own viewer and a contact's viewer each keep their own
    // position.
    val myIndex = remember { mutableIntStateOf(0) }
    val viewingMine = remember { mutableStateOf(false) }
    val showAddStatus = remember { mutableStateOf(false) }
    // Id of the own status waiting for delete confirmation. It is null while no dialog is open.
    val toDelete = remember { mutableStateOf<String?>(null) }

    // The "My status" row asks for a new status when there is none yet
    LaunchedEffect(showAddStatus.value) {
        // Reset before onAddStatus is called, so the flag can be raised again and the effect runs
        // again the next time.
        if (showAddStatus.value) {
            showAddStatus.value = false
            onAddStatus()
        }
    }
    // Tab 1 gives "image", tab 2 gives "video", and tab 0 or any other index gives null, meaning
    // no filtering.
    val type = when (filter.intValue) { 1 -> "image"; 2 -> "video"; else -> null }
    // With a type set, each contact keeps only statuses of that type, and a contact left with none
    // is dropped. On tab 1, a contact with two images and one text status keeps the two images.
    val shown = if (type == null) contactStatuses else contactStatuses.mapNotNull { user ->
        user.statuses.filter { it.type == type }.takeIf { it.isNotEmpty() }?.let { user.copy(statuses = it) }
    }

    // The floating button calls onAddStatus directly. The own-status header reaches the same
    // callback through showAddStatus.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsSearchScreenLambda1.instance19() },
                navigationIcon = { onBack?.let { IconButton(onClick = it) { ComposableSingletonsSearchScreenLambda1.instance20() } } },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddStatus, containerColor = MaterialTheme.colorScheme.primary) {
                ComposableSingletonsSearchScreenLambda1.instance21()
            }
        },
    ) { padding ->
        PullToRefreshBox(isRefreshing = isLoading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(Modifier.fillMaxSize()) {
                // The own-status block is the first list item, so it scrolls away with the list.
                item {
                    Column { VaultScreenContent(myStatuses, myIndex, viewingMine, showAddStatus, currentDisplayName, currentAvatarUrl, currentUserId)(null) }
                }
                // The tab row is also a list item and scrolls too. filter is handed to the tab
                // content, which changes the tab.
                item { TabRow(selectedTabIndex = filter.intValue) { StickerSubTabLambda(filter, 7)() } }
                // Keyed by userId, so rows keep their state when filtering removes contacts above
                // them. Each userId must be unique in shown, because LazyColumn rejects duplicate
                // keys.
                items(shown.size, key = { shown[it].userId }) { index ->
                    statusUserRow(shown, selectedUser, contactIndex, showViewer, index)
                }
            }
        }
    }

    // Read once into a local value, so the non-null check in the branch below can smart-cast it.
    val user = selectedUser.value
    // If both viewers are flagged, the own viewer wins. It also needs at least one status to show.
    if (viewingMine.value && myStatuses.isNotEmpty()) {
        // Delete only raises the confirm dialog. That dialog is drawn after this viewer, so it
        // appears on top while the viewer stays open.
        StatusViewer(myStatuses, myIndex, currentDisplayName, currentUserId, onClose = { viewingMine.value = false }, onDelete = { toDelete.value = it })
    } else if (showViewer.value && user != null) {
        // A blank display name falls back to the username. onViewStatus receives the id of each
        // unseen status as it is shown.
        StatusViewer(user.statuses, contactIndex, user.displayName.ifBlank { user.username }, user.userId, onClose = { showViewer.value = false }, onShown = onViewStatus)
    }

    // Confirming clears toDelete before calling onDeleteStatus. Cancelling or dismissing clears it
    // without deleting.
    toDelete.value?.let { statusId ->
        AlertDialog(
            onDismissRequest = { toDelete.value = null },
            title = { ComposableSingletonsSearchScreenLambda1.instance17() },
            text = { ComposableSingletonsSearchScreenLambda1.instance18() },
            confirmButton = {
                TextButton(onClick = {
                    toDelete.value = null
                    onDeleteStatus(statusId)
                }) { NewChatScreenLambda4(25).invoke(this) }
            },
            dismissButton = { TextButton(onClick = { toDelete.value = null }) { NewChatScreenLambda4(24).invoke(this) } },
        )
    }
}

/**
 * One person's statuses full screen, from [index]: a tap moves to the next one and closes after the last.
 * [onShown] gets each status not seen before; [onDelete], given for the user's own, offers deleting it.
 */
@Composable
private fun StatusViewer(
    statuses: List<UserStatus>,
    index: MutableIntState,
    name: String,
    userId: String,
    onClose: () -> Unit,
    onShown: (String) -> Unit = {},
    onDelete: ((String) -> Unit)? = null,
) {
    // An index past the end of the list, for example after a refresh shortened it, falls back to
    // the last status.
    val status = statuses.getOrNull(index.intValue) ?: statuses.last()
    // Keyed on the id, so it fires once per status shown, not on every recomposition. Only viewed
    // == true skips it, so null counts as unseen.
    LaunchedEffect(status.id) { if (status.viewed != true) onShown(status.id) }
    // System back closes the viewer instead of leaving the screen.
    BackHandler(onBack = onClose)
    // A tap anywhere advances. With three statuses, taps move 0→1→2, and the next tap closes the
    // viewer with the index left at 2.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable { if (index.intValue + 1 < statuses.size) index.intValue++ else onClose() },
    ) {
        // statusBarsPadding keeps the header row below the system status bar.
        Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(name, size = 36.dp, userId = userId)
            Spacer(Modifier.width(8.dp))
            Text(name, Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(timeAgo(status.createdAt), color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
            // The delete button exists only when onDelete is given, which StatusScreen does for
            // the user's own statuses.
            onDelete?.let { delete -> IconButton(onClick = { delete(status.id) }) { ComposableSingletonsSearchScreenLambda1.instance13() } }
            IconButton(onClick = onClose) { ComposableSingletonsSearchScreenLambda1.instance14() }
        }
        // Only type "image" is drawn as a picture, using content as the image model. Any other
        // type shows content as centered white text.
        if (status.type == "image") {
            // A top padding of 64dp keeps the picture clear of the header row.
            AsyncImage(model = status.content, contentDescription = null, modifier = Modifier.fillMaxSize().padding(top = 64.dp))
        } else {
            Text(
                status.content,
                Modifier.align(Alignment.Center).padding(24.dp),
                color = Color.White,
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Writes a text status; [onPost] gets the text. */
@Composable
fun StatusComposer(onPost: (String) -> Unit, onClose: () -> Unit) {
    // The text is held only in this composable. Nothing here clears it after posting.
    val text = remember { mutableStateOf("") }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary).statusBarsPadding()) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopStart)) { ComposableSingletonsSearchScreenLambda1.instance15() }
        BasicTextField(
            value = text.value,
            onValueChange = { text.value = it },
            modifier = Modifier.align(Alignment.Center).fillMaxWidth().padding(24.dp),
            textStyle = TextStyle(color = Color.White, fontSize = 24.sp, textAlign = TextAlign.Center),
            cursorBrush = SolidColor(Color.White),
            decorationBox = { field ->
                Box(contentAlignment = Alignment.Center) {
                    // Shown only while the text is empty. It is drawn in the same centered box,
                    // underneath the field.
                    if (text.value.isEmpty()) ComposableSingletonsSearchScreenLambda1.instance16()
                    field()
                }
            },
        )
        // Disabled for blank text, so input made only of spaces can't be posted. Other text is
        // passed to onPost untrimmed.
        TextButton(
            onClick = { onPost(text.value) },
            enabled = text.value.isNotBlank(),
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { `NewChatScreenKt$NewChatScreen$8$1$1`(text, 28).invoke(this) }
    }
}
