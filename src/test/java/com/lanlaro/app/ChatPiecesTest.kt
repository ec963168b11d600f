/*
 * Covers two message context-menu actions in an opened group chat. Open link must start an
 * activity whose data is the message's address with https added. Forward must send one message to
 * every chat marked in the picker by long press.
 */
package com.lanlaro.app

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatPiecesTest : ChatUiTestBase() {

    @Test
    fun openLinkInTheMessageMenuOpensTheLinkWithHttps() {
        // The text has no scheme, so the test checks that Open link adds https.
        rule.openTeam { team -> state.postMessage(team.id, "u2", "look at www.example.org/page") }
        rule.onAllNodesWithText("look at www.example.org/page").onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Open link")
        val shadow = shadowOf(rule.activity)
        // Robolectric's shadow records started activities; the test waits for one and compares its
        // data.
        until { shadow.peekNextStartedActivity() != null }
        assertEquals(Uri.parse("https://www.example.org/page"), shadow.nextStartedActivity.data)
    }

    @Test
    fun forwardingToSeveralMarkedChatsSendsTheMessageToEach() {
        val ids = listOf("c-one" to "One", "c-two" to "Two")
        // Two groups u1 belongs to are added before opening, so they appear as forward targets.
        rule.openTeam { ids.forEach { (id, name) -> state.chats[id] = StubState.StubChat(id, "group", name, linkedMapOf("u1" to "member")) } }
        rule.onAllNodesWithText("welcome aboard").onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Forward")
        waitFor("Two")
        // Long-pressing each chat in the picker marks it, allowing more than one target.
        ids.forEach { (_, name) -> rule.onAllNodesWithText(name).onLast().performSemanticsAction(SemanticsActions.OnLongClick) }
        // Filtering to clickable nodes skips plain Forward texts, and the last of them is tapped.
        rule.onAllNodes(hasText("Forward") and hasClickAction()).onLast().tap()
        // Each marked chat must hold a copy with the same content.
        until { synchronized(state) { ids.all { (id, _) -> state.messages.any { it.chatId == id && it.content == "welcome aboard" } } } }
    }
}
