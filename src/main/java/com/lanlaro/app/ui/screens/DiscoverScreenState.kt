package com.lanlaro.app.ui.screens

import com.lanlaro.app.data.model.Chat

/** What the discover screen shows: the query and the public chats found for it. */
data class DiscoverScreenState(
    val query: String = "",
    val results: List<Chat> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
)

/** A filter chip: [key] is what a pick reports, [label] what it shows. */
data class TopicChip(val key: String, val label: String)
