package com.lanlaro.app.ui.components

import androidx.compose.runtime.Composable
import com.lanlaro.app.viewmodel.SavedSession

/** Bottom sheet listing the signed-in account and the saved ones to switch to, or to add another. */
@Composable
fun AccountSwitcherBottomSheet(
    currentUserId: String,
    currentDisplayName: String,
    currentUsername: String,
    sessions: List<SavedSession>,
    isSwitching: Boolean,
    onSwitchAccount: (String) -> Unit,
    onAddAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    TODO("issue 8")
}
