/*
 * Checks the New chat and Status screens and the view model rules behind them, against the shared
 * stub server reset before each test. UI tests sign in on the real sign-in screen and then open
 * New chat or the Status tab. Rule tests skip the UI: they open a server session, hand it to
 * ApiClient and call ChatViewModel directly. Server-side effects are read from the stub state and
 * social tables under the state's lock. Waits idle Robolectric's main looper so posted UI work
 * runs between checks.
 */
package com.lanlaro.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.ui.navigation.routes.SocialRoutesTextHandler
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.JoinByLinkDelegate
import com.lanlaro.stub.SocialEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewChatStatusTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Getters, so each access reads the tables of the current shared server rather than ones
     * captured at construction.
     */
    private val state get() = StubServer.shared.state
    private val social get() = StubServer.shared.social

    @Before
    fun pointAtStub() {
        resetStubServer()
    }

    /**
     * Creates a text status under the state lock, with its creation time set back by [age], and
     * appends it to the server's list. For example, a 25-hour age makes it older than a day.
     */
    private fun status(author: StubState.Account, text: String, age: Duration = Duration.ZERO) =
        synchronized(state) { SocialEndpoints.Status(state.newId("s"), author.id, text, "text", Instant.now().minus(age)).also { social.statuses += it } }

    /**
     * Each poll first runs pending main-looper work, so the condition sees state that coroutines
     * and UI updates posted. The test fails after 10 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Finds the editable field whose text or label matches [label] and types into it.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** Signs [user] in through the sign-in screen, then opens New chat (the chat list's button) or the Status tab. */
    private fun signIn(user: StubState.Account, route: String) {
        type("Username", user.username)
        type("Password", "password1")
        // Takes the first node reading Sign in, since more than one can match.
        rule.onAllNodesWithText("Sign in")[0].performClick()
        waitFor("Chats")
        // Any route other than "new_chat" opens the Status tab.
        if (route == "new_chat") rule.onNodeWithContentDescription("New message").performClick() else rule.onNodeWithText("Status").performClick()
    }

    @Test
    fun contactsAndPopularChannelsShowAndATapOpensTheDirectChat() {
        val ada = addAccount("ada")
        val bob = addAccount("bob")
        synchronized(state) { state.contacts[ada.id] = linkedSetOf(bob.id) }
        synchronized(state) {
            addChat("channel", "Tiny news", bob).apply { isPublic = true; username = "tiny" }
            // Big news gets one more member than Tiny news, so it should rank higher among the
            // popular channels.
            addChat("channel", "Big news", bob, addAccount("cy")).apply { isPublic = true; username = "big" }
        }
        signIn(ada, "new_chat")
        waitFor("Big news")
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top coordinate means higher on screen: the channel with more members is listed
        // first.
        assertTrue(top("Big news") < top("Tiny news"))
        // The contacts come in their own answer
        waitFor("Bob")
        rule.onNodeWithText("Bob").performClick()
        // Only the server is watched: the direct chat is made there
        val deadline = System.currentTimeMillis() + 5_000
        while (synchronized(state) { state.chats.values.none { it.type == "direct" && it.members.keys == setOf(ada.id, bob.id) } }) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    @Test
    fun typingFiltersContactsAndSearchFindsEveryone() {
        val ada = addAccount("ada")
        addAccount("carol")
        signIn(ada, "new_chat")
        // Carol is not a contact, so filtering contacts by "car" finds no one. The IME action then
        // runs the global search, which does find her.
        rule.onNode(hasSetTextAction()).performTextInput("car")
        waitFor("User not found")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("Carol")
        rule.onNodeWithText("Global search").assertExists()
    }

    @Test
    fun aPastedInviteLinkIsPreviewedAndJoiningAskTheAdmins() {
        val ada = addAccount("ada")
        val hikers = addChat("group", "Hikers", addAccount("bob"))
        // Marks Hikers as needing approval under the lock and takes its invite code. Joining
        // through the link then only files a request.
        val code = synchronized(state) { social.approvalRequired += hikers.id; social.inviteCodeOf(hikers.id) }
        signIn(ada, "new_chat")
        rule.onNode(hasSetTextAction()).performTextInput("https://messenger.example/join/$code")
        waitFor("Hikers")
        rule.onNodeWithText("Join").performClick()
        waitFor("Request sent")
        // The request is recorded on the server with Ada as its only requester.
        assertEquals(setOf(ada.id), synchronized(state) { social.joinRequests[hikers.id] })
    }

    @Test
    fun statusesOfContactsShowAndViewingOneIsRecorded() {
        val ada = addAccount("ada")
        val bob = addAccount("bob")
        synchronized(state) { state.contacts[ada.id] = linkedSetOf(bob.id) }
        val hello = status(bob, "Hello from Bob")
        signIn(ada, "status")
        waitFor("Bob")
        rule.onNodeWithText("Bob").performClick()
        waitFor("Hello from Bob")
        // Opening the status is enough: Ada is added to its viewers on the server.
        waitUntil { synchronized(state) { ada.id in hello.viewers } }
    }

    @Test
    fun aNewTextStatusIsPostedAndShowsAsMine() {
        val ada = addAccount("ada")
        signIn(ada, "status")
        waitFor("Tap to add a status update")
        // That shows while the statuses load too: their answer is in once the refresh spinner is gone
        waitUntil { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Add status").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Out for lunch")
        rule.onNodeWithText("Post").performClick()
        waitFor("Tap to view your status")
        // Exactly one status by Ada exists, and its content is the posted text.
        assertEquals("Out for lunch", synchronized(state) { social.statuses.single { it.userId == ada.id }.content })
    }

    @Test
    fun ownStatusIsDeletedAfterConfirming() {
        val ada = addAccount("ada")
        status(ada, "Gone fishing")
        signIn(ada, "status")
        waitFor("Tap to view your status")
        rule.onNodeWithText("Tap to view your status").performClick()
        waitFor("Gone fishing")
        rule.onNodeWithContentDescription("Delete").performClick()
        waitFor("Delete status?")
        rule.onNodeWithText("Delete").performClick()
        waitFor("Tap to add a status update")
        // Confirming the dialog removes the status from the server, leaving the list empty.
        assertTrue(synchronized(state) { social.statuses.isEmpty() })
    }

    // ── Rules, through the view model against the stand-in ──

    private fun signedInViewModel(user: StubState.Account): ChatViewModel {
        // Opens a server session for [user] and gives its tokens to ApiClient with a one-hour
        // lifetime. This happens before the view model is built, so its requests afterwards are
        // made as [user].
        val (access, refresh) = synchronized(state) { state.openSession(user.id) }
        ApiClient.setSession(com.lanlaro.app.data.api.AuthData(access, refresh, 3600))
        return ChatViewModel()
    }

    @Test
    fun statusesLastADayUnseenOnesComeFirstAndOnlyTheAuthorDeletes() {
        val ada = addAccount("ada")
        val bob = addAccount("bob")
        val cy = addAccount("cy")
        synchronized(state) { state.contacts[ada.id] = linkedSetOf(bob.id, cy.id) }
        // Bob gets one status older than a day and one Ada has already viewed. Cy gets one unseen
        // status.
        status(bob, "old", Duration.ofHours(25))
        val seen = status(bob, "seen").apply { synchronized(state) { viewers += ada.id } }
        status(cy, "new")
        val vm = signedInViewModel(ada)
        vm.loadStatuses()
        // Only two contacts are listed: Bob's expired status is dropped, but his seen one keeps
        // him listed.
        waitUntil { vm.contactStatuses.value.size == 2 }
        // Cy comes first because his status is unseen. Bob's group holds just "seen", since "old"
        // is over a day old.
        assertEquals(listOf("cy", "bob"), vm.contactStatuses.value.map { it.username })
        assertEquals(listOf("seen"), vm.contactStatuses.value[1].statuses.map { it.content })
        // Deleting someone else's status is refused; the lists are then reloaded (and show cy's newer one)
        status(cy, "newer")
        vm.deleteStatus(seen.id)
        waitUntil { vm.contactStatuses.value.first().statuses.size == 2 }
        // Ada is not the author, so the server keeps the status.
        assertTrue(synchronized(state) { seen in social.statuses })
    }

    @Test
    fun invitesJoinOnceAndPublicChatsJoinByUsername() {
        // inviteCode takes the last path segment of a join link. For a username it trims spaces
        // and drops the @, so " @news " gives "news".
        assertEquals("abc", JoinByLinkDelegate.inviteCode("https://messenger.example/join/abc"))
        assertEquals("news", JoinByLinkDelegate.inviteCode(" @news "))
        val ada = addAccount("ada")
        val group = addChat("group", "Hikers", addAccount("bob"))
        val channel = addChat("channel", "News", addAccount("cy")).apply { synchronized(state) { isPublic = true; username = "news" } }
        val vm = signedInViewModel(ada)
        val joined = { vm.joinByLinkDelegate.joinByLinkState.value }
        val code = synchronized(state) { social.inviteCodeOf(group.id) }
        // Each invite is tried in order and its error type compared. An unknown code gives
        // NOT_FOUND; the real code joins (null); the same code again gives CONFLICT; "@news" joins
        // the public channel by username (null).
        for ((invite, expected) in listOf("nope" to "NOT_FOUND", code to null, code to "CONFLICT", "@news" to null)) {
            vm.joinByLink(invite)
            waitUntil { !joined().isJoining }
            assertEquals(expected, joined().errorType)
        }
        // The last successful join was the channel, so its id is the one reported.
        assertEquals(channel.id, joined().joinedChatId)
        synchronized(state) {
            // The same join flow gives the member role in a group and the subscriber role in a
            // channel.
            assertEquals("member", group.members[ada.id])
            assertEquals("subscriber", channel.members[ada.id])
        }
    }

    @Test
    fun directChatsAreReusedAndUsernamesResolve() {
        val ada = addAccount("ada")
        val bob = addAccount("bob")
        val channel = addChat("channel", "News", bob).apply { synchronized(state) { username = "news" } }
        val vm = signedInViewModel(ada)
        // Asks twice for a direct chat with Bob. clearNavigateToChat resets the target after each
        // round so the second wait sees a new value.
        repeat(2) {
            vm.createChatWithUser(bob.id)
            waitUntil { vm.navigateToChatId.value != null }
            vm.clearNavigateToChat()
        }
        // Only one direct chat exists: the second request reused the first.
        assertEquals(1, synchronized(state) { state.chats.values.count { it.type == "direct" } })
        vm.createChatWithUser(ada.id)
        waitUntil { ShadowToast.getTextOfLatestToast() == "You can't start a chat with yourself" }
        runBlocking {
            // Lookup ignores the @ and the capital letter: "@Bob" resolves to Bob's user id,
            // "news" to the channel's id, and an unknown name to null.
            assertEquals("u2", vm.resolveUsername("@Bob")?.userId)
            assertEquals(channel.id, vm.resolveUsername("news")?.chatId)
            assertNull(vm.resolveUsername("nobody"))
        }
    }

    @Test
    fun scannedTextGoesBackToTheScreenThatOpenedTheScanner() {
        val ada = addAccount("ada")
        val group = addChat("group", "Hikers", addAccount("bob"))
        val vm = signedInViewModel(ada)
        lateinit var nav: NavHostController
        rule.runOnUiThread {
            // A hand-built controller with the Compose navigator, the activity's lifecycle and
            // view model store. Its graph starts at devices and also holds the scanner and profile
            // routes, so the handler has real destinations to pop back to or open.
            nav = NavHostController(rule.activity).apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                setLifecycleOwner(rule.activity)
                setViewModelStore(rule.activity.viewModelStore)
                graph = createGraph("devices") {
                    composable("devices") {}
                    composable("qr_scanner") {}
                    composable("user_profile/{userId}") {}
                }
            }
            nav.navigate("qr_scanner")
            // Text that is not a link leaves the scanner. The screen below it receives the text
            // under qr_scan_result in its saved state.
            SocialRoutesTextHandler(nav, vm, 0)("plain text")
        }
        assertEquals("devices", nav.currentDestination?.route)
        assertEquals("plain text", nav.currentBackStackEntry?.savedStateHandle?.get<String>("qr_scan_result"))
        rule.runOnUiThread {
            nav.navigate("qr_scanner")
            // A profile link found by the scanner opens that user's profile instead, with Bob's id
            // as the userId argument.
            SocialRoutesTextHandler(nav, vm, 0)("https://messenger.example/u/bob")
        }
        waitUntil { nav.currentBackStackEntry?.arguments?.getString("userId") == "u2" }
        val code = synchronized(state) { social.inviteCodeOf(group.id) }
        // A join link handed to handleScannedQr ends with Ada added to the group on the server.
        rule.runOnUiThread { vm.handleScannedQr("https://messenger.example/join/$code", nav) }
        waitUntil { synchronized(state) { ada.id in group.members } }
    }
}
