/*
 * Registers the settings destination in the navigation graph and supplies composable item builders
 * for lazy lists, grids and pagers. The settings screen collects auth and subscription state,
 * loads the subscription once, and maps each SettingsScreen callback to a navigation call, a
 * system intent or a coroutine in the screen's remembered scope. The bug-report flow has two
 * steps: openBugReportChat asks ChatViewModel to create a chat, and the observer of
 * navigateToChatId performs the navigation. Each item builder reads its list at the given index,
 * so callers must pass an index within that list, and clicks write into MutableState holders the
 * caller owns.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.Comment
import com.lanlaro.app.data.model.CustomEmoji
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.CommentItem
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.screens.BackgroundCard
import com.lanlaro.app.ui.screens.MediaItem
import com.lanlaro.app.ui.screens.VideoPlayerView
import com.lanlaro.app.ui.screens.ZoomableImage
import com.lanlaro.app.ui.screens.timeAgo
import com.lanlaro.app.ui.theme.ChatBackgroundOption
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.SearchFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Settings routes. */
fun NavGraphBuilder.settingsRoutes(
    navController: NavController,
    authViewModel: AuthViewModel,
    chatViewModel: ChatViewModel,
    context: Context
) {
    // Inside this destination, collectAsStateWithLifecycle follows the back stack entry's
    // lifecycle, so collection of the flows pauses while the entry is stopped.
    composable(
        route = Screen.Settings.route
    ) {
        val authState by authViewModel.state.collectAsStateWithLifecycle()
        val subState by authViewModel.subscriptionState.collectAsStateWithLifecycle()
        // This scope is tied to this composition, so coroutines launched from the bug-report and
        // update callbacks are cancelled when the destination leaves composition.
        val scope = rememberCoroutineScope()
        // The composition's context is used for toasts and startActivity; the outer context
        // parameter is used only for the profile picture upload.
        val settingsContext = LocalContext.current

        // Load the subscription state once when the screen opens.
        LaunchedEffect(Unit) {
            authViewModel.loadSubscriptionState()
        }
        // The bug-report chat, once created, opens here.
        val openChatId by chatViewModel.navigateToChatId.collectAsStateWithLifecycle()
        // Keyed on the id, so the effect runs again whenever the value changes; null does nothing,
        // while a non-null id is cleared through the view model and then navigated to with
        // Screen.Chat.createRoute.
        LaunchedEffect(openChatId) {
            openChatId?.let { chatViewModel.clearNavigateToChat(); navController.navigate(Screen.Chat.createRoute(it)) }
        }

        // Every action is a lambda: the three Password actions share one route with the mode
        // strings change, delete and forgot, and the two legal pages share Legal with privacy and
        // terms.
        com.lanlaro.app.ui.screens.SettingsScreen(
            subscriptionState = subState,
            user = authState.user,
            isLoading = authState.isLoading,
            error = authState.error,
            onLogout = authViewModel::logout,
            onImagePick = { authViewModel.updateProfilePicture(context, it) },
            onEditBio = { navController.navigate(Screen.EditBio.route) },
            onBlockList = { navController.navigate(Screen.BlockList.route) },
            onChangePassword = { navController.navigate(Screen.Password.createRoute("change")) },
            onDeleteAccount = { navController.navigate(Screen.Password.createRoute("delete")) },
            onForgotPassword = { navController.navigate(Screen.Password.createRoute("forgot")) },
            onPrivacyPolicy = { navController.navigate(Screen.Legal.createRoute("privacy")) },
            onTerms = { navController.navigate(Screen.Legal.createRoute("terms")) },
            onFaq = { navController.navigate(Screen.Faq.route) },
            onPlans = { navController.navigate(Screen.PlansDetail.route) },
            onMyDevices = { navController.navigate(Screen.MyDevices.route) },
            onGuide = { navController.navigate(Screen.Guide.createRoute(null, null)) },
            onWhatsNew = { navController.navigate(Screen.WhatsNew.route) },
            onNotificationSettings = {
                settingsContext.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, settingsContext.packageName)
                )
            },
            onReportBug = {
                scope.launch {
                    // The username lookup suspends, so it runs in scope.launch; each tap launches
                    // its own lookup.
                    openBugReportChat(settingsContext, chatViewModel)
                }
            },
            onChangeEmail = { navController.navigate(Screen.ChangeEmail.route) },
            onCheckForUpdate = {
                // The "Checking…" toast, then the check
                com.lanlaro.app.ui.components.ReplyQuoteLambda(settingsContext, 7, scope)()
            },
            onRateApp = {
                settingsContext.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settingsContext.packageName))
                )
            },
            onAppInfo = {
                settingsContext.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", settingsContext.packageName, null))
                )
            },
            onE2EConfirm = { payload ->
                navController.currentBackStackEntry?.savedStateHandle?.set("e2eePayload", payload)
                navController.navigate(Screen.E2EConfirm.route)
            },
            onPrivacySettings = { navController.navigate(Screen.PrivacySettings.route) },
            onMessageNotifications = { navController.navigate(Screen.NotificationSettings.route) },
            onDataStorage = { navController.navigate(Screen.DataStorage.route) },
            onEncryption = { navController.navigate(Screen.Encryption.route) },
            onVault = { navController.navigate(Screen.Vault.route) }
        )
    }
    // Adds the destinations from settingsAccountRoutes to the same graph builder, after the
    // settings screen.
    settingsAccountRoutes(navController, authViewModel)
}

