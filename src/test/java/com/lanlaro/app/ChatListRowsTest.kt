/*
 * Checks what a direct chat's row shows in the chat list: one's own last message with its read
 * mark, a typing hint, and the hand-off to full search. signInWithBo adds Ada and Bo, posts Ada's
 * "see you" in their direct chat, signs Ada in and waits for the row. It returns the chat so a
 * test can change it on the server.
 */
package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatListRowsTest : ChatUiTestBase() {
    /**
     * Set by signInWithBo; tests use Bo's id to act as him on the server.
     */
    private lateinit var bo: StubState.Account

    // Ada signs in; her last message to Bo, "see you", shows in their row
    private fun signInWithBo(): StubState.StubChat {
        val ada = addAccount("ada")
        bo = addAccount("bo")
        val direct = synchronized(state) { state.directChat(ada.id, bo.id).also { state.postMessage(it.id, ada.id, "see you") } }
        type("Username", "ada")
        type("Password", "password1")
        rule.onAllNodesWithText("Sign in")[0].tap()
        waitFor("You: see you")
        return direct
    }

    @Test
    fun ownLastMessageShowsReadOnceTheOtherHasReadIt() {
        val direct = signInWithBo()
        until { described("sent") }
        // Raising Bo's last read seq to the last message marks Ada's message as read.
        synchronized(state) { state.flagsOf(direct.id, bo.id).lastReadSeq = state.messages.last().seq }
        until { described("read") }
    }

    @Test
    fun someoneTypingShowsInTheirRow() {
        val direct = signInWithBo()
        // Opens a session for Bo, then posts typing as him over HTTP, the way another client
        // would.
        val token = synchronized(state) { state.openSession(bo.id).first }
        OkHttpClient().newCall(
            Request.Builder().url(StubServer.sharedUrl + "chats/${direct.id}/typing").header("Authorization", "Bearer $token")
                .post("""{"typing":true}""".toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()
        waitFor("Bo…")
    }

    @Test
    fun theMessagesHeaderSearchesTheQueryInTheFullSearch() {
        signInWithBo()
        rule.onNode(hasSetTextAction() and hasText("Search")).performTextInput("see")
        val hit = { rule.onAllNodesWithText("see you").fetchSemanticsNodes().isNotEmpty() }
        until(hit)
        // The last "Messages" is the results' header (the first is their tab)
        tapText("Messages")
        // The full search is up once Explore shows and no Messages header is left.
        until { described("Explore") && rule.onAllNodesWithText("Messages").fetchSemanticsNodes().isEmpty() }
        until(hit)
    }
}
