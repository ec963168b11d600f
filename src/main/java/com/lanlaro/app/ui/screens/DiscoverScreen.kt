package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.viewmodel.JoinByLinkDelegate
import com.lanlaro.app.ui.components.ReplyQuoteLambda
import com.pandatalk.app.debug.R

/** Public channels and groups to search, open and join; an invite code opens Join by link. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscoverScreen(
    state: DiscoverScreenState,
    onSearchQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onLoadMore: () -> Unit,
    onJoin: (String) -> Unit,
    onBack: () -> Unit,
    onChannelClick: (String) -> Unit,
    onJoinByLink: (String) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.discover_explore), fontWeight = FontWeight.SemiBold) },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsSearchScreenLambda1(0)() } },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                OutlinedTextField(
                    state.query, onSearchQueryChange, Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    placeholder = { DevicesScreenLambda9.INSTANCE2() }, singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    // An invite link goes to Join by link; anything else is searched
                    keyboardActions = KeyboardActions(onSearch = {
                        if (state.query.contains("/join/")) onJoinByLink(JoinByLinkDelegate.inviteCode(state.query)) else ReplyQuoteLambda(onSearch, 15, state)()
                    }),
                )
            }
            state.error?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
            when {
                state.isLoading -> item { LoadingMoreRow() }
                state.results.isEmpty() -> item { ChatScreenLambda33.INSTANCE26(this) }
                // Without a query the most followed are featured
                state.query.isBlank() -> item { ChatScreenLambda33.INSTANCE25(this) }
                else -> item { ChatScreenLambda33.INSTANCE28(this) }
            }
            if (!state.isLoading) items(state.results, key = { it.id }) { chat ->
                Row(
                    Modifier.fillMaxWidth().clickable { onChannelClick(chat.id) }.padding(start = 16.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(chat.name.orEmpty(), size = 44.dp, userId = chat.id, avatarUrl = chat.avatarUrl)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(chat.name.orEmpty(), fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        Text("@${chat.username.orEmpty()} · ${chat.subscriberCount}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                    when {
                        chat.myRole != null && chat.type == "channel" -> NewChatScreenLambda4(2).invoke(this)
                        chat.myRole != null -> Unit
                        chat.type == "channel" -> TextButton(onClick = { onJoin(chat.id) }) { NewChatScreenLambda4(3).invoke(this) }
                        else -> TextButton(onClick = { onJoin(chat.id) }) { Text(stringResource(R.string.action_join)) }
                    }
                }
            }
            // The next page loads once the end of the list comes into view
            if (state.hasMore && !state.isLoading) item {
                LaunchedEffect(state.results.size) { onLoadMore() }
                LoadingMoreRow()
            }
        }
    }
}
