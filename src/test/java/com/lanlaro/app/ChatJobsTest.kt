/*
 * Exercises chat-screen actions through MainActivity on the shared stub server, using helpers
 * inherited from ChatUiTestBase such as openTeam, type, tapText, until and waitFor. Each test
 * seeds the server state under its lock, drives the UI by text, content description or semantics
 * action, and then checks stored messages, files, reports or scheduled items. The checks go
 * through onServer, which polls a predicate on that state under the same lock. serverHeld holds
 * the lock from another thread, so a test can act while the server can't answer.
 */
package com.lanlaro.app

import android.content.ClipboardManager
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.lanlaro.stub.FileEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// The chat screen's jobs, each through MainActivity on the stand-in
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatJobsTest : ChatUiTestBase() {
    /**
     * A getter, so every use reads the file store of the current shared server.
     */
    private val files get() = StubServer.shared.files
    // A 1x1 PNG
    private val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==", 0)

    /**
     * check runs with StubState as its receiver, re-evaluated under the lock on each poll until it
     * returns true.
     */
    private fun onServer(check: StubState.() -> Boolean) = until { synchronized(state) { state.check() } }
    /**
     * Types into the Message field and taps Send.
     */
    private fun send(text: String) { type("Message", text); rule.onNodeWithContentDescription("Send").tap() }
    /**
     * Waits for a node with the description to exist, then taps the last such node.
     */
    private fun tapDescribed(text: String) { until { described(text) }; rule.onAllNodesWithContentDescription(text).onLast().tap() }

    /** Runs [block] while the stand-in answers nothing: a helper thread holds its lock (the test's own waits don't). */
    private fun serverHeld(block: () -> Unit) {
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The helper thread counts held down once it owns the lock and keeps the lock until
        // release is counted down.
        thread { synchronized(state) { held.countDown(); release.await() } }
        held.await()
        // finally releases the lock even if block fails, so later tests and the server don't stay
        // stuck.
        try { block() } finally { release.countDown() }
    }

    @Test
    fun theEditBarsTickSavesTheEditAndLeavesEditMode() {
        // openTeam's block posts "first try" as u1, the signed-in user, so Edit is offered on it.
        val team = rule.openTeam { state.postMessage(it.id, "u1", "first try") }
        rule.onAllNodesWithText("first try").onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Edit")
        // Replaces the text in the field that holds "first try", which is the edit box.
        rule.onNode(hasSetTextAction() and hasText("first try")).performTextReplacement("second try")
        tapDescribed("Save")
        onServer { messages.any { it.content == "second try" } }
        // Edit mode is over when the Edit message bar goes away, and the edited message now offers
        // Edit history.
        until { !shown("Edit message") && shown("Edit history") }
        send("next one")
        onServer { messages.any { it.chatId == team.id && it.content == "next one" } }
        // The edit changed the message in place, so the team has three messages: the welcome, the
        // edited one and the new one.
        assertEquals(listOf("welcome aboard", "second try", "next one"), synchronized(state) { state.messages.map { it.content } })
    }

    @Test
    fun aTappedAlbumPhotoOpensItselfAndThePagesGoThroughTheAlbum() {
        rule.openTeam(ready = "welcome aboard") { team ->
            val ids = (1..3).map { n -> state.newId("f").also { files.files[it] = FileEndpoints.StoredFile("p$n.png", "image/png", png) } }
            files.attached[state.postMessage(team.id, "u2", "", "image").id] = ids
        }
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // Copies the shown photo's link and returns its last path segment, which the asserts
        // compare with file ids.
        val link = { tapText("Copy link"); clipboard.primaryClip!!.getItemAt(0).text.toString().substringAfterLast('/') }
        val ids = synchronized(state) { files.files.keys.toList() }
        tapDescribed("p2.png")
        // Tapping p2 must open the viewer on p2, the id at index 1.
        assertEquals(ids[1], link())
        // Scrolls the scrollable node inside the dialog to index 2; the copied link must then name
        // p3.
        rule.onAllNodes(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).onFirst().performScrollToIndex(2)
        assertEquals(ids[2], link())
    }

    @Test
    fun aDirectChatsInfoIsTheOtherUsersProfileAndItsSharedMediaAreTheChats() {
        synchronized(state) {
            // Ada is u1 and Bo is u2, both with password1.
            for ((id, name) in listOf("u1" to "Ada", "u2" to "Bo")) state.accounts[id] = StubState.Account(id, name.lowercase(), name, state.hash("password1"))
            val direct = state.directChat("u1", "u2")
            // The image message is what makes Shared media count one item.
            state.postMessage(direct.id, "u2", "beach.jpg", "image")
            state.postMessage(direct.id, "u2", "hi ada")
        }
        type("Username", "ada"); type("Password", "password1")
        rule.onAllNodesWithText("Sign in")[0].performClick()
        tapText("hi ada")
        // The chat is open once its Message field shows.
        until { rule.onAllNodes(hasSetTextAction() and hasText("Message")).fetchSemanticsNodes().isNotEmpty() }
        // Tapping Bo opens his profile, which shows the direct chat's single shared item.
        rule.onAllNodesWithText("Bo")[0].tap()
        waitFor("Shared media · 1")
        // A direct chat's info offers no Leave.
        assertFalse(shown("Leave"))
        rule.onAllNodesWithContentDescription("Back").onLast().tap()
        rule.onNodeWithContentDescription("More").tap()
        tapText("Shared media")
        // The Shared media entry from the More menu shows the same count of one.
        waitFor(" · 1")
    }

    @Test
    fun aMessageCancelledWhileSendingNeverReachesTheChat() {
        val team = rule.openTeam()
        // While the lock is held, the send can't finish, so the message stays in its sending
        // state.
        serverHeld {
            send("oops")
            // Tapping the sending mark cancels the message, which then leaves the screen.
            tapDescribed("sending")
            until { !shown("oops") }
        }
        send("after")
        // After the release, "after" arrives and the cancelled "oops" never does.
        onServer { messages.any { it.content == "after" } && messages.none { it.content == "oops" } }
        waitFor("after")
        assertFalse(shown("oops"))
        // The only message from u1 in the team is "after".
        assertEquals(1, synchronized(state) { state.messages.count { it.chatId == team.id && it.senderId == "u1" } })
    }

    @Test
    fun aFailedAlbumWithoutCaptionIsRetriedWithItsPhotos() {
        // Maps png to image/png so the picked files are seen as images.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val team = rule.openTeam(ready = "welcome aboard")
        // Two content URIs whose streams the resolver shadow serves from the PNG bytes.
        val photos = (1..2).map { n -> Uri.parse("content://media.test/a$n.png").also { shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(it) { png.inputStream() } } }
        rule.onNodeWithContentDescription("File").tap()
        tapText("Photo")
        val shadow = shadowOf(rule.activity)
        until { shadow.peekNextStartedActivityForResult() != null }
        val clip = android.content.ClipData.newRawUri(null, photos[0]).apply { addItem(android.content.ClipData.Item(photos[1])) }
        // Returns both photos in one ClipData, the way a multi-select picker does.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent().apply { clipData = clip })
        waitFor("Add a caption…")
        // Ada is out of the group for a moment: the server refuses the album
        synchronized(state) { team.members.remove("u1") }
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        // It failed: its row offers Retry, which sends the album again
        val failedRow = hasAnyDescendant(hasContentDescription("failed")) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        until { rule.onAllNodes(failedRow).fetchSemanticsNodes().isNotEmpty() }
        // Ada is a member again before Retry, so the retry can succeed.
        synchronized(state) { team.members["u1"] = "member" }
        rule.onAllNodes(failedRow).onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Retry")
        onServer { messages.any { it.chatId == team.id && it.senderId == "u1" } }
        val sent = synchronized(state) { state.messages.last { it.chatId == team.id } }
        // The retried message carries both photos.
        assertEquals(2, synchronized(state) { files.attached[sent.id]?.size })
    }

    @Test
    fun oneSendersRunIsOneGroupAndSomeoneElsesMessageIsReportedOnce() {
        // u2's "one" and "two" follow the welcome message, giving Bo a run of three.
        rule.openTeam(ready = "two") { state.postMessage(it.id, "u2", "one"); state.postMessage(it.id, "u2", "two") }
        // Bo's name heads his run of three messages once
        assertEquals(1, rule.onAllNodesWithText("Bo").fetchSemanticsNodes().size)
        // Reports "two", someone else's message, as spam.
        rule.onAllNodesWithText("two").onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Report")
        tapText("Spam")
        val two = synchronized(state) { state.messages.single { it.content == "two" } }
        // Each report is a triple of reporter, message id and reason, and one must match.
        onServer { StubServer.shared.people.reports.any { it.first == "u1" && it.second == two.id && it.third == "spam" } }
        waitFor("Report sent")
    }

    @Test
    fun aForwardedFileArrivesWithItsFile() {
        rule.openTeam(ready = "welcome aboard") { team ->
            StubState.StubChat("c-other", "group", "Other", linkedMapOf("u1" to "member")).also { state.chats[it.id] = it }
            val id = state.newId("f").also { files.files[it] = FileEndpoints.StoredFile("notes.pdf", "application/pdf", "%PDF-1.4".toByteArray()) }
            files.attached[state.postMessage(team.id, "u2", "", "file").id] = listOf(id)
        }
        // The bubble is the long-clickable node holding the file name.
        val bubble = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and hasAnyDescendant(hasText("notes.pdf", substring = true))
        until { rule.onAllNodes(bubble).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(bubble).onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Forward")
        tapText("Other")
        onServer { messages.any { it.chatId == "c-other" } }
        val copy = synchronized(state) { state.messages.single { it.chatId == "c-other" } }
        // The forwarded copy carries the same file as the original; it is the only file stored.
        assertEquals(files.files.keys.toList(), synchronized(state) { files.attached[copy.id] })
    }

    @Test
    fun aCommentsThumbShowsItsCountAndToggles() {
        // Ada is a subscriber of a channel whose post has one reply, "first!".
        rule.openTeam(role = "subscriber", type = "channel", ready = "big news") { team ->
            val post = state.postMessage(team.id, "u2", "big news")
            state.replies += StubState.StubMessage(state.newId("r"), team.id, "u2", "first!").also { it.parentId = post.id }
        }
        rule.onAllNodesWithText("Reply in thread…").onLast().tap()
        waitFor("first!")
        // The first tap adds a thumb with count 1. The second tap on that count removes it, and
        // the server's reply loses its reaction.
        tapText("👍")
        waitFor("👍 1")
        tapText("👍 1")
        until { !shown("👍 1") }
        onServer { replies.single().reactions.isEmpty() }
    }

    @Test
    fun theEmojiTabPutsATappedEmojiIntoTheMessage() {
        val team = rule.openTeam()
        rule.onNodeWithContentDescription("Emoji").tap()
        // Switches the panel to its emoji tab.
        tapText("😀 Emoji")
        tapText("😂")
        rule.onNode(hasSetTextAction() and hasText("😂")).assertExists()
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        onServer { messages.any { it.chatId == team.id && it.content == "😂" } }
    }

    @Test
    fun typingAtPollOffersThePollCreator() {
        rule.openTeam()
        // Typing @po brings up the Create a poll suggestion.
        type("Message", "@po")
        tapText("Create a poll")
        waitFor("Ask a question")
    }

    @Test
    fun aScheduledMessageWaitsOnTheServerAndGoesOutWhenDue() {
        val team = rule.openTeam()
        val settings = StubServer.shared.settings
        type("Message", "see you later")
        tapDescribed("Schedule")
        waitFor("Pick a time")
        // The last Schedule node is the picker's button.
        rule.onAllNodesWithText("Schedule").onLast().tap()
        onServer { settings.scheduled.any { it.chatId == team.id && it.content == "see you later" } }
        // Right after scheduling, nothing has been posted and the stored time isn't in the past.
        assertFalse(synchronized(state) { state.messages.any { it.content == "see you later" } || settings.scheduled.single().scheduledAt <= java.time.Instant.now().toString() })
        // Once due, it is posted and shows
        synchronized(state) { settings.scheduled.single().scheduledAt = java.time.Instant.now().minusSeconds(1).toString() }
        // Setting the time one second back makes it due, and the message then shows in the chat.
        waitFor("see you later")
        onServer { messages.any { it.chatId == team.id && it.senderId == "u1" && it.content == "see you later" } }
    }
}
