/*
 * Drives the chat screen through topic flows and checks the per-topic counts on the Topics list.
 * Both tests open the Team group with Ada as its owner, and openTeam's setup block registers a
 * Trips topic in the stub server's group endpoints before sign-in, so the app loads it from the
 * server. Ada then goes through More, Topics and Trips, sends something there, and waits until the
 * server state records it under the topic's id. Only then does she reopen the Topics list and read
 * the count.
 */
package com.lanlaro.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import com.lanlaro.stub.GroupEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.VoiceStickerEndpoints
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric runs the tests on the JVM, and the qualifier fixes the screen at 411 by 891 dp for
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TopicCountsTest : ChatUiTestBase() {
    @Test
    fun aTopicCountsItsMessagesAndTheOthersUnreadOnes() {
        // This is lateinit because the topic is built only inside openTeam's setup block, which
        // runs under the state lock before Ada signs in.
        lateinit var trips: GroupEndpoints.Topic
        val team = rule.openTeam("owner") { team ->
            trips = GroupEndpoints.Topic(state.newId("t"), team.id, "Trips", "#22c55e").also { StubServer.shared.groups.topics += it }
        }
        rule.onNode(hasContentDescription("More")).tap()
        tapText("Topics")
        tapText("Trips")
        type("Message", "see you there")
        rule.onNodeWithContentDescription("Send").tap()
        // Waits for both the server record (matching content and the Trips topic id) and the
        // "sent" description on screen, so the count is not read before the send has finished.
        until { synchronized(state) { state.messages.any { it.content == "see you there" && it.topicId == trips.id } } && described("sent") }
        rule.onNode(hasContentDescription("More")).tap()
        tapText("Topics")
        waitFor("Messages: 1")
        // Bo writes in the topic while Ada is on the list; pinning it brings the topic back from the server
        synchronized(state) { state.postMessage(team.id, "u2", "bring boots").topicId = trips.id }
        // Requiring an OnLongClick action leaves out other nodes that show the text Trips but
        // cannot be long-pressed.
        val managed = hasText("Trips") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        rule.onAllNodes(managed)[0].performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Pin topic")
        // Bo's message raises the count to 2. The "1" is matched exactly, not as a substring, so
        // "Messages: 2" alone cannot satisfy it.
        until { shown("Messages: 2") && rule.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aGifSentInATopicCountsThere() {
        lateinit var trips: GroupEndpoints.Topic
        rule.openTeam("owner") { team ->
            trips = GroupEndpoints.Topic(state.newId("t"), team.id, "Trips", "#22c55e").also { StubServer.shared.groups.topics += it }
            // Registers a GIF tagged "cat" on the stub server, so the GIF search below has a
            // result.
            StubServer.shared.voice.gifs += VoiceStickerEndpoints.Gif("g1", "cat", ByteArray(8))
        }
        rule.onNode(hasContentDescription("More")).tap()
        tapText("Topics")
        tapText("Trips")
        until { described("Emoji") }
        rule.onAllNodesWithContentDescription("Emoji").onLast().tap()
        type("Search GIFs", "cat")
        until { described("GIF") }
        rule.onAllNodesWithContentDescription("GIF").onLast().tap()
        // A sent GIF is stored as a message of type "sticker" under the topic's id. The "Sticker"
        // description shows it drawn in the chat.
        until { synchronized(state) { state.messages.any { it.type == "sticker" && it.topicId == trips.id } } && described("Sticker") }
        rule.onNode(hasContentDescription("More")).tap()
        tapText("Topics")
        // The GIF counts toward the topic just as a text message does.
        waitFor("Messages: 1")
    }
}
