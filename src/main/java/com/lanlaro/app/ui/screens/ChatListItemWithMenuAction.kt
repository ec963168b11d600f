/*
 * Holds the pieces behind a chat's long-press menu: a reusable click action, and long-lived
 * composable labels and icons. ChatListItemWithMenuAction implements () -> Unit, so it can be
 * passed directly as an onClick. Each call first hides the menu or dialog it controls and then
 * runs its action on the bound chat. The singleton object keeps each text and icon as one lambda,
 * so the menus in ChatListScreen and its channel sheet reuse the same instances.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanlaro.app.data.model.Chat

/**
 * Click action of a chat's context-menu item (ids 0-5) or dialog confirm button (6, 7): closes the
 * menu or dialog held in [state], then runs [action] on [chat].
 */
class ChatListItemWithMenuAction(
    val state: MutableState<Boolean>,
    val chat: Chat,
    val action: (Chat) -> Unit,
    val id: Int
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the action runs, so the menu or dialog is already marked
        // closed when any effect of the action follows.
        state.value = false
        action(chat)
    }
}

/** Texts and icons of the chat context menu and its dialog buttons, from the chat list's bags. */
internal object ComposableSingletonsChatListScreenKt {
    /**
     * Each property is created once with the object, so every recomposition hands the same lambda
     * instance to the menu item that uses it.
     */
    val unpinText: @Composable () -> Unit = { ChatListScreenLambda4.instance4() }
    val unpinIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance5() }
    val pinText: @Composable () -> Unit = { ChatListScreenLambda4.instance6() }
    val pinIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance7() }
    val unmuteText: @Composable () -> Unit = { ChatListScreenLambda4.instance8() }
    val unmuteIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance9() }
    val muteText: @Composable () -> Unit = { ChatListScreenLambda4.instance10() }
    val muteIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance11() }
    val unarchiveText: @Composable () -> Unit = { ChatListScreenLambda4.instance12() }
    val unarchiveIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance13() }
    val archiveText: @Composable () -> Unit = { ChatListScreenLambda4.instance14() }
    val archiveIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance16() }
    val markAsReadText: @Composable () -> Unit = { ChatListScreenLambda4.instance17() }
    val markAsReadIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance18() }
    val leaveIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance19() }
    val deleteText: @Composable () -> Unit = { ChatListScreenLambda4.instance20() }
    val deleteIcon: @Composable () -> Unit = { ChatListScreenLambda4.instance21() }
    /**
     * These two take a RowScope receiver, so they can serve as button content.
     */
    val deleteConfirmText: @Composable RowScope.() -> Unit = { ChatListScreenLambda20(25)(this) }
    val leaveConfirmText: @Composable RowScope.() -> Unit = { ChatListScreenLambda20(27)(this) }
}
