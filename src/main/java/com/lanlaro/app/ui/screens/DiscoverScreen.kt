package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable

/** Public channels and groups to search, open and join; an invite code opens Join by link. */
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
    TODO("issue 7")
}
