/*
 * Decides what the channel info screen body shows, based on the loading flag and the loaded
 * details. Everything else is passed on unchanged. When details are present, it filters
 * subscribers by the shared search query. It then passes the full list, the filtered list, and all
 * callbacks and dialog states to ChannelInfoList, which becomes the LazyColumn content. The
 * MutableState fields are only read or forwarded here and never written, so dialogs and menus
 * opened further down write straight into the caller's state.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.pandatalk.app.debug.R

/**
 * Scaffold content of the channel info screen: a spinner while loading,
 * the details list once loaded, otherwise an error with an optional retry.
 */
class ChannelInfoContent(
    val isLoading: Boolean,
    val channelDetails: ChannelDetails?,
    val subscribers: List<ChannelSubscriber>,
    val subscriberSearchQuery: MutableState<String>,
    val canManage: Boolean,
    val onGenerateInviteLink: () -> Unit,
    val media: List<*>,
    val mediaTotal: Int,
    val onAutoDeleteChange: (Int) -> Unit,
    val onClearHistory: () -> Unit,
    val onDeleteChannel: () -> Unit,
    val onAddSubscriber: Function1<*, *>,
    val clipboardManager: ClipboardManager,
    val channelInfoContext: Context,
    val inviteLink: String?,
    val inviteLinkLoading: Boolean,
    val linkCopied: MutableState<Boolean>,
    val showRevokeInviteLinkDialog: MutableState<Boolean>,
    val onShowAllMedia: () -> Unit,
    val isMuted: Boolean,
    val onMuteChange: (Boolean) -> Unit,
    val showAutoDeleteMenu: MutableState<Boolean>,
    val autoDeleteSeconds: Int,
    val showClearHistoryDialog: MutableState<Boolean>,
    val showLeaveDialog: MutableState<Boolean>,
    val showDeleteChannelDialog: MutableState<Boolean>,
    val showAddSubscriberDialog: MutableState<Boolean>,
    val onRemoveSubscriber: ((ChannelSubscriber) -> Unit)?,
    val onSubscriberClick: (ChannelSubscriber) -> Unit,
    val removeSubscriberTarget: MutableState<ChannelSubscriber?>,
    val onPromoteSubscriber: (ChannelSubscriber) -> Unit,
    val onDemoteSubscriber: (ChannelSubscriber) -> Unit,
    val onRetry: (() -> Unit)?
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        val companion = Modifier.Companion
        val details = channelDetails
        // The spinner shows only while loading with no details yet. If details already exist
        // during a reload, the list stays visible and isLoading is passed down to it instead.
        if (isLoading && details == null) {
            val modifier = companion.fillMaxSize().padding(paddingValues)
            Box(modifier, contentAlignment = Alignment.Center) {
                val primary = MaterialTheme.colorScheme.primary
                CircularProgressIndicator(companion.size(48.dp), color = primary)
            }
        } else if (details != null) {
            // Reading the query value here subscribes this composition to it, so typing recomposes
            // the screen and re-keys the filter below.
            val query = subscriberSearchQuery.value
            // Recomputed only when the query text or the subscribers list changes. For example,
            // the query "an" keeps a subscriber whose username is "Dan", since matching ignores
            // case. A blank or all-space query keeps the whole list.
            val visibleSubscribers = remember(query, subscribers) {
                // Match the search query against display name or username, ignoring case
                val visible: List<ChannelSubscriber> = if (!subscriberSearchQuery.value.isBlank()) {
                    subscribers.filter {
                        it.displayName.contains(subscriberSearchQuery.value, true) ||
                            it.username.contains(subscriberSearchQuery.value, true)
                    }
                } else {
                    subscribers
                }
                visible
            }
            // The ChannelInfoList arguments are positional, so their order has to follow its
            // parameter order exactly.
            LazyColumn(
                companion.fillMaxSize().padding(paddingValues),
                content = ChannelInfoList(
                    details, canManage, onGenerateInviteLink, media, mediaTotal, onAutoDeleteChange,
                    onClearHistory, onDeleteChannel, onAddSubscriber, subscribers, isLoading, visibleSubscribers,
                    clipboardManager, channelInfoContext, inviteLink, inviteLinkLoading, linkCopied,
                    showRevokeInviteLinkDialog, onShowAllMedia, isMuted, onMuteChange, showAutoDeleteMenu,
                    autoDeleteSeconds, showClearHistoryDialog, showLeaveDialog, showDeleteChannelDialog,
                    showAddSubscriberDialog, subscriberSearchQuery, onRemoveSubscriber, onSubscriberClick,
                    removeSubscriberTarget, onPromoteSubscriber, onDemoteSubscriber
                )
            )
        } else {
            // Reached when details are null and loading has finished.
            // The padding is applied in order: first the scaffold padding, then 24 dp more on
            // every side.
            val modifier = companion.fillMaxSize().padding(paddingValues).padding(24.dp)
            // The error text and the retry button are stacked and centered both vertically and
            // horizontally.
            Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.error_loading),
                    color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp
                )
                // Copied to a local so the null check smart-casts and the same lambda is handed to
                // the button.
                val retry = onRetry
                // Without a retry handler, only the error text is shown, with no spacer.
                if (retry != null) {
                    Spacer(companion.height(12.dp))
                    // The button label comes from ChatListScreenLambda20 with variant 0, invoked
                    // in the button's row scope.
                    TextButton(retry) { ChatListScreenLambda20(0)(this) }
                }
            }
        }
    }
}
