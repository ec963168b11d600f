package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.User

/** The user's contacts; a contact opens its profile, its message button the direct chat. */
@Composable
fun ContactsScreen(
    contacts: List<User>,
    isLoading: Boolean,
    error: String?,
    onRefresh: () -> Unit,
    onContactClick: (String) -> Unit,
    onOpenDm: (String) -> Unit,
    onNewGroup: () -> Unit,
) {
    TODO("issue 7")
}
