package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.ScheduledMessage

/** Messages waiting to be sent: delete, send now, or change text and time (id, content, time). */
@Composable
fun ScheduledMessagesScreen(
    messages: List<ScheduledMessage>,
    isLoading: Boolean,
    error: String?,
    hasMore: Boolean,
    onBack: () -> Unit,
    onDelete: (String) -> Unit,
    onSendNow: (String) -> Unit,
    onUpdate: (String, String, String) -> Unit,
    onLoadMore: () -> Unit,
) {
    TODO("issue 8")
}