/** One comment row in the comment list. */
@Composable
internal fun LazyItemScope.commentListItem(
    comments: List<Comment>,
    currentUserId: String?,
    onReply: (Comment) -> Unit,
    onDelete: (Comment) -> Unit,
    index: Int
) {
    // A null currentUserId matches only a null senderId, so in every other case the row is not
    // marked as the user's own.
    val comment = comments[index]
    // The arguments are positional: the comment, the ownership flag, a reply lambda bound to this
    // comment, and onDelete passed through unchanged.
    CommentItem(
        comment,
        comment.senderId == currentUserId,
        { onReply(comment) },
        onDelete
    )
}

/** Thumbnail strip entry; tapping scrolls the pager to that page. */
@Composable
internal fun LazyItemScope.mediaThumbnailItem(
    uris: List<Uri>,
    pagerState: PagerState,
    items: List<*>,
    scope: CoroutineScope,
    index: Int
) {
    val uri = uris[index]
    // The highlight follows pagerState.currentPage, so the border moves whenever the pager's
    // current page changes, whether by swipe or by tapping a thumbnail.
    val isSelected = index == pagerState.currentPage
    val context = LocalContext.current
    // A 56dp square clipped to 8dp corners; the orange 2dp border is added only for the selected
    // page, and a tap animates the pager to this index in the caller's scope.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (isSelected) Modifier.border(2.dp, Color(0xFFF97316), RoundedCornerShape(8.dp))
                else Modifier
            )
            .clickable { scope.launch { pagerState.animateScrollToPage(index) } }
    ) {
        // A decode size of 112 pixels matches the 56dp box at density 2.0; Crop fills the square
        // with no letterboxing.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(uri)
                .size(112)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
    // A spacer follows every entry except the last: with 5 items, indices 0 to 3 get a 6dp gap and
    // index 4 gets none.
    if (index < items.size - 1) {
        Spacer(modifier = Modifier.width(6.dp))
    }
}

/** Search filter chip. */
@Composable
internal fun LazyItemScope.searchFilterChip(
    filters: List<SearchFilter>,
    labels: Map<SearchFilter, String>,
    selectedFilter: SearchFilter,
    onFilterSelected: (SearchFilter) -> Unit,
    index: Int
) {
    val filter = filters[index]
    val label = labels[filter] ?: ""
    // The selected chip gets the primary container colour and a SemiBold label, while the others
    // use secondaryContainer and Normal weight; no border is drawn in either state.
    FilterChip(
        selected = selectedFilter == filter,
        onClick = { onFilterSelected(filter) },
        label = {
            Text(
                text = label,
                fontWeight = if (selectedFilter == filter) FontWeight.SemiBold else FontWeight.Normal
            )
        },
        shape = RoundedCornerShape(24.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary
        ),
        border = null
    )
}

