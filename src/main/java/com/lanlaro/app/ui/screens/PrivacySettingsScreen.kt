package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable

/** Privacy settings; [syncEvent] names the settings the server changed, [onUpdatePrivacy] sends one change. */
@Composable
fun PrivacySettingsScreen(
    blockedCount: Int,
    onNavigateToBlockedUsers: () -> Unit,
    syncEvent: Set<String>,
    onUpdatePrivacy: (String, Any) -> Unit,
) {
    TODO("issue 8")
}
