package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.viewmodel.AdvancedSearchState
import com.pandatalk.app.debug.R
import java.time.LocalDate

/** Search across all chats, with chat and date filters; a result opens its message in its chat. */
@OptIn(ExperimentalMaterial3Api::class)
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
    onOpenDiscover: () -> Unit = {},
    // chat id -> name, for the chat filter chips
    chatNames: Map<String, String> = emptyMap(),
) {
    Scaffold(topBar = {
        TopAppBar(
            title = {
                TextField(
                    value = state.query, onValueChange = onQueryChanged, singleLine = true,
                    placeholder = { ComposableSingletonsSearchScreenLambda1(2)() },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch(state.query) }),
                    trailingIcon = if (state.query.isNotEmpty()) {
                        { IconButton(onClick = onClearSearch) { ComposableSingletonsSearchScreenLambda1(4)() } }
                    } else null
                )
            },
            navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsSearchScreenLambda1(0)() } },
            actions = {
                IconButton(onClick = { onSearch(state.query) }) { ComposableSingletonsSearchScreenLambda1(3)() }
                // Explore: public groups and channels to discover
                IconButton(onClick = onOpenDiscover) { ComposableSingletonsSearchScreenLambda1(5)() }
            }
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The chats the results come from; one narrows the search to it
            val chats = state.results.map { it.chatId }.distinct()
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val today = LocalDate.now().toString()
                FilterChip(state.dateFilter == today, { onDateFilterChanged(if (state.dateFilter == today) null else today) }, { Text("Today") })
                (if (state.chatFilter != null) listOf(state.chatFilter) else chats).forEach { chatId ->
                    val name = chatNames[chatId] ?: chatId
                    FilterChip(state.chatFilter == chatId, { onChatFilterChanged(if (state.chatFilter == chatId) null else chatId) }, { Text(name) },
                        trailingIcon = if (state.chatFilter == chatId) ({ ComposableSingletonsSearchScreenLambda1(6)() }) else null)
                }
                if (state.chatFilter != null || state.dateFilter != null) TextButton(onClick = onClearFilters) { Text(stringResource(R.string.action_clear_search)) }
            }
            when {
                state.isSearching -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                state.error != null -> Text(state.error, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                state.results.isEmpty() && state.query.isNotBlank() -> Text(stringResource(R.string.search_no_results), Modifier.padding(16.dp))
            }
            LazyColumn {
                items(state.results, key = { it.id }) { m ->
                    Column(Modifier.fillMaxWidth().clickable { onMessageClick(m.id, m.chatId) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // The sender's name narrows the search to the result's chat
                        Text(m.senderName, fontSize = 13.sp, color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.clickable { onScopeChanged(m.chatId, m.id) })
                        Text(m.content, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
