/*
 * Builds the chat list's overflow menu in two passes through the same class. With classId 0 it
 * draws an icon button and a DropdownMenu, and the menu's content creates a new instance with
 * classId 1, the same state and the same callbacks, which draws six entries. The shared
 * showOverflowMenu state drives both passes. The button sets it true and dismissal sets it false.
 * Each entry also sets it false before it calls its callback, so the menu is closed first
 * whichever entry is picked.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// classId 0 renders the top bar actions (overflow button and menu), any other value renders the menu entries.
class ChatListScreenMenuContent(val showOverflowMenu: MutableState<Boolean>, val onNewMessage: () -> Unit, val onGlobalSearch: (String) -> Unit, val onNewGroup: () -> Unit, val onNewChannel: () -> Unit, val onSavedMessages: () -> Unit, val onScheduledMessages: () -> Unit, val classId: Int) {

    /**
     * The receiver is the caller's scope (the top bar's RowScope, the menu's ColumnScope); the
     * content doesn't use it.
     */
    @Composable
    operator fun invoke(receiver: Any?) {
        val state = this.showOverflowMenu
        when (this.classId) {
            0 -> {
                val onNewMessage = this.onNewMessage
                val onGlobalSearch = this.onGlobalSearch
                val onNewGroup = this.onNewGroup
                val onNewChannel = this.onNewChannel
                val onSavedMessages = this.onSavedMessages
                val onScheduledMessages = this.onScheduledMessages
                Box(Modifier, contentAlignment = Alignment.TopStart) {
                    // Remembered on the state object, so the button keeps one handler across
                    // recompositions.
                    val onToggle = remember(state) { { state.value = true } }
                    IconButton(onToggle) { ChatListScreenLambda1(0)() }
                    // Reading the value here makes this scope recompose whenever the button, a
                    // dismissal or an entry changes it, and that is what opens and closes the
                    // menu.
                    val expanded: Boolean = state.value
                    val onDismiss = remember(state) { { state.value = false } }
                    DropdownMenu(expanded, onDismiss) {
                        // Passes the menu's ColumnScope as the unused receiver. Every value goes
                        // through unchanged, so the entries close the same state that the button
                        // opens.
                        ChatListScreenMenuContent(state, onNewMessage, onGlobalSearch, onNewGroup, onNewChannel, onSavedMessages, onScheduledMessages, 1)(this)
                    }
                }
            }
            else -> {
                // Each entry's handler is keyed on the state and its own callback, and it clears
                // the state before it calls that callback.
                val onNewMessageClick = remember(state, onNewMessage) { { state.value = false; onNewMessage() } }
                DropdownMenuItem(text = { ChatListScreenLambda1(26)() }, onClick = onNewMessageClick, leadingIcon = { ChatListScreenLambda1(27)() })
                // Global search opens with an empty query.
                val onGlobalSearchClick = remember(state, onGlobalSearch) { { state.value = false; onGlobalSearch("") } }
                DropdownMenuItem(text = { ChatListScreenLambda4.instance0() }, onClick = onGlobalSearchClick, leadingIcon = { ChatListScreenLambda4.instance15() })
                val onNewGroupClick = remember(state, onNewGroup) { { state.value = false; onNewGroup() } }
                // The text and leading-icon slots are each filled by calling a shared lambda
                // object. Which object goes into which slot sets what the entry shows.
                DropdownMenuItem(text = { ChatListScreenLambda4.instance26() }, onClick = onNewGroupClick, leadingIcon = { ChatScreenLambda1.`INSTANCE$1`() })
                val onNewChannelClick = remember(state, onNewChannel) { { state.value = false; onNewChannel() } }
                DropdownMenuItem(text = { ChatScreenLambda1.`INSTANCE$2`() }, onClick = onNewChannelClick, leadingIcon = { ChatScreenLambda1.`INSTANCE$3`() })
                val onSavedMessagesClick = remember(state, onSavedMessages) { { state.value = false; onSavedMessages() } }
                DropdownMenuItem(text = { ChatListScreenLambda1(16)() }, onClick = onSavedMessagesClick, leadingIcon = { ChatListScreenLambda1(17)() })
                val onScheduledMessagesClick = remember(state, onScheduledMessages) { { state.value = false; onScheduledMessages() } }
                // This is the last of the six entries, which appear in this fixed order and are
                // each built the same way.
                DropdownMenuItem(text = { ChatListScreenLambda1(18)() }, onClick = onScheduledMessagesClick, leadingIcon = { ChatListScreenLambda1(19)() })
            }
        }
    }
}
