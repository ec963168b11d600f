/*
 * Chooses the dialog's single action control from the caller's state flags. Checks run in a fixed
 * order: the joining spinner, then close, then send, then join. The send and join buttons pass the
 * current text of the caller-owned MutableState holders to the callbacks.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

internal class JoinByLinkDialog3(
    private val isJoining: Boolean,
    private val requestSent: Boolean,
    private val onDismiss: () -> Unit,
    private val isPending: Boolean,
    private val onSendMessage: (String, String) -> Unit,
    private val pendingChatId: String,
    private val joinMessage: MutableState<String>,
    private val inviteCode: MutableState<String>,
    private val onJoin: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // This is checked first, so while a join is in flight the spinner replaces every button,
        // even if requestSent or isPending is also true.
        if (isJoining) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        } else if (requestSent) {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_close))
            }
        } else if (isPending) {
            // Keyed on the MutableState holder, not its value, so typing does not rebuild the
            // lambda. It reads joinMessage.value only at click time, so the latest typed text is
            // what gets sent.
            val onClick = remember(onSendMessage, pendingChatId, joinMessage) {
                { onSendMessage(pendingChatId, joinMessage.value) }
            }
            TextButton(onClick = onClick) {
                Text(stringResource(R.string.action_send))
            }
        } else {
            // Same pattern as the send button: inviteCode.value is read when clicked, so onJoin
            // receives the code as it stands at that moment.
            val onClick = remember(inviteCode, onJoin) {
                { onJoin(inviteCode.value) }
            }
            // Joining needs a non-blank invite code
            TextButton(onClick = onClick, enabled = inviteCode.value.isNotBlank()) {
                Text(stringResource(R.string.action_join))
            }
        }
    }
}
