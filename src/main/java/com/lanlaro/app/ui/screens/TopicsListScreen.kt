/*
 * Draws a chat's topic list plus the sheets for creating and muting topics, and reports every
 * topic change through callbacks instead of changing topic data itself. TopicsListScreen filters
 * and sorts topicsState.topics, draws each topic as a TopicCard, and keeps local state for the
 * open long-press menu, a pending delete, a pending mute and the create sheet. Each of the three
 * topic slots holds at most one topic at a time and is cleared once its action fires. The two
 * bottom sheets return their result through onCreate or onMute, and the screen forwards it to its
 * own callbacks. TOPIC_COLORS and TOPIC_COLOR_HEXES are index-aligned, so a hex picked at creation
 * maps back to the same Color when the list is drawn.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.viewmodel.TopicsState
import com.pandatalk.app.debug.R

// ─── Topic colors ────────────────────────────────────────────────────────────

val TOPIC_COLORS = listOf(
    Color(0xFFF97316), // orange
    Color(0xFFEF4444), // red
    Color(0xFF22C55E), // green
    Color(0xFF3B82F6), // blue
    Color(0xFFA855F7), // purple
    Color(0xFFEC4899), // pink
    Color(0xFFEAB308), // yellow
    Color(0xFF06B6D4), // cyan
)

// Hex strings in the same order as TOPIC_COLORS
val TOPIC_COLOR_HEXES = listOf(
    "#f97316", "#ef4444", "#22c55e", "#3b82f6",
    "#a855f7", "#ec4899", "#eab308", "#06b6d4"
)

/**
 * Highlight color for selection, pin labels, unread badges, the add button and action buttons; it
 * has the same value as TOPIC_COLORS[0], which is also the default pick in CreateTopicBottomSheet.
 */
val AccentOrange = Color(0xFFF97316)