/** Status list row; the avatar ring is highlighted while any status is unviewed. */
@Composable
internal fun LazyItemScope.statusUserRow(
    users: List<StatusUser>,
    selectedUser: MutableState<StatusUser?>,
    currentStatusIndex: MutableIntState,
    showViewer: MutableState<Boolean>,
    index: Int
) {
    val user = users[index]
    // A status counts as unviewed when viewed is false or null, because the test is != true; an
    // empty status list gives false and a grey ring.
    val hasUnviewed = user.statuses.any { it.viewed != true }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Sets the user and resets the status index before raising showViewer, so the
                // viewer opens on this user's first status and not at the previous user's
                // position.
                selectedUser.value = user
                currentStatusIndex.intValue = 0
                showViewer.value = true
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The ring is drawn at the 56dp edge, and 3dp of padding on each side leaves 50dp for the
        // 48dp avatar, which sits at the Box's default top-start alignment.
        Box(
            modifier = Modifier
                .size(56.dp)
                .border(
                    2.dp,
                    if (hasUnviewed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                    CircleShape
                )
                .padding(3.dp)
        ) {
            // Falls back to username when displayName is blank, the same rule the title text below
            // uses.
            Avatar(
                name = user.displayName.ifBlank { user.username },
                size = 48.dp,
                userId = user.userId,
                avatarUrl = user.avatarUrl
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the name column the remaining width, which pushes the status count to
        // the row's end; a long name is ellipsized on one line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = user.displayName.ifBlank { user.username },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The time comes from the last status in the list's order, not from the newest
            // createdAt value.
            Text(
                text = timeAgo(user.statuses.lastOrNull()?.createdAt ?: ""),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }
        // Shows the total number of the user's statuses, viewed or not.
        Text(
            text = user.statuses.size.toString(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
    }
}

/** Custom emoji grid cell. */
@Composable
internal fun LazyGridItemScope.customEmojiCell(
    emojis: List<CustomEmoji>,
    prefs: SharedPreferences,
    onEmojiSelected: (String) -> Unit,
    showPicker: MutableState<Boolean>,
    index: Int
) {
    val emoji = emojis[index]
    // The fileId is appended directly after baseUrl and files/, so baseUrl must end with a slash
    // for the path to join correctly.
    val url = "${ApiClient.baseUrl}files/${emoji.fileId}"
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable {
                // apply writes the preference asynchronously. Then the shortcode is sent wrapped
                // in colons, so smile becomes :smile:, and the picker closes.
                prefs.edit().putString("last_custom_emoji", emoji.shortcode).apply()
                onEmojiSelected(":${emoji.shortcode}:")
                showPicker.value = false
            }
            .padding(2.dp),
        contentAlignment = Alignment.Center
    ) {
        // Fit keeps the whole emoji visible inside the square cell, and the colon-wrapped
        // shortcode serves as its accessibility description.
        AsyncImage(
            model = url,
            contentDescription = ":${emoji.shortcode}:",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

/** Chat background option card; the label falls back to the option name. */
@Composable
internal fun LazyGridItemScope.backgroundOptionCell(
    options: List<IndexedValue<ChatBackgroundOption>>,
    names: Map<String, String>,
    selectedIndex: MutableIntState,
    onSelect: (Int) -> Unit,
    index: Int
) {
    // The IndexedValue's own index, not the grid position, is compared, stored and passed to
    // onSelect, so the two can differ when options holds only part of the full list.
    val (optionIndex, option) = options[index]
    val name = names[option.name] ?: option.name
    BackgroundCard(
        name,
        option,
        selectedIndex.intValue == optionIndex,
        {
            // Local selection is updated before onSelect, so the card highlight changes on this
            // tap even if the caller does nothing more.
            selectedIndex.intValue = optionIndex
            onSelect(optionIndex)
        }
    )
}

/** Media viewer page: videos play only while their page is current. */
@Composable
internal fun PagerScope.mediaViewerPage(
    items: List<MediaItem>,
    pagerState: PagerState,
    showControls: MutableState<Boolean>,
    showMenu: MutableState<Boolean>,
    page: Int
) {
    // page is the pager's page index and must be within items.
    val item = items[page]
    if (item.attachment.isVideo()) {
        // The second argument is true only for the pager's current page and is recomputed as
        // currentPage changes, so a neighbouring page the pager keeps composed gets false.
        VideoPlayerView(
            item,
            page == pagerState.currentPage,
            {
                // A tap toggles the controls and always closes the menu; image pages below do the
                // same.
                showControls.value = !showControls.value
                showMenu.value = false
            }
        )
    } else {
        ZoomableImage(
            item,
            {
                showControls.value = !showControls.value
                showMenu.value = false
            }
        )
    }
}
