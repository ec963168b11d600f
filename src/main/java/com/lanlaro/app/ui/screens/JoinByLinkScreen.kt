package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat

/**
 * Joins the chat an invite [code] leads to; [preview] is that chat when already known. The code is previewed
 * first ([onPreview]): a chat whose admins approve members ([needsApproval]) gets a join request with a message
 * ([onSendRequest] with the chat id), which then shows as sent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinByLinkScreen(
    code: String,
    isJoining: Boolean,
    preview: Chat?,
    error: String?,
    errorType: String?,
    onJoin: (String) -> Unit,
    onBack: () -> Unit,
    pendingChatId: String? = null,
    pendingChatName: String? = null,
    needsApproval: Boolean = false,
    requestSent: Boolean = false,
    onPreview: (String) -> Unit = {},
    onSendRequest: (String, String) -> Unit = { _, _ -> },
) {
    val inviteCode = remember { mutableStateOf(code) }
    val joinMessage = remember { mutableStateOf("") }
    LaunchedEffect(code) { if (code.isNotBlank()) onPreview(code) }
    val isPending = needsApproval && !requestSent && pendingChatId != null
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsHelpScreenKtLambda1(24)() },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsHelpScreenKtLambda1(25)() } },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        // The dialog's parts, laid out inline: title, body, then its buttons
        Column(Modifier.fillMaxSize().padding(padding).padding(24.dp)) {
            (preview?.name ?: pendingChatName)?.takeIf { !requestSent && !isPending }?.let {
                Text(it, Modifier.padding(bottom = 12.dp), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            JoinByLinkDialog5(requestSent, isPending)()
            Column(Modifier.padding(vertical = 16.dp)) {
                JoinByLinkDialog6(requestSent, pendingChatName, isPending, isJoining, joinMessage, inviteCode, error, errorType)()
            }
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                if (!requestSent && !isJoining) TextButton(onClick = onBack) { ComposableSingletonsLockScreenKtLambda1(22).invoke(this) }
                JoinByLinkDialog3(isJoining, requestSent, onBack, isPending, onSendRequest, pendingChatId.orEmpty(), joinMessage, inviteCode, onJoin)()
            }
        }
    }
}