/**
 * Row for a single topic in the topics list.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TopicCard(
    name: String,
    color: Color,
    messageCount: Int = 0,
    unreadCount: Int = 0,
    isPinned: Boolean = false,
    isClosed: Boolean = false,
    isHidden: Boolean = false,
    isMuted: Boolean = false,
    isSelected: Boolean = false,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    description: String = "",
    iconEmoji: String? = null
) {
    // combinedClickable is used only when onLongClick is non-null, and TopicsListScreen passes
    // null for non-managers, so their rows have tap handling only. The click and background
    // modifiers come before padding, so the tap area and the selection tint both cover the padded
    // row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (onLongClick != null)
                    Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)
                else
                    Modifier.clickable(onClick = onClick)
            )
            .background(
                if (isSelected) AccentOrange.copy(alpha = 0.12f)
                else Color.Transparent,
                RectangleShape
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Colored topic bullet
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = if (isClosed) 0.4f else 1f))
        )

        // The bullet above drops to 0.4 alpha for closed topics, matching their grey text. An
        // empty emoji string counts as no emoji, and the trailing space keeps the emoji apart from
        // the name.
        Spacer(modifier = Modifier.width(12.dp))
        // The topic's own emoji, when it has one, before its name
        if (!iconEmoji.isNullOrEmpty()) Text("$iconEmoji ", fontSize = 15.sp)

        // weight(1f) gives the text column whatever width is left, so the badge and icons on the
        // right keep their size while a long name ellipsizes.
        Column(modifier = Modifier.weight(1f)) {
            // Selection takes priority over closed for color: a selected closed topic is orange
            // but still struck through. The name is semibold when the topic is selected or
            // unreadCount is above 0.
            Text(
                text = name,
                fontSize = 15.sp,
                fontWeight = if (isSelected || unreadCount > 0) FontWeight.SemiBold
                    else FontWeight.Normal,
                color = if (isSelected) AccentOrange
                    else if (isClosed) Color(0xFF666666)
                    else MaterialTheme.colorScheme.onBackground,
                textDecoration = if (isClosed) TextDecoration.LineThrough else null,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // An empty description adds no line at all, so rows without one are shorter.
            if (description.isNotEmpty()) {
                Text(description, fontSize = 12.sp, color = Color(0xFF666666), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }

            // Status labels always come in the order pinned, closed, hidden, message count; when
            // none applies and messageCount is 0, this Row is empty.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                if (isPinned) {
                    Text(
                        text = stringResource(R.string.topics_pinned),
                        fontSize = 11.sp,
                        color = AccentOrange
                    )
                }
                // Closed is shown both here as text and on the right as a lock icon.
                if (isClosed) {
                    Text(
                        text = stringResource(R.string.topics_closed),
                        fontSize = 11.sp,
                        color = Color(0xFF666666)
                    )
                }
                // Hidden is likewise shown twice, here and as the VisibilityOff icon on the right.
                if (isHidden) {
                    Text(
                        text = stringResource(R.string.topic_hidden),
                        fontSize = 11.sp,
                        color = Color(0xFF666666)
                    )
                }
                // topics_messages is a format string that takes the count; a count of 0 or below
                // shows no label.
                if (messageCount > 0) {
                    Text(
                        text = stringResource(R.string.topics_messages, messageCount),
                        fontSize = 11.sp,
                        color = Color(0xFF666666)
                    )
                }
            }
        }

        // Right side: unread badge + hidden, closed and muted indicators

        // Unread count badge
        if (unreadCount > 0) {
            // Pill-shaped badge whose width follows the text, so "5" and "99+" give different
            // badge widths.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(AccentOrange)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center
            ) {
                // Counts above 99 are capped: 150 shows "99+", 99 shows "99".
                Text(
                    text = if (unreadCount > 99) "99+" else "$unreadCount",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
            // The gap is added only with the badge, so no empty space remains when there are no
            // unread messages.
            Spacer(modifier = Modifier.width(4.dp))
        }

        // Hidden indicator
        if (isHidden) {
            // The icon reuses the hidden label string as its contentDescription, so screen readers
            // announce the same word as the status line.
            Icon(
                imageVector = Icons.Rounded.VisibilityOff,
                contentDescription = stringResource(R.string.topic_hidden),
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF666666)
            )
            Spacer(modifier = Modifier.width(4.dp))
        }

        // Closed indicator
        if (isClosed) {
            // The lock has no trailing spacer; the gap before the mute indicator comes from the
            // spacer inside the mute branch.
            Icon(
                imageVector = Icons.Rounded.Lock,
                contentDescription = stringResource(R.string.topics_closed),
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF666666)
            )
        }

        // Mute indicator
        if (isMuted) {
            // This spacer belongs to the mute branch, so a muted topic gets a 4dp gap even when no
            // badge or icon comes before it.
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "\uD83D\uDD07",
                fontSize = 14.sp
            )
        }
    }
}

// ─── Topics list screen ─────────────────────────────────────────────────────

/**
 * TopicsListScreen — shows all topics of a chat, filtered by a search query.
 * Tapping a topic opens it.
 *
 * Admins and owners can create topics and manage them (pin, close, reopen,
 * hide, mute, delete) via a long-press menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicsListScreen(
    chatId: String,
    chatName: String,
    topicsState: TopicsState,
    activeTopicId: String?,
    userRole: String = "member",                              // "admin" | "owner" | "member"
    onSelectTopic: (Topic) -> Unit,
    onCreateTopic: (String, String) -> Unit,
    onCloseTopic: (String, Boolean) -> Unit,
    onPinTopic: (String, Boolean) -> Unit,
    onDeleteTopic: (String) -> Unit,
    onHideTopic: ((String, Boolean) -> Unit)? = null,
    onMuteTopic: ((String, Boolean) -> Unit)? = null,
    hiddenTopics: Set<String> = emptySet(),
    onBack: () -> Unit,
    onNavigateToChat: (String) -> Unit
) {
    // Only the exact strings "admin" and "owner" count; "member", any other value, or a different
    // case such as "Admin" gets no add button, no create button in the empty state and no
    // long-press menu.
    val canManage = userRole == "admin" || userRole == "owner"
    // rememberSaveable keeps the sheet open across activity recreation such as rotation.
    var showCreateTopicSheet by rememberSaveable { mutableStateOf(false) }
    // Held with plain remember, so an open long-press menu closes on recreation, while the delete
    // and mute choices below, stored as ids with rememberSaveable, survive it.
    var selectedTopic by remember { mutableStateOf<Topic?>(null) }
    // A non-null id shows the delete confirmation dialog at the end of this function; null hides
    // it.
    var deleteTopicId by rememberSaveable { mutableStateOf<String?>(null) }
    // A non-null id shows MuteTopicBottomSheet for that topic; it is set only from the mute menu
    // item.
    var muteTopicId by rememberSaveable { mutableStateOf<String?>(null) }

    // Search/filter bar
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // Recomputed only when the topics list or the query changes; hiddenTopics and activeTopicId
    // play no part in filtering or order.
    val sortedTopics = remember(topicsState.topics, searchQuery) {
        // A blank query, including one of only spaces, keeps every topic. Otherwise only topics
        // whose name contains the query match, ignoring case, and the description is not searched.
        // sortedWith is stable, so ties keep their incoming order. Example: A (open), B (pinned,
        // closed), C (pinned, open) sorts to C, B, A, so a pinned closed topic still comes before
        // an unpinned open one.
        val filteredTopics = if (searchQuery.isBlank()) topicsState.topics
            else topicsState.topics.filter { it.name.contains(searchQuery, ignoreCase = true) }
        // Pinned topics first, open topics before closed ones
        filteredTopics.sortedWith(
            compareByDescending<Topic> { it.isPinned }.thenBy { it.isClosed }
        )
    }

    // The search field and the content below are padded by the Scaffold's insets, so they sit
    // under the top bar and are not hidden behind it.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            Column {
                // Wrapped in a Column so more header rows can stack under the app bar without
                // changing the Scaffold slot.
                TopAppBar(
                    title = {
                        Column {
                            Text(
                                text = stringResource(R.string.topics_title),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onBackground
                            )
                            // Subtitle showing the chat this list belongs to, in a fixed grey
                            // rather than a theme color.
                            Text(
                                text = chatName,
                                fontSize = 13.sp,
                                color = Color(0xFF8696A0)
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(
                                imageVector = Icons.Rounded.ArrowBack,
                                contentDescription = stringResource(R.string.action_back),
                                tint = AccentOrange
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        titleContentColor = MaterialTheme.colorScheme.onBackground
                    )
                )
            }
        },
        floatingActionButton = {
            if (canManage) {
                // Shown only to managers; it opens the same create sheet as the empty-state
                // button.
                FloatingActionButton(
                    onClick = { showCreateTopicSheet = true },
                    containerColor = AccentOrange
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Add,
                        contentDescription = stringResource(R.string.topics_create),
                        tint = MaterialTheme.colorScheme.background
                    )
                }
            }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Search bar
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = { Text(text = stringResource(R.string.search_topics_placeholder)) },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
            )

            // The branch order decides what shows. Loading wins even when topics are already
            // present, an empty chat comes before the no-match state, and only then is the list
            // drawn. The search field above stays visible in every branch.
            when {
                topicsState.isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AccentOrange)
                    }
                }
                // Checks the unfiltered list, so a chat with no topics shows this state even while
                // a query is typed.
                topicsState.topics.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Forum,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = Color(0xFF3A7BD5)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.topics_empty),
                            fontSize = 16.sp,
                            color = Color(0xFF8696A0),
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.topics_empty_hint),
                            fontSize = 14.sp,
                            color = Color(0xFF8696A0),
                            textAlign = TextAlign.Center
                        )
                        // The create shortcut appears only for managers; members see only the
                        // empty message and hint.
                        if (canManage) {
                            Spacer(modifier = Modifier.height(8.dp))
                            TextButton(onClick = { showCreateTopicSheet = true }) {
                                Text(text = stringResource(R.string.topics_create), color = AccentOrange)
                            }
                        }
                    }
                }
                // Reached only when the chat has topics but none of their names contain the query.
                searchQuery.isNotBlank() && sortedTopics.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.SearchOff,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = Color(0xFF8696A0)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.search_no_topics_found),
                            fontSize = 16.sp,
                            color = Color(0xFF8696A0),
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Clearing the query changes a key of the remembered sort, so sortedTopics
                        // is recomputed as the full list and the list branch shows again.
                        TextButton(onClick = { searchQuery = "" }) {
                            Text(text = stringResource(R.string.action_clear_search), color = AccentOrange)
                        }
                    }
                }
                else -> {
                    // The list scrolls on its own and fills the space under the search field.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 4.dp)
                    ) {
                        // Keying by topic.id keeps each row's state with its topic when filtering
                        // or re-sorting moves it. Ids must be unique in the list, as LazyColumn
                        // rejects duplicate keys.
                        itemsIndexed(sortedTopics, key = { _, topic -> topic.id }) { _, topic ->
                            val isHidden = topic.name in hiddenTopics
                            // The Box anchors this row's DropdownMenu to the row. isHidden is
                            // looked up by topic name in hiddenTopics, and the hide action below
                            // also passes the name, so the flag and the toggle use the same value.
                            // For the color, iconColor is lowercased before the palette lookup, so
                            // "#F97316" matches "#f97316"; any value not in the palette falls back
                            // to the id-based pick.
                            Box {
                                // The color is the topic's own, or else depends only on the topic id, so a topic keeps its
                                // color through re-sorting and filtering. hashCode() can be
                                // negative, and floorMod keeps the index in 0..7 where % would
                                // not: floorMod(-3, 8) is 5, while -3 % 8 is -3 and would throw on
                                // the list lookup.
                                TopicCard(
                                    name = topic.name,
                                    // Stable color per topic
                                    color = TOPIC_COLOR_HEXES.indexOf(topic.iconColor.lowercase()).takeIf { it >= 0 }?.let { TOPIC_COLORS[it] }
                                        ?: TOPIC_COLORS[Math.floorMod(topic.id.hashCode(), TOPIC_COLORS.size)],
                                    messageCount = topic.messageCount,
                                    unreadCount = topic.unreadCount,
                                    isPinned = topic.isPinned,
                                    isClosed = topic.isClosed,
                                    isHidden = isHidden,
                                    isMuted = topic.isMuted,
                                    isSelected = topic.id == activeTopicId,
                                    description = topic.description,
                                    iconEmoji = topic.iconEmoji,
                                    onClick = {
                                        when {
                                            // Bot topics and the general topic open a chat by
                                            // channelId instead of selecting the topic; since both
                                            // branches do the same thing, a topic that has both
                                            // flags behaves the same either way.
                                            topic.isBotTopic -> onNavigateToChat(topic.channelId)
                                            // With these two branches, onSelectTopic only ever
                                            // receives topics that are neither bot nor general.
                                            topic.isGeneral -> onNavigateToChat(topic.channelId)
                                            else -> onSelectTopic(topic)
                                        }
                                    },
                                    onLongClick = if (canManage) {{ selectedTopic = topic }} else null
                                )

                                // Long-press management menu
                                DropdownMenu(
                                    expanded = selectedTopic?.id == topic.id,
                                    onDismissRequest = { selectedTopic = null }
                                ) {
                                    // Every row composes a DropdownMenu, but only the one whose id
                                    // matches selectedTopic is expanded, so at most one menu is
                                    // open. Each item sends the negation of the current flag, and
                                    // its label follows that flag, so the same item toggles
                                    // between pin and unpin.
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                stringResource(
                                                    if (topic.isPinned) R.string.unpin_topic else R.string.pin_topic
                                                )
                                            )
                                        },
                                        onClick = {
                                            onPinTopic(topic.id, !topic.isPinned)
                                            selectedTopic = null
                                        }
                                    )
                                    // Close and reopen share this item: onCloseTopic gets true for
                                    // an open topic and false for a closed one.
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                stringResource(
                                                    if (topic.isClosed) R.string.reopen_topic else R.string.close_topic
                                                )
                                            )
                                        },
                                        onClick = {
                                            onCloseTopic(topic.id, !topic.isClosed)
                                            selectedTopic = null
                                        }
                                    )
                                    // The hide item exists only when the caller passes
                                    // onHideTopic. It sends the topic name, not its id, together
                                    // with the opposite of the current hidden state.
                                    if (onHideTopic != null) {
                                        DropdownMenuItem(
                                            text = {
                                                Text(
                                                    stringResource(
                                                        if (isHidden) R.string.show_topic else R.string.hide_topic
                                                    )
                                                )
                                            },
                                            onClick = {
                                                onHideTopic(topic.name, !isHidden)
                                                selectedTopic = null
                                            }
                                        )
                                    }
                                    // Shown only when onMuteTopic is given, which also keeps the
                                    // onMuteTopic?.invoke in the sheet handler from doing nothing.
                                    // The label stays the same whatever isMuted is, and choosing
                                    // it only opens the sheet, where the user picks mute or
                                    // unmute.
                                    if (onMuteTopic != null) {
                                        DropdownMenuItem(
                                            text = { Text("Mute topic") },
                                            onClick = {
                                                muteTopicId = topic.id
                                                selectedTopic = null
                                            }
                                        )
                                    }
                                    // Delete does not call onDeleteTopic directly; it stores the
                                    // id so the confirmation dialog is shown first.
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                stringResource(R.string.delete_topic),
                                                color = MaterialTheme.colorScheme.error
                                            )
                                        },
                                        onClick = {
                                            deleteTopicId = topic.id
                                            selectedTopic = null
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Delete confirmation dialog
    deleteTopicId?.let { topicId ->
        AlertDialog(
            onDismissRequest = { deleteTopicId = null },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteTopic(topicId)
                    deleteTopicId = null
                }) {
                    // onDeleteTopic is called only from this confirm button; Cancel or dismissing
                    // the dialog just clears deleteTopicId.
                    Text(stringResource(R.string.delete_topic), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTopicId = null }) {
                    // Unlike the dialog's title and body, this label is fixed text rather than a
                    // string resource.
                    Text("Cancel", color = Color(0xFF8696A0))
                }
            },
            title = {
                Text(
                    text = stringResource(R.string.delete_topic),
                    color = MaterialTheme.colorScheme.onBackground
                )
            },
            text = {
                Text(
                    text = stringResource(R.string.delete_topic_description),
                    color = Color(0xFF8696A0)
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    // Mute topic bottom sheet
    muteTopicId?.let { topicId ->
        MuteTopicBottomSheet(
            onDismiss = { muteTopicId = null },
            onMute = { muted ->
                onMuteTopic?.invoke(topicId, muted)
                muteTopicId = null
            }
        )
    }

    // Create topic bottom sheet
    if (showCreateTopicSheet) {
        // The sheet leaves composition when showCreateTopicSheet turns false, so its saved name
        // and color reset the next time it opens. A create closes it only because this handler
        // clears the flag after forwarding the result.
        CreateTopicBottomSheet(
            onDismiss = { showCreateTopicSheet = false },
            onCreate = { topicName, colorHex ->
                onCreateTopic(topicName, colorHex)
                showCreateTopicSheet = false
            }
        )
    }
}

// ─── Create Topic Bottom Sheet ──────────────────────────────────────────────

/**
 * Bottom sheet for creating a new topic.
 * - Simple text input for topic name (required)
 * - Color picker: 8 preset colors with ring indicator
 *
 * onCreate receives the trimmed name and the hex string of the chosen color.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateTopicBottomSheet(
    onDismiss: () -> Unit,
    onCreate: (name: String, colorHex: String) -> Unit
) {
    // Default sheet state; the sheet handles its own swipe-to-dismiss, which ends in onDismiss.
    val sheetState = rememberModalBottomSheetState()
    // Saveable, so a half-typed name survives rotation while the sheet is open.
    var topicName by rememberSaveable { mutableStateOf("") }
    // Index into both TOPIC_COLORS and TOPIC_COLOR_HEXES; it starts at 0 and is only ever set from
    // a swatch's index, so it stays in range.
    var selectedColorIndex by rememberSaveable { mutableStateOf(0) }

    // A swipe down or a tap on the scrim calls onDismiss, the same as the Cancel button; in
    // TopicsListScreen that clears showCreateTopicSheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // The extra bottom padding keeps the action buttons clear of the sheet's lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Create New Topic",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground
            )

            // Topic Name field
            Text(
                text = "Topic Name",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF8696A0)
            )

            // Uses BasicTextField with a custom decorationBox, so the dark rounded field, padding
            // and placeholder come from this call rather than from a Material text field.
            androidx.compose.foundation.text.BasicTextField(
                value = topicName,
                onValueChange = { topicName = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF1E1F20))
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                singleLine = true,
                textStyle = androidx.compose.ui.text.TextStyle.Default.copy(
                    fontSize = 16.sp,
                    color = MaterialTheme.colorScheme.onBackground
                ),
                cursorBrush = SolidColor(AccentOrange),
                decorationBox = { innerTextField ->
                    if (topicName.isEmpty()) {
                        // The placeholder shows only while topicName is empty; any character, even
                        // a space, hides it.
                        Text(
                            text = "e.g., Design Review, Daily Standup...",
                            fontSize = 16.sp,
                            color = Color(0xFF8696A0)
                        )
                    }
                    innerTextField()
                }
            )

            // Color picker
            Text(
                text = "Color",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF8696A0)
            )

            // One swatch per entry in TOPIC_COLORS; with eight 40dp circles and 10dp gaps the row
            // can be wider than the sheet, and LazyRow lets it scroll sideways.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(horizontal = 2.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                itemsIndexed(TOPIC_COLORS) { index, color ->
                    val isSelected = index == selectedColorIndex
                    // Modifier order matters: the border's ring is drawn over the fill added later
                    // in the chain, so the selected swatch shows a 3dp white ring inside its 40dp
                    // circle. clickable comes after the clip, so the ripple stays inside the
                    // circle.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .then(
                                if (isSelected) {
                                    Modifier
                                        .clip(CircleShape)
                                        .border(3.dp, Color.White, CircleShape)
                                } else Modifier
                            )
                            .clip(CircleShape)
                            .background(color)
                            .clickable { selectedColorIndex = index },
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the selected swatch shows the check mark, so exactly one color is
                        // always marked.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Rounded.Check,
                                contentDescription = "Selected",
                                tint = Color.White,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }
            }

            // Adds 4dp on top of the Column's 16dp spacing before the buttons.
            Spacer(modifier = Modifier.height(4.dp))

            // Action buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cancel calls onDismiss directly and does not clear the typed name; the name
                // resets only because the screen removes the sheet.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color(0xFF8696A0)
                    ),
                    border = BorderStroke(1.dp, Color(0xFF8696A0).copy(alpha = 0.3f))
                ) {
                    Text(text = "Cancel", fontWeight = FontWeight.Medium)
                }

                // The button is enabled only when the name has a non-space character, and onClick
                // trims and checks again. Example: "  Design  " is sent as "Design", while "   "
                // keeps the button disabled.
                Button(
                    onClick = {
                        val name = topicName.trim()
                        if (name.isNotBlank()) {
                            // The color goes out as its hex string rather than a Color, which is
                            // the form TopicsListScreen matches against iconColor when drawing the
                            // list.
                            onCreate(name, TOPIC_COLOR_HEXES[selectedColorIndex])
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AccentOrange,
                        contentColor = MaterialTheme.colorScheme.onBackground
                    ),
                    enabled = topicName.isNotBlank()
                ) {
                    Text(text = "Create", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

// ─── Mute Topic Bottom Sheet ────────────────────────────────────────────────

/**
 * Bottom sheet offering to mute or unmute a topic.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MuteTopicBottomSheet(
    onDismiss: () -> Unit,
    onMute: (Boolean) -> Unit
) {
    // The sheet state is created inline; the sheet has no state of its own, and each button
    // reports a choice without closing the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(),
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = "Mute Topic",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(vertical = 8.dp)
            )
            // Sends true; the sheet closes only because the screen's handler clears muteTopicId
            // after forwarding it.
            TextButton(
                onClick = { onMute(true) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(text = "Mute", color = MaterialTheme.colorScheme.onBackground)
            }
            // Both options are always offered, whatever the topic's current mute state; false asks
            // to unmute.
            TextButton(
                onClick = { onMute(false) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(text = "Unmute", color = MaterialTheme.colorScheme.onBackground)
            }
        }
    }
}
