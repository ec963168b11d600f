package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.ChannelActionRow
import com.lanlaro.app.ui.components.SectionHeader
import com.lanlaro.app.ui.components.muteActionItem
import com.pandatalk.app.debug.R

/**
 * The channel info list: header, information, invite link, media, actions and subscribers. The
 * rows only raise the screen's dialog flags; the screen's dialogs run onClearHistory,
 * onDeleteChannel and onAddSubscriber once confirmed.
 */
class ChannelInfoList(
    val details: ChannelDetails,
    val canManage: Boolean,
    val onGenerateInviteLink: () -> Unit,
    val media: List<*>,
    val mediaTotal: Int,
    val onAutoDeleteChange: (Int) -> Unit,
    val onClearHistory: () -> Unit,
    val onDeleteChannel: () -> Unit,
    val onAddSubscriber: Function1<*, *>,
    val subscribers: List<ChannelSubscriber>,
    val isLoading: Boolean,
    val visibleSubscribers: List<ChannelSubscriber>,
    val clipboardManager: ClipboardManager,
    val context: Context,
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
    val subscriberSearchQuery: MutableState<String>,
    val onRemoveSubscriber: ((ChannelSubscriber) -> Unit)?,
    val onSubscriberClick: (ChannelSubscriber) -> Unit,
    val removeSubscriberTarget: MutableState<ChannelSubscriber?>,
    val onPromoteSubscriber: (ChannelSubscriber) -> Unit,
    val onDemoteSubscriber: (ChannelSubscriber) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) = with(scope) {
        item { ChannelInfoItem(details, 0)(this) }
        item { ChatListScreenLambda20(9)(this) }
        if (details.description.isNotBlank()) {
            item { ChannelInfoItem(details, 2)(this) }
        }
        item { ChannelInfoItem(details, 3)(this) }
        if (canManage) {
            item { ChatListScreenLambda20(10)(this) }
            item { InviteLinkRows() }
        }
        if (media.isNotEmpty() || mediaTotal > 0) {
            item {
                ChannelActionRow(
                    Icons.Default.Image, "${stringResource(R.string.menu_shared_media)} ($mediaTotal)",
                    onClick = onShowAllMedia
                )
            }
        }
        item { ChatListScreenLambda20(11)(this) }
        muteActionItem(onMuteChange, isMuted)
        item { ChannelAutoDeleteRow(showAutoDeleteMenu, autoDeleteSeconds, onAutoDeleteChange)(this) }
        if (canManage) {
            item { `NewChatScreenKt$NewChatScreen$8$1$1`(showClearHistoryDialog, 3).invoke(this) }
        }
        // The owner deletes the channel; everyone else can leave it.
        item {
            if (details.myRole == "owner") {
                `NewChatScreenKt$NewChatScreen$8$1$1`(showDeleteChannelDialog, 5).invoke(this)
            } else {
                `NewChatScreenKt$NewChatScreen$8$1$1`(showLeaveDialog, 4).invoke(this)
            }
        }
        item { ChannelInfoItem(details, 1)(this) }
        if (canManage) {
            item { `NewChatScreenKt$NewChatScreen$8$1$1`(showAddSubscriberDialog, 6).invoke(this) }
        }
        if (subscribers.isNotEmpty()) {
            item { SubscriberSearchField() }
        }
        if (isLoading && subscribers.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            }
        } else if (visibleSubscribers.isEmpty()) {
            item { CallLinksScreenLambda2.`INSTANCE$23`(this) }
        } else {
            val row = ChannelSubscriberItem(
                visibleSubscribers, onRemoveSubscriber, details, onSubscriberClick, removeSubscriberTarget,
                onPromoteSubscriber, onDemoteSubscriber
            )
            items(visibleSubscribers.size) { index -> row(this, index) }
        }
        item { CallLinksScreenLambda2.`INSTANCE$24`(this) }
    }

    // A spinner while the link is made; then the link (tap copies), copy, share and revoke; or a
    // create row when there is no link yet.
    @Composable
    private fun InviteLinkRows() {
        val link = inviteLink
        if (inviteLinkLoading) {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            }
        } else if (link != null) {
            val copy = {
                clipboardManager.setText(AnnotatedString(link))
                linkCopied.value = true
            }
            Column {
                ChannelInfoRow(Icons.Default.Link, link, copy)
                ChannelActionRow(
                    Icons.Default.ContentCopy,
                    stringResource(if (linkCopied.value) R.string.copied else R.string.copy_link),
                    onClick = copy
                )
                ChannelActionRow(Icons.Default.Share, stringResource(R.string.call_links_share), onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                })
                ChannelActionRow(
                    Icons.Default.LinkOff, stringResource(R.string.btn_revoke),
                    tint = MaterialTheme.colorScheme.error, onClick = { showRevokeInviteLinkDialog.value = true }
                )
            }
        } else {
            ChannelActionRow(Icons.Default.Link, stringResource(R.string.create), onClick = onGenerateInviteLink)
        }
    }

    @Composable
    private fun SubscriberSearchField() {
        OutlinedTextField(
            value = subscriberSearchQuery.value,
            onValueChange = { subscriberSearchQuery.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            placeholder = { ChatListScreenLambda1(13)() },
            leadingIcon = { ChatListScreenLambda1(14)() },
            trailingIcon = if (subscriberSearchQuery.value.isNotEmpty()) {
                { IconButton(onClick = { subscriberSearchQuery.value = "" }) { ChatListScreenLambda1(15)() } }
            } else null,
            singleLine = true
        )
    }
}

/** Section title of the channel info list. */
@Composable
fun ChannelSectionHeader(title: String) {
    SectionHeader(title)
}

/** An icon and a line of channel information; with [onClick] the row is tappable. */
@Composable
fun ChannelInfoRow(icon: ImageVector, text: String, onClick: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(16.dp))
        Text(text, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp)
    }
}

/**
 * One subscriber: avatar, name, @username and role; the owner may promote or demote, and a
 * manager may remove ([onRemove] asks the screen to confirm).
 */
@Composable
fun SubscriberRow(
    subscriber: ChannelSubscriber,
    canRemove: Boolean,
    canChangeRole: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    onPromote: () -> Unit,
    onDemote: () -> Unit
) {
    val name = subscriber.displayName.ifBlank { subscriber.username }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(name = name, size = 40.dp, userId = subscriber.userId)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subscriber.username.isNotBlank()) {
                Text("@${subscriber.username}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, maxLines = 1)
            }
        }
        val role = when (subscriber.role) {
            "owner" -> stringResource(R.string.label_role_owner)
            "admin" -> stringResource(R.string.label_role_admin)
            else -> null
        }
        if (role != null) {
            Text(
                role, color = MaterialTheme.colorScheme.primary, fontSize = 11.sp,
                modifier = Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
        if (canChangeRole) {
            if (subscriber.role == "admin") {
                TextButton(onClick = onDemote) { ChatListScreenLambda1(11)() }
            } else {
                TextButton(onClick = onPromote) { ChatListScreenLambda1(10)() }
            }
        }
        if (canRemove) {
            IconButton(onClick = onRemove) { ChatListScreenLambda1(12)() }
        }
    }
}
