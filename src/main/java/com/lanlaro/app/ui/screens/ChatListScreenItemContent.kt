package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import coil.size.Dimension

import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.UserSearchResult
import com.lanlaro.app.ui.components.ChatListItemKt
import com.lanlaro.app.ui.components.MessageBubbleClickAction

import kotlin.ResultKt
import kotlin.jvm.internal.Lambda

// Lazy list row for the search results; classId picks the row kind (user, chat, message, chat).
class ChatListScreenItemContent(val items: List<*>, val searchQuery: String, val onUserClick: Function1<*, *>, val classId: Int) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Secondary constructor for ArrayList callers. It only reorders the arguments so that
     * searchQuery comes before onUserClick.
     */
    constructor(items: ArrayList<*>, onUserClick: Function1<*, *>, searchQuery: String, classId: Int) : this(items, searchQuery, onUserClick, classId)

    /**
     * Renders the row at index. items[index] must have the type that classId implies, or the cast
     * throws ClassCastException. An index outside items also throws.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val empty = ScopeInvalidated.Empty
        val function = this.onUserClick
        val list = this.items
        val impl = composer as ComposerImpl
        when (this.classId) {
            0 -> {
                var dirty = changed
                // If the caller gives no flag for scope, scope is compared: 4 means changed, 2
                // means the same. Index goes into the next bits as 32 or 16.
                if ((changed and 6) == 0) {
                    dirty = changed or (if (impl.changed(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (impl.changed(index)) 32 else 16)
                }
                // The row is skipped only when scope and index are both unchanged and the composer
                // allows skipping. For example, 2 | 16 plus the caller's 128 gives 146. Any other
                // combination recomposes the row.
                if ((dirty and 0x93) == 146) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val result = list[index] as UserSearchResult
                // dirty and 0xe is at most 14, so the later shr 3 and 0xe always yields 0.
                val dirtyScope = dirty and 0xe
                val sq = this.searchQuery
                // The click handler is remembered. It is rebuilt only when the callback instance
                // or the result changes, or when nothing is stored yet (empty).
                impl.startReplaceableGroup(2006228166)
                val invalid = impl.changedInstance(function) or impl.changed(result)
                var onClick = impl.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = SearchScreenUserAction(function, result, 1)
                    impl.updateRememberedValue(onClick)
                }
                impl.end(false)
                ResultKt.`_access$UserSearchResultItem`(result, sq, onClick as Function0<Unit>, impl, dirtyScope shr 3 and 0xe, 0)
                // The divider uses the theme outline at 30% alpha and starts 78 dp in. The default
                // mask 14 leaves top, end and bottom padding at their defaults.
                val outline = Color.`copy_wmQWz5c$default`((impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline, 0.3f)
                Dimension.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 78f, 0.0f, 0.0f, 0.0f, 14), 0.0f, outline, impl, 6, 2)
            }
            1 -> {
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or (if (impl.changed(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (impl.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val chat = list[index] as Chat
                val dirtyScope = dirty and 0xe
                // Same remember rule as the user row, keyed on the callback and the chat.
                impl.startReplaceableGroup(2006231740)
                val invalid = impl.changedInstance(function) or impl.changed(chat)
                var onClick = impl.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = SearchScreenChatAction(2, chat, function)
                    impl.updateRememberedValue(onClick)
                }
                impl.end(false)
                // 0x36000 is OR'd onto the flags passed to ChatListItem. 452 marks which optional
                // arguments keep their defaults.
                ChatListItemKt.ChatListItem(chat, onClick as Function0<Unit>, null, this.searchQuery, null, false, false, null, null, impl, dirtyScope shr 3 and 0xe or 0x36000, 452)
                val outline = Color.`copy_wmQWz5c$default`((impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline, 0.3f)
                Dimension.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 78f, 0.0f, 0.0f, 0.0f, 14), 0.0f, outline, impl, 6, 2)
            }
            2 -> {
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or (if (impl.changed(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (impl.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val message = list[index] as Message
                val dirtyScope = dirty and 0xe
                val sq = this.searchQuery
                impl.startReplaceableGroup(2006233148)
                val invalid = impl.changedInstance(function) or impl.changed(message)
                var onClick = impl.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = MessageBubbleClickAction(function, message, 8)
                    impl.updateRememberedValue(onClick)
                }
                impl.end(false)
                ResultKt.`_access$MessageSearchResultItem`(message, sq, onClick as Function0<Unit>, impl, dirtyScope shr 3 and 0xe, 0)
                val outline = Color.`copy_wmQWz5c$default`((impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline, 0.3f)
                Dimension.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 78f, 0.0f, 0.0f, 0.0f, 14), 0.0f, outline, impl, 6, 2)
            }
            else -> {
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or (if (impl.changed(scope)) 4 else 2)
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (impl.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // Renders like case 1. Only the tag passed to SearchScreenChatAction differs (4
                // instead of 2).
                val chat = list[index] as Chat
                val dirtyScope = dirty and 0xe
                impl.startReplaceableGroup(2006230510)
                val invalid = impl.changedInstance(function) or impl.changed(chat)
                var onClick = impl.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = SearchScreenChatAction(4, chat, function)
                    impl.updateRememberedValue(onClick)
                }
                impl.end(false)
                ChatListItemKt.ChatListItem(chat, onClick as Function0<Unit>, null, this.searchQuery, null, false, false, null, null, impl, dirtyScope shr 3 and 0xe or 0x36000, 452)
                val outline = Color.`copy_wmQWz5c$default`((impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outline, 0.3f)
                Dimension.HorizontalDivider_9IZ8Weo(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 78f, 0.0f, 0.0f, 0.0f, 14), 0.0f, outline, impl, 6, 2)
            }
        }
    }
}
