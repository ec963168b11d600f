/*
 * Builds the chat screen's bars and one dialog as Compose pieces: the top bar, the in-chat search
 * bar, the selection bar, the pinned-message bar, the reply or edit context bar and the
 * auto-delete dialog. Each piece draws what its caller passes in and keeps only local state, such
 * as whether the overflow menu, the sender list or the date picker is open. Every other action
 * goes back to the caller through a callback. chatSubtitle works out the text that ChatTopBar
 * shows under the title, and AUTO_DELETE_CHOICES supplies the rows of AutoDeleteDialog. Search
 * stepping depends on the caller's index order, in which a higher index is an older result.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.AutoDeleteDialogOptionsContent
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.DeleteIcon
import com.lanlaro.app.ui.components.UnpinIcon
import com.pandatalk.app.debug.R
import java.time.Instant
import java.time.ZoneOffset

/** The auto-delete choices, in seconds, with their labels. */
internal val AUTO_DELETE_CHOICES = listOf(
    0 to R.string.disappearing_off, 30 to R.string.disappearing_30s, 300 to R.string.disappearing_5m,
    3600 to R.string.disappearing_1h, 86400 to R.string.disappearing_24h, 604800 to R.string.disappearing_7d,
)

/** The line under the chat's name: who is typing, else the subscriber or member count, else online. */
@Composable
internal fun chatSubtitle(chat: Chat?, typingUser: String?, channelDetails: ChannelDetails?, groupMembers: List<ChatMember>, userCache: Map<String, User>): String? {
    // Typing takes priority over every other subtitle. This string is a literal rather than a
    // resource, so it is not translated.
    if (typingUser != null) return "$typingUser typing…"
    // A null chat makes chat?.type null and falls through to the else branch. Matching a string
    // literal means chat is non-null, so the branches below can use it directly.
    return when (chat?.type) {
        "channel" -> (channelDetails?.subscriberCount ?: chat.subscriberCount).let { pluralStringResource(R.plurals.subscribers_count, it, it) }
        "group" -> {
            // The loaded member list wins; only when it is empty are the chat's own members used.
            // For example, 0 loaded and 5 embedded with 2 online gives "5 members, 2 online".
            val members = groupMembers.ifEmpty { chat.members }
            val online = members.count { it.isOnline }
            // When no one is online the count stays plain, as in "5 members".
            if (online > 0) "${members.size} members, $online online" else "${members.size} members"
        }
        "direct" -> {
            // The other party is found among the chat's members by otherUserId. It may be missing,
            // and then only the user cache can report it online.
            val other = chat.members.firstOrNull { it.userId == chat.otherUserId }
            // Either source reporting online is enough. Returning null lets ChatTopBar skip the
            // subtitle line entirely.
            if (other?.isOnline == true || userCache[chat.otherUserId]?.isOnline == true) "online" else null
        }
        else -> null
    }
}

