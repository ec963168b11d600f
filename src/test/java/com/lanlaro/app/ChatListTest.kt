/*
 * Drives the chat list screen under Robolectric against the stub server, whose shared state each
 * test seeds before or after signing in as u1. Every test signs in through signInWithBo. That
 * creates accounts u1 and u2 and a direct chat holding two unread messages from u2. The tests then
 * act through row long-press menus, chips and bars, and check both the screen and the stub's
 * stored flags. Reads and writes of state sit inside synchronized(state) because the stub answers
 * requests on other threads. Steps wait on conditions through until and waitFor rather than
 * assuming the screen or server has already caught up.
 */
package com.lanlaro.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.stub.SocialEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatListTest : ChatUiTestBase() {
    /**
     * Registers an account under [id] with the lowercased name as username, the name as display
     * name and the hash of password1, so signing in with the lowercase name and password1 matches
     * it.
     */
    private fun account(id: String, name: String) =
        synchronized(state) { StubState.Account(id, name.lowercase(), name, state.hash("password1")).also { state.accounts[id] = it } }

    /**
     * Creates and stores a chat with a fresh id from newId("c"); members are id-to-role pairs kept
     * in the given order by linkedMapOf, and public sets isPublic, which the search and channel
     * tests turn on for chats u1 is not in.
     */
    private fun chat(type: String, name: String, vararg members: Pair<String, String>, public: Boolean = false) =
        synchronized(state) { StubState.StubChat(state.newId("c"), type, name, linkedMapOf(*members), isPublic = public).also { state.chats[it.id] = it } }

    /**
     * Waits until no node shows [text] at all, counting every match rather than expecting exactly
     * one.
     */
    private fun gone(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * Taps the last node carrying [text]; with no match the index is -1 and get fails, so the
     * label must already be on screen.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).run { get(fetchSemanticsNodes().size - 1) }.performClick()
    /**
     * Takes the first match, where click takes the last.
     */
    private fun chip(text: String) = rule.onAllNodesWithText(text)[0].performClick()
    /**
     * onNodeWithText fails if the text is missing or shown more than once, so the row label must
     * be unique.
     */
    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }

    // Ada signs in; Bo has sent her two messages
    private fun signInWithBo(): StubState.StubChat {
        account("u1", "Ada"); account("u2", "Bo")
        // The direct chat is made and filled inside one lock so the stub cannot serve it
        // half-seeded; both messages come from u2, which makes u1's unread badge read 2.
        val direct = synchronized(state) {
            state.directChat("u1", "u2").also { state.postMessage(it.id, "u2", "hello there"); state.postMessage(it.id, "u2", "are you in?") }
        }
        type("Username", "ada")
        type("Password", "password1")
        // The first "Sign in" node is tapped, as the label can match more than one node.
        rule.onAllNodesWithText("Sign in")[0].performClick()
        // Seeing the newest message's preview confirms the list loaded after sign-in.
        waitFor("are you in?")
        return direct
    }

    // The screen opened shows [text] (a label or a field's hint)
    private fun reached(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listShowsLastMessageUnreadPinnedFirstAndTapMarksRead() {
        // Team is pinned for u1 and ends with an uncaptioned image from u1.
        chat("group", "Team", "u1" to "member").also { synchronized(state) { state.flagsOf(it.id, "u1").pinned = true; state.postMessage(it.id, "u1", "", "image") } }
        // Old is archived, so it leaves the main list and only counts toward the archive row.
        chat("group", "Old", "u1" to "member").also { synchronized(state) { state.flagsOf(it.id, "u1").archived = true } }
        val direct = signInWithBo()
        // The 2 is the direct chat's unread count: both seeded messages are from u2 and u1 has
        // read none.
        rule.onNodeWithText("2").assertExists()
        rule.onNodeWithText("Pinned").assertExists()
        // A photo without a caption is named by its kind
        rule.onNodeWithText("You: Photo").assertExists()
        // Pinned first: Team's top edge must lie above Bo's row, even though the direct chat holds
        // the newer messages.
        assertTrue(rule.onNodeWithText("Team").fetchSemanticsNode().boundsInRoot.top < rule.onNodeWithText("Bo").fetchSemanticsNode().boundsInRoot.top)
        rule.onNodeWithText("Archived chats (1)").assertExists()
        rule.onNodeWithText("Bo").performClick()
        // Polls up to 50 times at 100 ms, about 5 s, for opening the chat to mark it read; the
        // assertion below then reports the wrong value instead of a timeout.
        repeat(50) { if (synchronized(state) { state.flagsOf(direct.id, "u1").lastReadSeq } == 0L) Thread.sleep(100) }
        // state.messages.last() is "are you in?", the direct chat's newest, because Team's image
        // was posted before sign-in; the read mark must equal its seq.
        synchronized(state) { assertEquals(state.messages.last().seq, state.flagsOf(direct.id, "u1").lastReadSeq) }
        // Message is the composer hint, so its appearance shows the chat screen opened.
        reached("Message")
    }

    @Test
    fun rowMenuPinsMutesForEightHoursAndMarksRead() {
        val direct = signInWithBo()
        // The flags object is fetched once and read again after each menu action.
        val flags = synchronized(state) { state.flagsOf(direct.id, "u1") }
        longPress("Bo"); click("Pin")
        waitFor("Pinned")
        // Mute… opens a second menu with durations.
        longPress("Bo"); click("Mute…"); click("For 8 hours")
        // A Mute icon on the row shows the server's answer reached the list.
        until { rule.onAllNodesWithContentDescription("Mute").fetchSemanticsNodes().isNotEmpty() }
        synchronized(state) {
            assertTrue(flags.pinned)
            // 8 hours is 8 × 3,600,000 = 28,800,000 ms from now; the 60,000 ms delta absorbs the
            // time between the tap and this check.
            assertEquals(System.currentTimeMillis() + 8 * 3_600_000.0, flags.mutedUntil!!.toDouble(), 60_000.0)
        }
        longPress("Bo"); click("Mark as read")
        until { synchronized(state) { flags.lastReadSeq > 0 } }
        // The badge 2 disappears once the read mark is applied.
        gone("2")
    }

    @Test
    fun archivedChatsOpenInTheArchiveListAndComeBack() {
        val direct = signInWithBo()
        longPress("Bo"); click("Archive")
        waitFor("Archived chats (1)")
        // Tapping the archive row opens the archived list, where the row gets its own menu with
        // Unarchive.
        click("Archived chats (1)")
        waitFor("Bo")
        longPress("Bo"); click("Unarchive")
        until { synchronized(state) { !state.flagsOf(direct.id, "u1").archived } }
    }

    @Test
    fun leavingAGroupAndDeletingAChatAskFirst() {
        // u2 owns Team and u1 is a plain member, so u1's menu offers Leave group.
        val team = chat("group", "Team", "u2" to "owner", "u1" to "member")
        synchronized(state) { state.postMessage(team.id, "u2", "welcome") }
        val direct = signInWithBo()
        // Leave group asks first; Leave confirms it.
        longPress("Team"); click("Leave group"); click("Leave")
        gone("Team")
        assertFalse(synchronized(state) { "u1" in team.members })
        longPress("Bo"); click("Delete")
        waitFor("Delete chat?")
        click("Delete")
        gone("Bo")
        // Deleting the direct chat keeps its messages in state and stores u1's clear mark at the
        // chat's last seq.
        synchronized(state) { assertEquals(state.messages.last { it.chatId == direct.id }.seq, state.flagsOf(direct.id, "u1").clearedBeforeSeq) }
    }

    @Test
    fun inlineReplyKeepsADraftAndSends() {
        val direct = signInWithBo()
        // Reply opens an inline reply on the row; closing it with text typed keeps that text as
        // u1's draft on the server.
        click("Reply"); type("Message", "on my way"); rule.onNodeWithContentDescription("Close reply").performClick()
        until { synchronized(state) { state.flagsOf(direct.id, "u1").draft == "on my way" } }
        waitFor("Draft: on my way")
        // Reopening Reply refills the field with the draft, so Send sends it without typing again.
        click("Reply"); rule.onNodeWithContentDescription("Send message").performClick()
        until { synchronized(state) { state.messages.last().content == "on my way" && state.messages.last().senderId == "u1" } }
        waitFor("You: on my way")
        // Sending resets the stored draft to an empty string.
        assertEquals("", synchronized(state) { state.flagsOf(direct.id, "u1").draft })
    }

    @Test
    fun foldersAreCreatedSelectedEditedAndDeleted() {
        chat("group", "Team", "u1" to "member")
        signInWithBo()
        // + starts a folder that is named Work, gets Bo's chat only and is created.
        click("+"); type("Folder name", "Work"); click("Bo"); click("Create")
        waitFor("Work")
        click("Work")
        // Selecting Work limits the list to its chats, so Team leaves the screen.
        gone("Team")
        rule.onNodeWithText("Work").performTouchInput { longClick() }
        // Long-pressing the folder opens an editor whose text field starts as Work.
        rule.onNode(hasSetTextAction() and hasText("Work")).performTextReplacement("Job")
        click("Save")
        waitFor("Job")
        rule.onNodeWithText("Job").performTouchInput { longClick() }
        // The first Delete folder is the menu entry, the second the confirmation.
        click("Delete folder"); click("Delete folder")
        gone("Job")
        // With the folder gone the full list returns and Team shows again.
        waitFor("Team")
    }

    @Test
    fun searchShowsEachKindAndHandsOffToTheFullSearch() {
        val direct = signInWithBo()
        // Bonfire and Bob news both contain "bo" and are public chats u1 is not in.
        chat("group", "Bonfire", "u2" to "owner", public = true)
        chat("channel", "Bob news", "u2" to "owner", public = true)
        synchronized(state) { state.postMessage(direct.id, "u2", "bring a book") }
        type("Search", "bo")
        waitFor("Bonfire"); waitFor("Bob news")
        // The Messages chip shows message hits, here the one posted in the direct chat after
        // sign-in.
        chip("Messages")
        waitFor("bring a book")
        // The People chip drops the group and channel and shows u2 by username.
        chip("People")
        gone("Bonfire")
        waitFor("@bo")
        click("Global search")
        // ViewModelProvider on the activity returns the ChatViewModel the screen uses, whose
        // full-search state must carry the typed query.
        assertEquals("bo", ViewModelProvider(rule.activity)[ChatViewModel::class.java].advancedSearchState.value.query)
        reached("Today")
    }

    @Test
    fun channelSheetSubscribesThenFavouritesAndClearsHistory() {
        signInWithBo()
        val news = chat("channel", "Daily news", "u2" to "owner", public = true)
        synchronized(state) { state.postMessage(news.id, "u2", "headline") }
        type("Search", "daily")
        // u1 is not a member, so tapping the hit opens a sheet with Subscribe.
        waitFor("Daily news"); click("Daily news"); click("Subscribe")
        // The sheet closes on the answer (a list poll may show the sheet's menu just before)
        until { rule.onAllNodesWithText("Subscribe").fetchSemanticsNodes().isEmpty() && !shown("Add to favourites") }
        // Subscribing adds u1 to the channel's members with the subscriber role.
        assertEquals("subscriber", synchronized(state) { news.members["u1"] })
        // Now a subscriber, tapping the channel again shows the menu with favourites and Clear
        // history.
        click("Daily news")
        waitFor("Add to favourites"); click("Add to favourites")
        waitFor("Remove from favourites")
        assertTrue(synchronized(state) { state.flagsOf(news.id, "u1").favorite })
        // Clear history is tapped twice: menu entry, then confirmation.
        click("Clear history"); click("Clear history")
        // headline is the newest message in state, so u1's clear mark must reach its seq.
        until { synchronized(state) { state.flagsOf(news.id, "u1").clearedBeforeSeq == state.messages.last().seq } }
    }

    @Test
    fun bottomBarOpensSettingsAndOverflowMenuOpensNewChannel() {
        signInWithBo()
        click("Settings")
        waitFor("@ada")
        // Back goes through the activity's dispatcher and returns to the list, shown by the direct
        // chat's preview.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("are you in?")
        // More is the overflow menu that holds New channel.
        rule.onNodeWithContentDescription("More").performClick()
        click("New channel")
        reached("Create")
    }

    @Test
    fun statusRingOpensTheChat() {
        synchronized(state) {
            // u2 becomes u1's contact and posts a text status into the shared social stub before
            // sign-in.
            state.contacts["u1"] = linkedSetOf("u2")
            StubServer.shared.social.statuses += SocialEndpoints.Status("s1", "u2", "at the beach", "text", Instant.now())
        }
        signInWithBo()
        // Waits until a node with the text B is enabled before tapping it.
        until { rule.onAllNodes(hasText("B") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("B").performClick()
        waitFor("Today")
    }

    @Test
    fun offlineBannerFollowsConnectivity() {
        signInWithBo()
        // A connected phone: no banner until the network is lost
        assertFalse(shown("You are offline"))
        // Robolectric's shadow lists the network callbacks the app registered; calling onLost on
        // each with the active network makes the app see the connection drop.
        val manager = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).networkCallbacks.forEach { it.onLost(manager.activeNetwork!!) }
        waitFor("You are offline")
    }
}
