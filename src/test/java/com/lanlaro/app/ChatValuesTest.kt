/*
 * Robolectric UI tests, built on the shared chat test base, that drive the app against the stub
 * server and check what the chat screen shows or sends in three cases: a sender's tier, a group
 * whose admins must approve joins, and a DM code that is turned off. Each test seeds stub state
 * first, then reaches the chat through sign-in or the base's team helper. It then waits with until
 * or waitFor for the screen and, where it matters, for the messages or requests the stub recorded.
 */
package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lanlaro.app.crypto.DmAesMode
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What the chat shows from values its screen reads: senders' plans, a pending join request, and DM AES mode turned off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatValuesTest : ChatUiTestBase() {
    // Ada signs in with Bo in the stand-in; [setup] adds what she finds (under the stand-in's lock, before the app asks)
    private fun signIn(setup: () -> Unit) {
        // Seeding runs inside the lock, so the app's first requests after sign-in never see
        // half-filled accounts or chats.
        synchronized(state) {
            for ((id, name) in listOf("u1" to "Ada", "u2" to "Bo")) state.accounts[id] = StubState.Account(id, name.lowercase(), name, state.hash("password1"))
            setup()
        }
        type("Username", "ada")
        type("Password", "password1")
        // More than one node can read "Sign in", so the first match is clicked.
        rule.onAllNodesWithText("Sign in")[0].performClick()
    }
    private fun menu(entry: String) { rule.onNodeWithContentDescription("More").tap(); tapText(entry) }
    private fun send(text: String) { type("Message", text); rule.onNodeWithContentDescription("Send").tap() }
    /**
     * Passes only once the stub holds a message from u1 in that chat whose content satisfies the
     * predicate and a node described as "sent" is on screen, so the server and the UI must both
     * reflect the send.
     */
    private fun sent(chatId: String, text: (String) -> Boolean) =
        until { synchronized(state) { state.messages.any { it.chatId == chatId && it.senderId == "u1" && text(it.content) } } && described("sent") }

    @Test
    fun aPremiumSendersNameInAGroupCarriesTheBadge() {
        // The tier is raised before the team opens, so the first member data the app reads already
        // carries it.
        rule.openTeam { state.accounts.getValue("u2").tier = "premium" }
        until { described("Premium") }
    }

    @Test
    fun openingAGroupWhoseAdminsApproveShowsTheJoinRequestPending() {
        lateinit var hikers: StubState.StubChat
        signIn {
            hikers = StubState.StubChat(state.newId("c"), "group", "Hikers", linkedMapOf("u2" to "owner"), isPublic = true).also { state.chats[it.id] = it }
            state.postMessage(hikers.id, "u2", "trail at eight")
            StubServer.shared.social.approvalRequired += hikers.id
        }
        // Waits for the editable "Search" field itself, so typing does not race the chat list's
        // first render.
        until { rule.onAllNodes(hasSetTextAction() and hasText("Search")).fetchSemanticsNodes().isNotEmpty() }
        type("Search", "hik")
        // A public group found by search is joined as it opens: here that asks its admins
        tapText("Hikers")
        waitFor("trail at eight")
        waitFor("Request pending")
        // u1 must sit in the group's join requests yet be absent from its members: the approval
        // rule turned the join into a request.
        synchronized(state) { org.junit.Assert.assertTrue("u1" in StubServer.shared.social.joinRequests.getValue(hikers.id) && "u1" !in hikers.members) }
    }

    @Test
    fun dmAesModeTurnedOffWithABlankCodeSendsInPlain() {
        lateinit var direct: StubState.StubChat
        signIn { direct = state.directChat("u1", "u2").also { state.postMessage(it.id, "u2", "hello there") } }
        tapText("Bo")
        waitFor("hello there")
        menu("Encryption code")
        type("Shared code", "tulip")
        tapText("Confirm")
        send("secret one")
        // The stored content is checked, not the screen, so this proves the code "tulip" wrapped
        // the first message.
        sent(direct.id) { DmAesMode.isAesEnvelope(it) }
        menu("Encryption code")
        // Nothing is typed this time, so the code is confirmed blank; the next wait lets the
        // dialog close before the plain send.
        tapText("Confirm")
        until { !described("Encryption code") }
        send("plain two")
        // Exact equality shows the second message was stored as typed.
        sent(direct.id) { it == "plain two" }
    }
}