/** The chat's top bar: back, avatar and name (tap opens the chat info), calls and the overflow menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatTopBar(
    chat: Chat?,
    chatTitle: String,
    isVerified: Boolean,
    subtitle: String?,
    topicName: String?,
    topicIconColor: String?,
    isDMAESEnabled: Boolean,
    onBack: () -> Unit,
    onOpenChatInfo: () -> Unit,
    onVoiceCall: (() -> Unit)?,
    onVideoCall: (() -> Unit)?,
    menu: @Composable (onDismiss: () -> Unit) -> Unit,
) {
    // This flag controls the overflow menu. It goes back to false on dismiss or when the menu
    // content calls the lambda it receives.
    var showMenu by remember { mutableStateOf(false) }
    TopAppBar(
        navigationIcon = { IconButton(onClick = onBack) { ChatScreenLambda4.instance5() } },
        title = {
            Row(Modifier.clickable(onClick = onOpenChatInfo), verticalAlignment = Alignment.CenterVertically) {
                // The chat id is passed as the avatar's userId; orEmpty keeps the call valid while
                // chat is still null.
                Avatar(chatTitle, size = 36.dp, userId = chat?.id.orEmpty(), avatarUrl = chat?.avatarUrl)
                Spacer(Modifier.width(10.dp))
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Using weight with fill = false lets a long title shrink and ellipsize,
                        // so the verified and lock icons after it stay visible. Short titles are
                        // not stretched across the bar.
                        Text(chatTitle, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        if (isVerified) Icon(Icons.Filled.Verified, "verified", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(start = 4.dp).size(16.dp))
                        // The lock icon's content description reuses the DM AES dialog title
                        // string.
                        if (isDMAESEnabled) Icon(Icons.Filled.Lock, stringResource(R.string.dm_aes_dialog_title), tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(start = 4.dp).size(14.dp))
                    }
                    // A topic name takes the subtitle's place, so the two are never shown
                    // together.
                    if (topicName != null) {
                        // The color string goes through Android's color parser. A malformed value
                        // such as "not-a-color" throws, runCatching turns that into null, and the
                        // theme's primary color is used instead.
                        val color = topicIconColor?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: MaterialTheme.colorScheme.primary
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An 8dp dot in the topic color comes first, then the name, with a
                            // leading space as the gap.
                            Box(Modifier.size(8.dp).background(color, CircleShape))
                            Text(" $topicName", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                        }
                    } else if (subtitle != null) {
                        Text(subtitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                    }
                }
            }
        },
        actions = {
            if (onVoiceCall != null) IconButton(onClick = onVoiceCall) { ChatScreenLambda4.instance7() }
            if (onVideoCall != null) IconButton(onClick = onVideoCall) { ChatScreenLambda1.`INSTANCE$7`() }
            Box {
                // The menu shares a Box with this button so that it opens anchored to it.
                IconButton(onClick = { showMenu = true }) { ChatScreenLambda4.instance8() }
                // menu receives a lambda that closes the dropdown, so each item can close it after
                // acting.
                DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) { menu { showMenu = false } }
            }
        },
    )
}

/** The in-chat search bar: query, result counter with up/down stepping, and the date and sender filters. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InChatSearchBar(
    searchQuery: String,
    searchCurrentIndex: Int,
    searchTotalResults: Int,
    isSearching: Boolean,
    searchFilterDate: String?,
    searchFilterSenderId: String?,
    searchFilterSenderName: String?,
    searchMembers: List<ChatMember>,
    onCloseSearch: () -> Unit,
    onSearch: (String) -> Unit,
    onFilterByDate: (String?) -> Unit,
    onSearchResultSelected: (Int) -> Unit,
    onFilterByUser: (String?, String?) -> Unit,
    onClearSearchFilters: () -> Unit,
) {
    // Both flags are local. The date dialog and the sender dropdown open here and close on dismiss
    // or after a pick.
    var showDatePicker by remember { mutableStateOf(false) }
    var showSenders by remember { mutableStateOf(false) }
    // The column holds the query row, then the filter and counter row, then a divider. The date
    // dialog is composed outside this column.
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(top = 4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onCloseSearch) { ChatScreenLambda4.instance4() }
            // Each keystroke goes straight to onSearch. The field only shows searchQuery, so it
            // displays whatever text the caller feeds back.
            TextField(
                value = searchQuery,
                onValueChange = onSearch,
                placeholder = { ChatScreenLambda4.instance0() },
                leadingIcon = { ChatScreenLambda4.instance6() },
                trailingIcon = { if (searchQuery.isNotEmpty()) IconButton(onClick = { onSearch("") }) { ChatScreenLambda4.instance1() } },
                singleLine = true,
                colors = TextFieldDefaults.colors(unfocusedContainerColor = Color.Transparent, focusedContainerColor = Color.Transparent),
                modifier = Modifier.weight(1f),
            )
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chip is selected while a date filter is set, and its label shows that date
            // string in place of "Date".
            FilterChip(selected = searchFilterDate != null, onClick = { showDatePicker = true }, label = { Text(searchFilterDate ?: "Date") })
            Box {
                // Selection follows the sender id while the label follows the name. A set id with
                // a null name therefore shows as selected with the "Sender" label.
                FilterChip(selected = searchFilterSenderId != null, onClick = { showSenders = true }, label = { Text(searchFilterSenderName ?: "Sender") })
                DropdownMenu(expanded = showSenders, onDismissRequest = { showSenders = false }) {
                    // Members with a blank display name are listed by username. That same fallback
                    // is sent to onFilterByUser as the name.
                    searchMembers.forEach { member ->
                        DropdownMenuItem(text = { Text(member.displayName.ifBlank { member.username }) }, onClick = {
                            showSenders = false
                            onFilterByUser(member.userId, member.displayName.ifBlank { member.username })
                        })
                    }
                }
            }
            // The clear button appears only while a date or sender filter is active.
            if (searchFilterDate != null || searchFilterSenderId != null) {
                TextButton(onClick = onClearSearchFilters) { Text(stringResource(R.string.action_clear_search)) }
            }
            // This spacer pushes the spinner, the counter and the arrows to the end of the row.
            Spacer(Modifier.weight(1f))
            // A spinner replaces the counter while searching. Otherwise the counter appears when
            // there is a query or any result; for example, index 0 of 12 reads "1/12", and zero
            // results shows the no-results string.
            if (isSearching) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            } else if (searchQuery.isNotEmpty() || searchTotalResults > 0) {
                Text(
                    if (searchTotalResults == 0) stringResource(R.string.search_no_results) else "${searchCurrentIndex + 1}/$searchTotalResults",
                    fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Results run newest first: up steps to an older one
            IconButton(onClick = { onSearchResultSelected(searchCurrentIndex + 1) }, enabled = searchCurrentIndex + 1 < searchTotalResults) {
                Icon(Icons.Filled.KeyboardArrowUp, "previous result")
            }
            // Down moves toward newer results and stops at index 0.
            IconButton(onClick = { onSearchResultSelected(searchCurrentIndex - 1) }, enabled = searchCurrentIndex > 0) {
                Icon(Icons.Filled.KeyboardArrowDown, "next result")
            }
        }
        HorizontalDivider()
    }
    // The dialog is composed only while open. Its picker state is therefore created fresh each
    // time and starts with no date selected.
    if (showDatePicker) {
        val pickerState = rememberDatePickerState()
        // The picker reports the chosen day as milliseconds at UTC midnight. Reading it back in
        // UTC turns it into the same ISO yyyy-MM-dd date. Confirming with no date chosen sends
        // null to onFilterByDate.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showDatePicker = false
                    onFilterByDate(pickerState.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() })
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text(stringResource(android.R.string.cancel)) } },
        ) { DatePicker(state = pickerState) }
    }
}

/** The selection bar: count, copy, forward (one message), save, delete. */
@Composable
internal fun SelectionBar(
    count: Int,
    isBulkDeleting: Boolean,
    onExit: () -> Unit,
    onCopy: () -> Unit,
    onForward: (() -> Unit)?,
    onSave: () -> Unit,
    onDelete: () -> Unit,
) {
    // From start to end the row holds exit, the count filling the free width, then copy, optional
    // forward, save and delete.
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onExit) { ChatScreenLambda1.INSTANCE() }
        Text("$count", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        IconButton(onClick = onCopy) { ChatScreenLambda1.`INSTANCE$14`() }
        // Forward appears only when the caller passes a lambda.
        if (onForward != null) IconButton(onClick = onForward) { ChatScreenLambda1.`INSTANCE$25`() }
        IconButton(onClick = onSave) { Icon(Icons.Filled.BookmarkBorder, stringResource(R.string.save)) }
        // While a bulk delete runs, a spinner takes the delete button's place, so delete cannot be
        // tapped again until isBulkDeleting clears.
        if (isBulkDeleting) CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp)
        else IconButton(onClick = onDelete) { DeleteIcon() }
    }
}

