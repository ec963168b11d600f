package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.Chat

/** Joins the chat an invite [code] leads to; [preview] is that chat when already known. */
@Composable
fun JoinByLinkScreen(
    code: String,
    isJoining: Boolean,
    preview: Chat?,
    error: String?,
    errorType: String?,
    onJoin: (String) -> Unit,
    onBack: () -> Unit,
) {
    TODO("issue 7")
}
