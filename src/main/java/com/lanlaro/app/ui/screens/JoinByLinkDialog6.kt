/*
 * Builds the dialog body in one of three forms, chosen in this order: requestSent first, then
 * isPending, then the default. The sent form is just a description naming the chat. The pending
 * form adds a multi-line field that writes into joinMessage. The default form shows an invite-code
 * hint, a single-line field that writes into inviteCode, and an error description when error is
 * non-null. Both fields write straight into MutableState objects owned by the caller, so whoever
 * holds those states sees each keystroke. Both fields are disabled while isJoining is true.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

internal class JoinByLinkDialog6(
    private val requestSent: Boolean,
    private val pendingChatName: String?,
    private val isPending: Boolean,
    private val isJoining: Boolean,
    private val joinMessage: MutableState<String>,
    private val inviteCode: MutableState<String>,
    private val error: String?,
    private val errorType: String?
) {
    @Composable
    operator fun invoke() {
        Column {
            // Once a request is sent, no input field is shown, even if isPending is also true.
            if (requestSent) {
                // A null pendingChatName is replaced with an empty string before formatting, so
                // the resource still gets its argument.
                Text(
                    text = stringResource(R.string.join_request_sent_desc, pendingChatName ?: ""),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            } else if (isPending) {
                Text(
                    text = stringResource(R.string.join_request_pending_desc, pendingChatName ?: ""),
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
                // The indicator colours are transparent, which hides the underline. The field then
                // shows only as a rounded secondaryContainer block.
                val colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    unfocusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
                // Keyed on the state holder, so the lambda is stable across recompositions. Each
                // edit is written into joinMessage, and the TextField reads it back through
                // joinMessage.value on the next recomposition.
                val onValueChange = remember(joinMessage) {
                    { value: String -> joinMessage.value = value }
                }
                // maxLines = 3 lets a longer message wrap to three visible lines before scrolling
                // inside the field.
                TextField(
                    value = joinMessage.value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isJoining,
                    placeholder = { Text(stringResource(R.string.hint_join_message)) },
                    maxLines = 3,
                    shape = RoundedCornerShape(12.dp),
                    colors = colors
                )
            } else {
                Text(
                    text = stringResource(R.string.hint_invite_code),
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
                // Same styling as the pending-message field, so both inputs look alike.
                val colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    unfocusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
                // The same stable-lambda pattern as for joinMessage, writing into inviteCode
                // instead. The join button's blank check reads this same value.
                val onValueChange = remember(inviteCode) {
                    { value: String -> inviteCode.value = value }
                }
                // singleLine keeps the code on one line, so the keyboard's Enter key does not add
                // a newline.
                TextField(
                    value = inviteCode.value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isJoining,
                    placeholder = { Text(stringResource(R.string.hint_invite_code_placeholder)) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = colors
                )
                // Errors only appear in the invite-code form. The error text itself is never
                // shown: it only gates display, and errorType picks the message.
                if (error != null) {
                    // Separates the error description from the field above it by 8dp.
                    Spacer(Modifier.height(8.dp))
                    // Map the error type to its description; unknown types get the generic one
                    val descriptionRes = when (errorType) {
                        "NETWORK" -> R.string.join_error_network_desc
                        "MEMBER_LIMIT" -> R.string.join_error_full_desc
                        "FORBIDDEN" -> R.string.join_error_forbidden_desc
                        "CONFLICT" -> R.string.join_error_conflict_desc
                        "NOT_FOUND" -> R.string.join_error_not_found_desc
                        "TRANSPORT_RETRY" -> R.string.join_error_transport_desc
                        else -> R.string.join_error_generic_desc
                    }
                    // Examples: errorType "MEMBER_LIMIT" shows join_error_full_desc. A non-null
                    // error with a null or unrecognised errorType falls through to
                    // join_error_generic_desc.
                    Text(
                        text = stringResource(descriptionRes),
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}
