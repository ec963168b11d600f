/*
 * Exercises the opened chat screen end to end. Each test opens a chat through rule.openTeam with a
 * role and type for u1 and an optional setup that seeds the stub for that chat. It then acts
 * through long-press message menus, the More menu and the composer. Checks read the stub's state
 * under synchronized(state) and wait with until, since requests finish on other threads. The last
 * test calls the list builder directly to check day grouping and stable item keys.
 */
package com.lanlaro.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import org.robolectric.Shadows.shadowOf
import java.io.File
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.ui.components.MessageListItem
import com.lanlaro.app.ui.screens.buildMessageListItems
import com.lanlaro.app.ui.screens.chat.chatMessageListItemKey
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatScreenTest : ChatUiTestBase() {
    /**
     * Defaults give u1 a member role in a group; setup receives the created chat.
     */
    private fun openTeam(role: String = "member", type: String = "group", setup: (StubState.StubChat) -> Unit = {}) =
        rule.openTeam(role, type, setup = setup)
    // Long press on a message, then a context-menu entry
    private fun onMessage(text: String, action: String) {
        // Long-clicks the last node with the text through semantics, then waits for the menu entry
        // before tapping its last match.
        rule.onAllNodesWithText(text).onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        waitFor(action)
        rule.onAllNodesWithText(action).onLast().tap()
    }
    // Opens the menu and taps [action] once the menu shows [shows]
    private fun chatMenu(action: String, shows: String = action) {
        // [shows] lets the wait target a label that appears only once the menu reflects the latest
        // state, as with Unmute.
        rule.onNodeWithContentDescription("More").tap()
        waitFor(shows)
        rule.onAllNodesWithText(action).onLast().tap()
    }
    // Clicks through semantics: touch injection is unreliable while a popup is closing under Robolectric
    private fun send(text: String) { type("Message", text); rule.onNodeWithContentDescription("Send").tap() }
    // Read while the stand-in answers no request, as it may be adding a message
    private fun sent(chatId: String, content: String) = synchronized(state) { state.messages.firstOrNull { it.chatId == chatId && it.content == content } }

    @Test
    fun openedChatShowsItsTitleMembersAndMessages() {
        openTeam()
        waitFor("members")
        rule.onAllNodesWithText("Team")[0].assertExists()
        rule.onAllNodesWithText("welcome aboard")[0].assertExists()
    }

    @Test
    fun sentTextAppearsAndReachesTheServer() {
        val team = openTeam()
        type("Message", "hi all")
        rule.onNodeWithContentDescription("Send").tap()
        // The message must be stored for u1 in this chat before it is looked for on screen.
        until { synchronized(state) { state.messages.any { it.chatId == team.id && it.senderId == "u1" && it.content == "hi all" } } }
        waitFor("hi all")
    }

    @Test
    fun olderMessagesLoadWhenTheTopIsReached() {
        openTeam { team -> repeat(40) { state.postMessage(team.id, "u2", "note $it") } }
        // 40 newer notes keep welcome aboard out of view when the chat opens.
        assertFalse(shown("welcome aboard"))
        // Scrolling to index 0 repeats inside until, because each pass may load an older page and
        // push the top further up.
        until { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0); shown("welcome aboard") }
    }

    @Test
    fun searchStepsToAnOlderResultAndFiltersBySender() {
        // needle one is followed by 35 notes and then u1's needle two.
        openTeam { team -> state.postMessage(team.id, "u2", "needle one"); repeat(35) { state.postMessage(team.id, "u2", "note $it") }; state.postMessage(team.id, "u1", "needle two") }
        chatMenu("Search in chat")
        type("Search in chat", "needle")
        // Results count from the newest: 1/2 is needle two.
        waitFor("1/2")
        rule.onNodeWithContentDescription("previous result").tap()
        // Stepping back reaches needle one, which lies behind the 35 notes.
        waitFor("2/2"); waitFor("needle one")
        rule.onNodeWithText("Sender").tap()
        // Filtering by u1's name leaves only needle two, so the count reads 1/1.
        rule.onAllNodesWithText("Ada").onLast().tap()
        waitFor("1/1")
    }

    @Test
    fun editedMessageShowsItsEditHistory() {
        val team = openTeam { team -> state.postMessage(team.id, "u1", "first try") }
        onMessage("first try", "Edit")
        // Edit fills the composer with the old text, which is replaced before sending.
        rule.onNode(hasSetTextAction() and hasText("first try")).performTextReplacement("second try")
        rule.onNodeWithContentDescription("Send").tap()
        until { sent(team.id, "second try") != null }
        // The stored copy now reads second try, and the old text stays reachable through Edit
        // history.
        waitFor("Edit history")
        rule.onNodeWithText("Edit history").tap()
        waitFor("first try")
    }

    @Test
    fun deleteForMeHidesAndDeleteForEveryoneRemovesFromTheServer() {
        val team = openTeam { team -> state.postMessage(team.id, "u1", "mine one"); state.postMessage(team.id, "u1", "mine two") }
        onMessage("mine one", "Delete")
        rule.onNodeWithText("Delete for me").tap()
        // Delete for me keeps the message on the server but adds u1 to hiddenFor.
        until { synchronized(state) { "u1" in sent(team.id, "mine one")!!.hiddenFor } && !shown("mine one") }
        onMessage("mine two", "Delete")
        rule.onNodeWithText("Delete for everyone").tap()
        // Delete for everyone removes it from the server's list.
        until { sent(team.id, "mine two") == null && !shown("mine two") }
    }

    @Test
    fun replyCarriesTheQuotedMessage() {
        val team = openTeam()
        onMessage("welcome aboard", "Reply")
        send("thanks")
        // The reply's replyToId must point at welcome aboard.
        until { synchronized(state) { sent(team.id, "thanks")?.replyToId == sent(team.id, "welcome aboard")!!.id } }
    }

    @Test
    fun forwardedMessageArrivesInThePickedChat() {
        // Other is a second group for u1, the forward target.
        openTeam { StubState.StubChat("c-other", "group", "Other", linkedMapOf("u1" to "member")).also { state.chats[it.id] = it } }
        onMessage("welcome aboard", "Forward")
        waitFor("Other")
        rule.onAllNodesWithText("Other").onLast().tap()
        until { sent("c-other", "welcome aboard") != null }
    }

    @Test
    fun copyPutsTheTextOnTheClipboard() {
        openTeam()
        onMessage("welcome aboard", "Copy")
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        // Copy writes the text as the first item of the primary clip.
        assertEquals("welcome aboard", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun pinShowsThePinnedBarAndItsUnpinClearsIt() {
        // The admin role is given so Pin is offered; the Unpin icon belongs to the pinned bar.
        val team = openTeam(role = "admin")
        onMessage("welcome aboard", "Pin")
        until { synchronized(state) { team.pins.isNotEmpty() } && rule.onAllNodesWithContentDescription("Unpin").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Unpin").tap()
        until { synchronized(state) { team.pins.isEmpty() } && rule.onAllNodesWithContentDescription("Unpin").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun reactionBadgeTogglesAndOpensWhoReacted() {
        // u2's thumbs-up is added to the newest message before opening, giving a badge of 1.
        val team = openTeam { team -> state.messages.last().reactions += "u2" to "👍" }
        waitFor("👍 1")
        // Tapping the badge adds u1's reaction, making two.
        rule.onNodeWithText("👍 1").tap()
        until { synchronized(state) { sent(team.id, "welcome aboard")!!.reactions.size == 2 } && shown("👍 2") }
        // Long-pressing the badge lists who reacted, u1's name among them.
        rule.onNodeWithText("👍 2").performSemanticsAction(SemanticsActions.OnLongClick)
        until { rule.onAllNodesWithText("Ada").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun saveKeepsTheMessageInFavourites() {
        val team = openTeam()
        onMessage("welcome aboard", "Save")
        // Saved ids are kept per user; orEmpty covers a user with no entry.
        until { synchronized(state) { state.saved["u1"].orEmpty().contains(sent(team.id, "welcome aboard")!!.id) } }
    }

    @Test
    fun readReceiptsSheetNamesWhoRead() {
        // Setting u2's lastReadSeq to this message's seq marks it read by one member.
        val team = openTeam { team -> state.postMessage(team.id, "u1", "seen it?").also { state.flagsOf(team.id, "u2").lastReadSeq = it.seq } }
        until { rule.onAllNodesWithContentDescription("read").fetchSemanticsNodes().isNotEmpty() }
        // Tapping the read mark opens the receipts sheet.
        rule.onAllNodesWithContentDescription("read").onLast().tap()
        waitFor("Read by 1")
    }

    @Test
    fun selectedMessagesAreSavedAndDeletedTogether() {
        val team = openTeam { team -> state.postMessage(team.id, "u1", "pick one"); state.postMessage(team.id, "u1", "pick two") }
        fun selectBoth(then: String) {
            // Select starts selection with pick one; tapping pick two adds it.
            onMessage("pick one", "Select")
            rule.onAllNodesWithText("pick two").onLast().tap()
            // [then] names a selection toolbar action by its description.
            rule.onNodeWithContentDescription(then).tap()
        }
        selectBoth("Save")
        until { synchronized(state) { state.saved["u1"].orEmpty().size == 2 } }
        selectBoth("Delete")
        // Deleting the selection asks first; the confirmation hides both for u1 while they stay on
        // the server.
        rule.onAllNodesWithText("Delete").onLast().tap()
        until { synchronized(state) { listOf("pick one", "pick two").all { "u1" in sent(team.id, it)!!.hiddenFor } } && !shown("pick") }
    }

    @Test
    fun draftSurvivesLeavingAndReopening() {
        val team = openTeam()
        type("Message", "half written")
        // Going back stores the composer text as u1's draft, which the list previews.
        rule.onNodeWithContentDescription("Back").tap()
        until { synchronized(state) { state.flagsOf(team.id, "u1").draft == "half written" } && shown("Draft: half written") }
        // Reopening Team refills the composer with the draft.
        rule.onAllNodesWithText("Team")[0].tap()
        until { rule.onAllNodes(hasSetTextAction() and hasText("half written")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun unreadDividerShowsAndOpeningMarksRead() {
        val team = openTeam { team -> state.postMessage(team.id, "u2", "are you there") }
        // The message from u2 is unread when the chat opens, so a divider shows above it.
        waitFor("Unread messages")
        // Opening moves u1's read mark to that message's seq.
        until { synchronized(state) { state.flagsOf(team.id, "u1").lastReadSeq == sent(team.id, "are you there")!!.seq } }
    }

    @Test
    fun linkGetsAPreview() {
        openTeam { team -> state.postMessage(team.id, "u2", "see https://example.org/page") }
        // The preview's host and path are waited for as separate texts.
        waitFor("example.org")
        waitFor("/page")
    }

    @Test
    fun muteAndDisappearingTimerReachTheServer() {
        val team = openTeam(role = "admin")
        chatMenu("Mute")
        // Mute from the menu sets mutedUntil on the server.
        until { synchronized(state) { state.flagsOf(team.id, "u1").mutedUntil != null } }
        // The menu offers Unmute once the answer is in
        chatMenu("Disappearing messages", shows = "Unmute")
        // 1 hour must be stored as 3600 seconds.
        rule.onNodeWithText("1 hour").tap()
        until { synchronized(state) { team.autoDeleteSeconds == 3600 } }
    }

    @Test
    fun clearHistoryEmptiesTheChat() {
        val team = openTeam()
        chatMenu("Clear history")
        // The confirmation button is labelled Delete.
        rule.onAllNodesWithText("Delete").onLast().tap()
        until { synchronized(state) { state.flagsOf(team.id, "u1").clearedBeforeSeq > 0 } && !shown("welcome aboard") }
    }

    @Test
    fun leaveTakesTheUserOutOfTheGroup() {
        val team = openTeam()
        chatMenu("Leave")
        until { synchronized(state) { "u1" !in team.members } }
    }

    @Test
    fun postAsGroupSendsUnderTheGroupName() {
        val team = openTeam(role = "owner")
        chatMenu("Post as group")
        send("from us")
        // Post as group is switched on from the menu, so the next send carries postedAsGroup.
        until { synchronized(state) { sent(team.id, "from us")?.postedAsGroup == true } }
    }

    @Test
    fun slowModeCountsDownAfterASend() {
        openTeam { team -> team.slowModeSeconds = 30 }
        send("quick one")
        // Either 30s or 29s passes, as a second may go by before the check.
        until { shown("30s") || shown("29s") }
    }

    @Test
    fun failedSendIsOfferedARetryThatDeliversIt() {
        val team = openTeam()
        // Moving the API base off the stub makes the send fail and the message show as failed.
        ServerConfig.setApiUrl("http://127.0.0.1:9")
        send("lost one")
        until { rule.onAllNodesWithContentDescription("failed").fetchSemanticsNodes().isNotEmpty() }
        // Restoring the stub's base lets Retry deliver it, and the failed mark goes.
        ServerConfig.setApiUrl(StubServer.sharedUrl)
        onMessage("lost one", "Retry")
        until { sent(team.id, "lost one") != null && rule.onAllNodesWithContentDescription("failed").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun exportWritesTheChatAsJsonToThePickedDocument() {
        openTeam()
        chatMenu("Export chat")
        val shadow = shadowOf(rule.activity)
        until { shadow.peekNextStartedActivityForResult() != null }
        val request = shadow.nextStartedActivityForResult
        // Export asks for a document to create; the test answers with a temporary file's URI, and
        // the JSON written there must contain the chat's message.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        val file = File.createTempFile("export", ".json")
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        until { file.readText().contains("welcome aboard") }
    }

    @Test
    fun messagesArrivingWhileOpenAppear() {
        val team = openTeam()
        // Posted after the screen is open, so it has to arrive by a later update.
        synchronized(state) { state.postMessage(team.id, "u2", "fresh news") }
        waitFor("fresh news")
    }

    @Test
    fun scrollToBottomButtonReturnsToTheNewest() {
        openTeam { team ->
            repeat(25) { state.postMessage(team.id, "u2", "note $it") }
            // One unread message elsewhere: the button's badge counts the unread of all chats
            StubState.StubChat("c-other", "group", "Other", linkedMapOf("u1" to "member", "u2" to "member")).also { state.chats[it.id] = it }
            state.postMessage("c-other", "u2", "elsewhere")
        }
        // Index 1 brings the oldest message into view, away from the bottom.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        waitFor("welcome aboard")
        // The scroll button's badge reads 1 for the unread message in Other.
        until { rule.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Scroll to bottom").tap()
        // note 24 is the newest of the 25.
        waitFor("note 24")
    }

    @Test
    fun typingOfAnotherMemberShowsUnderTheTitle() {
        val team = openTeam()
        // A second session for u2 lets the typing signal come from u2.
        val token = synchronized(state) { state.openSession("u2").first }
        // A raw request to the stub's typing endpoint with u2's bearer token, since the app under
        // test sends only as u1.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(StubServer.sharedUrl + "chats/${team.id}/typing").header("Authorization", "Bearer $token")
            .post(okhttp3.RequestBody.create(null, """{"typing":true}""")).build()).execute().close()
        waitFor("Bo typing")
    }

    @Test
    fun mentionOpensTheMentionedProfile() {
        openTeam { team -> state.postMessage(team.id, "u2", "thanks @bo") }
        // The mention is the first clickable child inside the message text.
        rule.onAllNodes(hasText("thanks @bo")).onLast().onChildren().filter(hasClickAction()).onFirst().tap()
        waitFor("@bo")
        // The message text leaving shows the profile replaced the chat screen.
        until { rule.onAllNodesWithText("thanks @bo").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun deletedChatLeavesTheList() {
        // The owner role offers Delete chat.
        val team = openTeam(role = "owner")
        chatMenu("Delete chat")
        rule.onAllNodesWithText("Delete").onLast().tap()
        until { synchronized(state) { team.id !in state.chats } && !shown("Team") }
    }

    @Test
    fun channelPostMenuPinsAndItsReactionChipToggles() {
        // u1 posts headline in a channel where u2 has already reacted.
        val news = openTeam(role = "admin", type = "channel") { team -> state.postMessage(team.id, "u1", "headline").reactions += "u2" to "👍" }
        onMessage("headline", "Pin")
        until { synchronized(state) { news.pins.isNotEmpty() } && described("Unpin") }
        // Tapping the chip adds u1's reaction, two in total.
        rule.onAllNodesWithText("👍").onLast().tap()
        until { synchronized(state) { sent(news.id, "headline")!!.reactions.size == 2 } }
    }

    @Test
    fun noForwardsHidesForwardAndABannedWordKeepsTheMessageOut() {
        val groups = StubServer.shared.groups
        // Both flags live in the stub's groups: forwards are off for Team and spoiler is a banned
        // word.
        val team = openTeam { team -> groups.noForwards += team.id; groups.bannedWords[team.id] = mutableListOf("w1" to "spoiler") }
        // The menu opening on Copy shows it is up, so Forward's absence counts.
        onMessage("welcome aboard", "Copy")
        assertFalse(shown("Forward"))
        send("no spoiler please")
        waitFor("banned in this chat")
        // The rejected message never reaches the server's store.
        assertEquals(null, sent(team.id, "no spoiler please"))
    }

    @Test
    fun channelPostCommentsArePostedReactedToAndDeleted() {
        openTeam(role = "subscriber", type = "channel") { team -> state.postMessage(team.id, "u2", "big news") }
        // A subscriber opens the post's thread from its reply label.
        rule.onAllNodesWithText("Reply in thread…").onLast().tap()
        // "Comments (0)" shows while the first page loads: its spinner going shows the page is in
        until { shown("Comments (0)") && rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        type("Write a comment…", "great")
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        // The comment is stored among replies and the heading counts one.
        until { synchronized(state) { state.replies.any { it.content == "great" } } && shown("Comments (1)") }
        rule.onNodeWithText("👍").tap()
        // single() requires exactly one comment, which must now hold a reaction.
        until { synchronized(state) { state.replies.single().reactions.isNotEmpty() } && shown("👍 1") }
        // The last Delete description belongs to the comment.
        rule.onAllNodesWithContentDescription("Delete").onLast().tap()
        until { synchronized(state) { state.replies.isEmpty() } && shown("Comments (0)") }
    }

    @Test
    fun rowsGroupByDayAndDayKeysStayWhenOlderRowsArrive() {
        // Builds bare messages from u2; image ones carry a png attachment.
        fun msg(id: String, at: String, image: Boolean = false) = Message(id = id, senderId = "u2", createdAt = at,
            fileAttachment = if (image) com.lanlaro.app.data.model.FileAttachment(fileId = id, mimeType = "image/png") else null)
        // Two images a minute apart and a text an hour later, all on one day.
        val newer = listOf(msg("3", "2026-03-02T10:00:00Z", true), msg("4", "2026-03-02T10:01:00Z", true), msg("5", "2026-03-02T11:00:00Z"))
        val items = buildMessageListItems(newer) { it.toString() }
        // The two images merge into one ImageGroupItem under a single DateHeader, and the text
        // stays its own MessageItem.
        assertEquals(listOf("DateHeader", "ImageGroupItem", "MessageItem"), items.map { it::class.simpleName })
        // Prepends two messages from the day before, so the later day's header moves from index 0
        // to a later position.
        val withOlder = buildMessageListItems(listOf(msg("1", "2026-03-01T09:00:00Z"), msg("2", "2026-03-01T09:30:00Z")) + newer) { it.toString() }
        val key = { list: List<MessageListItem> -> list.indexOfFirst { it == MessageListItem.DateHeader("2026-03-02") }.let { chatMessageListItemKey(it, list[it]) } }
        // Equal keys for the header at different indices show the key does not follow the index.
        assertEquals(key(items), key(withOlder))
    }
}
