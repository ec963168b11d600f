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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.Avatar
import com.pandatalk.app.debug.R

/**
 * The user's contacts, found by name as typed in the search; a contact opens its profile, its message button the
 * direct chat. The bar invites by SMS and adds a contact (through the people search).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactsScreen(
    contacts: List<User>,
    isLoading: Boolean,
    error: String?,
    onRefresh: () -> Unit,
    onContactClick: (String) -> Unit,
    onOpenDm: (String) -> Unit,
    onNewGroup: () -> Unit,
    onInvite: () -> Unit = {},
    onAddContact: () -> Unit = {},
) {
    val query = remember { mutableStateOf("") }
    val q = query.value.trim()
    val shown = contacts.filter { q.isEmpty() || it.displayName.contains(q, true) || it.username.contains(q, true) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ChatScreenLambda4.instance9() },
                actions = {
                    IconButton(onClick = onInvite) { ChatScreenLambda4.instance10() }
                    IconButton(onClick = onAddContact) { ChatScreenLambda4.instance11() }
                    IconButton(onClick = onNewGroup) { Icon(Icons.Default.Group, stringResource(R.string.menu_new_group)) }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        PullToRefreshBox(isRefreshing = isLoading && contacts.isNotEmpty(), onRefresh = onRefresh, modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(Modifier.fillMaxSize()) {
                error?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
                if (isLoading && contacts.isEmpty()) item { LoadingMoreRow() }
                item {
                    OutlinedTextField(
                        query.value, { query.value = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), singleLine = true,
                        placeholder = { ChatScreenLambda4.instance12() }, leadingIcon = { ChatScreenLambda4.instance13() },
                    )
                }
                items(shown, key = { it.id }) { user ->
                    val name = user.displayName.ifBlank { user.username }
                    Row(
                        Modifier.fillMaxWidth().clickable { onContactClick(user.id) }.padding(start = 16.dp, top = 10.dp, bottom = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Avatar(name, size = 44.dp, userId = user.id, avatarUrl = user.avatarUrl)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(name, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                            Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                        }
                        IconButton(onClick = { onOpenDm(user.id) }) {
                            Icon(Icons.AutoMirrored.Filled.Chat, stringResource(R.string.menu_new_message))
                        }
                    }
                }
            }
        }
    }
}
