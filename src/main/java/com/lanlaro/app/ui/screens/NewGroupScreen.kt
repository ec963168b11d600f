package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.ContactInfo

/** Creates a group: name, description, avatar and members (name, description, member ids, isChannel). */
@Composable
fun NewGroupScreen(
    contacts: List<ContactInfo>,
    isLoading: Boolean,
    isCreating: Boolean,
    error: String?,
    searchResults: List<ContactInfo>,
    isSearching: Boolean,
    onSearchContacts: (String) -> Unit,
    onAvatarSelected: (Uri) -> Unit,
    onCreate: (String, String, List<String>, Boolean) -> Unit,
    onBack: () -> Unit,
) {
    TODO("issue 7")
}
