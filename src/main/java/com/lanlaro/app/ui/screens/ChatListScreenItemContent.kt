/*
 * Renders one row of a lazy search-result list. The element at index is cast to the type its
 * classId implies, then shown with the matching item composable and followed by an inset divider.
 * Each row's click handler wraps the shared onUserClick callback together with the row's item and
 * a fixed number. The handler is remembered per item, so recomposition reuses it.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.components.ChatListItem
import com.lanlaro.app.ui.components.MessageBubbleClickAction

// Lazy list row for the search results; classId picks the row kind (user, chat, message, chat).
class ChatListScreenItemContent(val items: List<*>, val searchQuery: String, val onUserClick: Function1<*, *>, val classId: Int) {

    /**
     * Takes onUserClick before searchQuery and items as an ArrayList, then passes them on in the
     * primary constructor's order.
     */
    constructor(items: ArrayList<*>, onUserClick: Function1<*, *>, searchQuery: String, classId: Int) : this(items, searchQuery, onUserClick, classId)

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every branch casts items[index] without checking it first. The list must therefore hold
        // only the type for this classId, and index must be in range, or the cast or the lookup
        // throws.
        val function = this.onUserClick
        val list = this.items
        when (this.classId) {
            0 -> {
                val result = list[index] as UserSearchResult
                val sq = this.searchQuery
                // Keyed on the callback and the result, so the handler is rebuilt only when one of
                // them changes and not on every recomposition.
                val onClick = remember(function, result) { SearchScreenUserAction(function, result, 1) }
                UserSearchResultItem(result, sq, onClick)
                // The divider uses the theme outline at 30% alpha and starts 78 dp in. The
                // top, end and bottom padding stay at their defaults.
                val outline = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                HorizontalDivider(Modifier.padding(start = 78.dp), color = outline)
            }
            1 -> {
                val chat = list[index] as Chat
                val onClick = remember(function, chat) { SearchScreenChatAction(2, chat, function) }
                ChatListItem(chat, onClick)
                // Same divider as the user row, so every row kind is separated alike.
                val outline = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                HorizontalDivider(Modifier.padding(start = 78.dp), color = outline)
            }
            2 -> {
                val message = list[index] as Message
                val sq = this.searchQuery
                val onClick = remember(function, message) { MessageBubbleClickAction(function, message, 8) }
                MessageSearchResultItem(message, sq, onClick)
                val outline = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                HorizontalDivider(Modifier.padding(start = 78.dp), color = outline)
            }
            else -> {
                val chat = list[index] as Chat
                // Built like the first chat branch, except that it passes 4 instead of 2 to
                // SearchScreenChatAction.
                val onClick = remember(function, chat) { SearchScreenChatAction(4, chat, function) }
                ChatListItem(chat, onClick)
                val outline = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                HorizontalDivider(Modifier.padding(start = 78.dp), color = outline)
            }
        }
    }
}
