package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.viewmodel.AdvancedSearchState

/** Search across all chats, with chat and date filters; a result opens its message in its chat. */
@Composable
fun SearchScreen(
    state: AdvancedSearchState,
    onQueryChanged: (String) -> Unit,
    onSearch: (String) -> Unit,
    onBack: () -> Unit,
    onClearSearch: () -> Unit,
    onScopeChanged: (String, String) -> Unit,
    onChatFilterChanged: (String?) -> Unit,
    onDateFilterChanged: (String?) -> Unit,
    onClearFilters: () -> Unit,
    onMessageClick: (String, String) -> Unit,
) {
    TODO("issue 7")
}
