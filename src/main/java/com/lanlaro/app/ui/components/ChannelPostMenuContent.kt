/*
 * Builds the context menu entries for one channel post from callbacks and flags fixed when the
 * object is constructed. Invoking it inside a menu's column emits DropdownMenuItem rows in a fixed
 * order: reply, forward, copy, save, then the owner's pin, unpin, edit and delete, and last a
 * moderator delete. An entry appears only when its callback is non-null and the message's own
 * fields allow it. Copy is the only entry that acts directly, through the clipboard manager. Every
 * click first sets showMenuState to false and then acts on the message.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import com.lanlaro.app.R
import com.lanlaro.app.data.model.Message
import kotlin.text.isNotBlank

/** Context menu entries for a channel post; each entry closes the menu before acting. */
class ChannelPostMenuContent(
    private val onReply: ((Message) -> Unit)?,
    private val showMenuState: MutableState<Boolean>,
    private val message: Message,
    private val onForward: ((Message) -> Unit)?,
    private val isMediaType: Boolean,
    private val hasAnyAttachment: Boolean,
    private val onSaveToggle: ((Message) -> Unit)?,
    private val onPin: ((Message) -> Unit)?,
    private val isPinned: Boolean,
    private val onUnpin: ((Message) -> Unit)?,
    private val onEditMessage: ((Message) -> Unit)?,
    private val onDeleteMessage: ((Message) -> Unit)?,
    private val canModerate: Boolean,
    private val clipboardManager: ClipboardManager,
    private val isSaved: Boolean,
) {
    /**
     * Runs as the menu's content, so the on-screen order of entries follows the order of the
     * if-blocks below; reordering the blocks reorders the menu.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        if (onReply != null) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.reply)) },
                onClick = { showMenuState.value = false; onReply?.invoke(message) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Reply, contentDescription = stringResource(R.string.cd_reply)) },
            )
        }
        // A message with noForward set never offers Forward, even when a forward callback is
        // supplied.
        if (onForward != null && !message.noForward) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.forward)) },
                onClick = { showMenuState.value = false; onForward?.invoke(message) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Redo, contentDescription = stringResource(R.string.cd_forward)) },
            )
        }
        // Copy needs content that is not blank and must not be a media-type post that has an
        // attachment. For example, isMediaType true with hasAnyAttachment false still shows Copy,
        // while content of only spaces hides it.
        if (message.content.isNotBlank() && !(isMediaType && hasAnyAttachment)) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.copy_text)) },
                onClick = {
                    showMenuState.value = false
                    clipboardManager.setText(AnnotatedString(message.content))
                },
                leadingIcon = { Icon(Icons.Outlined.ContentCopy, contentDescription = stringResource(R.string.cd_copy)) },
            )
        }
        // One callback serves both directions; isSaved only picks the label and icon (filled
        // bookmark when saved, outline when not). The icon has no content description.
        if (onSaveToggle != null) {
            DropdownMenuItem(
                text = { Text(if (isSaved) stringResource(R.string.unsave) else stringResource(R.string.save)) },
                onClick = { showMenuState.value = false; onSaveToggle?.invoke(message) },
                leadingIcon = { Icon(if (isSaved) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder, contentDescription = null) },
            )
        }
        // The pin, unpin, edit and delete entries below are built only for the user's own
        // messages.
        if (message.isMine) {
            // isPinned picks at most one of Pin and Unpin. If the callback for that state is null,
            // neither entry appears.
            if (onPin != null && !isPinned) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.pin)) },
                    onClick = { showMenuState.value = false; onPin?.invoke(message) },
                    leadingIcon = { Icon(Icons.Filled.PushPin, contentDescription = stringResource(R.string.cd_pin)) },
                )
            }
            if (onUnpin != null && isPinned) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.unpin)) },
                    onClick = { showMenuState.value = false; onUnpin?.invoke(message) },
                    leadingIcon = { Icon(Icons.Filled.PushPin, contentDescription = stringResource(R.string.cd_unpin)) },
                )
            }
            // Edit uses the same text and attachment test as Copy, so a media post with an
            // attachment cannot be edited from here.
            if (onEditMessage != null && message.content.isNotBlank() && !(isMediaType && hasAnyAttachment)) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.edit)) },
                    onClick = { showMenuState.value = false; onEditMessage?.invoke(message) },
                    leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.cd_edit)) },
                )
            }
            if (onDeleteMessage != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.delete)) },
                    onClick = { showMenuState.value = false; onDeleteMessage?.invoke(message) },
                    leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.cd_delete)) },
                )
            }
        }
        // Delete for someone else's message needs canModerate as well. It calls the same
        // onDeleteMessage as the owner's delete and differs only in its content description.
        // Because isMine is tested both ways, at most one Delete entry is shown.
        if (!message.isMine && canModerate && onDeleteMessage != null) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.delete)) },
                onClick = { showMenuState.value = false; onDeleteMessage?.invoke(message) },
                leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.cd_moderate_delete)) },
            )
        }
    }
}