/** The pinned bar: the pinned message shown now; a tap jumps to it, the icon unpins it. */
@Composable
internal fun PinnedBar(pinned: Message, position: Int, count: Int, onClick: () -> Unit, onUnpin: () -> Unit) {
    // The whole row jumps to the message on tap, while the unpin button at its end handles its own
    // taps.
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onClick).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.PushPin, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
        Column(Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 6.dp)) {
            // position is zero-based. With position 0 of 3 the pinned label gets " 1/3" appended,
            // and a single pin shows no counter.
            Text(
                stringResource(R.string.section_pinned) + if (count > 1) " ${position + 1}/$count" else "",
                color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
            // Only one line of the content is shown; longer or multi-line text is cut with an
            // ellipsis.
            Text(pinned.content, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onUnpin) { UnpinIcon() }
    }
}

/** The reply or edit bar above the composer. */
@Composable
internal fun ComposerContextBar(title: String, text: String, onSave: (() -> Unit)?, onClose: () -> Unit, closeIcon: @Composable () -> Unit) {
    // The layout matches PinnedBar, except that a 3dp primary-colored strip replaces the pin icon
    // and the row itself is not clickable.
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(3.dp).height(32.dp).background(MaterialTheme.colorScheme.primary))
        Column(Modifier.weight(1f).padding(horizontal = 10.dp, vertical = 6.dp)) {
            Text(title, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The check button appears only when the caller passes onSave.
        if (onSave != null) IconButton(onClick = onSave) { Icon(Icons.Filled.Check, stringResource(R.string.save)) }
        // The caller supplies the close icon, so this bar does not fix which icon closes it.
        IconButton(onClick = onClose) { closeIcon() }
    }
}

/** The disappearing-messages choice. */
@Composable
internal fun AutoDeleteDialog(current: Int, onPick: (Int) -> Unit, onDismiss: () -> Unit) {
    // confirmButton is empty, so a choice is made only by tapping an option, which goes to onPick.
    // Dismissing and Cancel both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ChatScreenLambda1.`INSTANCE$12`() },
        text = { AutoDeleteDialogOptionsContent(current, AUTO_DELETE_CHOICES.map { (seconds, label) -> seconds to stringResource(label) }, onPick) },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
