package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserStatus

/** The user's own statuses and those of their contacts; a status (by id) can be viewed or, if own, deleted. */
@Composable
fun StatusScreen(
    contactStatuses: List<StatusUser>,
    myStatuses: List<UserStatus>,
    isLoading: Boolean,
    currentUserId: String,
    currentDisplayName: String,
    currentAvatarUrl: String,
    onViewStatus: (String) -> Unit,
    onDeleteStatus: (String) -> Unit,
    onRefresh: () -> Unit,
    onAddStatus: () -> Unit,
    onBack: (() -> Unit)?,
) {
    TODO("issue 4")
}
