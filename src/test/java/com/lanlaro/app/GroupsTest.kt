/*
 * Robolectric UI tests that launch MainActivity signed in as u1 against the stub server. They
 * reach group, channel, topic, saved-message, search and media screens by driving the activity's
 * own NavHostController straight to a route. Before each test the server is reset, four accounts
 * are seeded and u1 logs in through AuthRepository, so every screen opens with a session. A test
 * seeds chats with chat, opens a route with open, works the UI through see, click, confirm and
 * menuOf, then waits until both the stub's state and the screen show the result. The final test
 * calls canManageMember directly, with no UI.
 */
package com.lanlaro.app

import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.NavHostController
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.lanlaro.stub.GroupEndpoints
import androidx.test.core.app.ActivityScenario
import com.lanlaro.app.data.model.ChatMember
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.app.ui.screens.canManageMember
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupsTest {
    /**
     * The empty rule hosts no content: ActivityScenario launches the activity, and the rule only
     * finds nodes and waits on them.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = StubServer.shared
    /**
     * The server's in-memory state, which tests read and write inside stub blocks.
     */
    private val state = server.state

    @Before
    fun signIn() {
        // Resetting before seeding keeps chats, messages and invite codes from an earlier test out
        // of this one.
        resetStubServer()
        stub {
            listOf("u1" to "Ada", "u2" to "Bo", "u3" to "Cy", "u4" to "Di").forEach { (id, name) ->
                state.accounts[id] = StubState.Account(id, name.lowercase(), name, state.hash("password1"))
            }
        }
        // The login happens directly rather than through the sign-in screen, so the launched
        // activity reaches its chat list.
        runBlocking { AuthRepository.login("ada", "password1") }
    }

    /**
     * Member roles keep their insertion order through linkedMapOf, and the new chat is registered
     * in state.chats under its generated id.
     */
    private fun chat(type: String, name: String, vararg members: Pair<String, String>) =
        stub { StubState.StubChat(state.newId("c"), type, name, linkedMapOf(*members)).also { state.chats[it.id] = it } }

    /**
     * Set only by open, so a test that reads nav must have opened its screen with open.
     */
    private lateinit var nav: NavHostController

    /**
     * MainActivity on the chat list, then straight at [route]: the test takes the activity's NavHostController from
     * its NavHost's back handler (the handler's ComposeNavigator is attached to the controller through its navigator state).
     */
    private fun open(route: String): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario ->
        waitFor { shows("Chats") }
        // The activity is reached only after "Chats" shows, so the NavHost has composed and its
        // back callback is registered.
        scenario.onActivity { activity ->
            fun Any.field(name: String, type: Class<*> = javaClass) = type.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
            val handler = activity.onBackPressedDispatcher.field("onBackPressedCallbacks") as Iterable<*>
            // The NavHost's predictive back callback is picked by class name, and its
            // currentOnBack lambda captures the ComposeNavigator.
            val onBack = handler.first { it!!.javaClass.simpleName == "PredictiveBackHandlerCallback" }!!.field("currentOnBack")
            // The lambda's navigator field is found by its type rather than by name.
            val navigator = onBack.javaClass.declaredFields.first { it.type == ComposeNavigator::class.java }.apply { isAccessible = true }.get(onBack)!!
            // _state is declared in Navigator, so that class is passed; this$0 is the
            // NavHostController that owns the navigator state.
            nav = navigator.field("_state", Navigator::class.java).field("this\$0") as NavHostController
            // onActivity runs on the main thread, which navigation calls require.
            nav.navigate(route)
        }
    }

    private fun waitFor(condition: () -> Boolean) =
        rule.waitUntil(8_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() }
    /** The stand-in's [read], under its lock. */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /** Waits for [text], scrolled into view. */
    private fun see(text: String) = waitFor {
        runCatching { rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text, substring = true)) }
        // shows matches substrings, so a wait for "Members" is also met by "Members · 3".
        shows(text)
    }
    private fun click(text: String) {
        see(text)
        // When the text appears more than once, the last match is clicked.
        rule.onAllNodesWithText(text, substring = true).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }
    /** The last node showing exactly [text]: a dialog's button. */
    private fun confirm(text: String) = rule.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    private fun menuOf(name: String) {
        // onNode fails if several nodes carry the description, so the name must be unique on
        // screen once it is scrolled into view.
        rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasContentDescription(name))
        rule.onNode(hasContentDescription(name)).performClick()
    }

    @Test
    fun groupInfoManagesInviteRequestsMembersAndOwnership() {
        val group = chat("group", "Hikers", "u1" to "owner", "u2" to "admin", "u3" to "member")
        // u4 starts with a pending join request, which Approve grants later.
        stub { server.social.joinRequests[group.id] = linkedSetOf("u4") }
        open("chat_info/${group.id}").use { scenario ->
            see("Members · 3")
            click("Create")
            see("https://messenger.example/join/")
            // The link is copied and shared as it is, then revoked
            val link = "https://messenger.example/join/" + stub { server.social.inviteCodeOf(group.id) }
            click("Copy link")
            // Robolectric keeps the copied clip in the clipboard service, so its first item must
            // equal the link.
            scenario.onActivity { assertEquals(link, it.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()) }
            click("Share link")
            // The started intent wraps the share intent under EXTRA_INTENT, and that intent's
            // EXTRA_TEXT must be the link.
            scenario.onActivity { assertEquals(link, org.robolectric.Shadows.shadowOf(it).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getStringExtra(android.content.Intent.EXTRA_TEXT)) }
            click("Revoke")
            // The revoke must remove the group from the server's invite codes, hide the link and
            // bring back the Create action.
            waitFor { stub { group.id !in server.social.inviteCodes.values } && !shows(link) && shows("Create") }
            click("Approve")
            // The approval adds u4 with the plain member role.
            waitFor { stub { group.members["u4"] == "member" } }
            // The members' own answer (the approval's answer only drops the request), scrolled into view
            see("Members · 4")
            menuOf("Cy")
            click("Remove")
            // The row menu's Remove opens a dialog whose button also reads "Remove", so confirm
            // takes the last match.
            confirm("Remove")
            waitFor { stub { "u3" !in group.members } }
            see("Members · 3")
            menuOf("Bo")
            click("Transfer ownership")
            click("Transfer")
            // The leave step comes as its own dialog (its title and button read "Leave") once the transfer is answered
            val leaveButton = hasText("Leave") and androidx.compose.ui.test.hasAnyAncestor(androidx.compose.ui.test.isDialog())
            // The Leave matcher requires a dialog ancestor, so other "Leave" texts on the info
            // screen are ignored.
            waitFor { stub { group.members["u2"] == "owner" } && rule.onAllNodes(leaveButton).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(leaveButton).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
            waitFor { stub { "u1" !in group.members } }
        }
    }

    @Test
    fun groupExportWritesItsMessagesToThePickedDocument() {
        val group = chat("group", "Hikers", "u1" to "owner", "u2" to "member")
        stub { state.postMessage(group.id, "u2", "bring water") }
        open("chat_info/${group.id}").use { scenario ->
            see("Members")
            rule.onNode(hasContentDescription("Export chat")).performClick()
            var request: android.content.Intent? = null
            // peek leaves the request in place, so polling it repeatedly is harmless, and the
            // intent is kept to answer later.
            waitFor { scenario.onActivity { request = org.robolectric.Shadows.shadowOf(it).peekNextStartedActivityForResult()?.intent }; request != null }
            val file = java.io.File.createTempFile("export", ".json")
            // The OK result carries a file Uri, which hands the app its destination; the export is
            // then written into the temp file.
            scenario.onActivity { org.robolectric.Shadows.shadowOf(it).receiveResult(request, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file))) }
            // The temp file starts empty, so the wait ends only once the posted message text has
            // been written into it.
            waitFor { file.readText().contains("bring water") }
        }
    }

    @Test
    fun channelInfoShowsSubscribersPromotesRemovesAndLeaves() {
        val channel = chat("channel", "News", "u1" to "owner", "u2" to "subscriber", "u3" to "subscriber")
        // A second channel, where u1 is only a subscriber, is used later to test leaving.
        val mine = chat("channel", "Digest", "u2" to "owner", "u1" to "subscriber")
        open("channel_info/${channel.id}").use {
            see("Cy")
            // The wait below expects the first "Make admin" to belong to u2.
            rule.onAllNodesWithText("Make admin")[0].performClick()
            waitFor { stub { channel.members["u2"] == "admin" } && shows("Remove admin rights") }
            click("Disappearing messages")
            click("24 hours")
            // 24 hours is stored as 86,400 seconds (24 × 3,600).
            waitFor { stub { channel.autoDeleteSeconds == 86_400 } && shows("24 hours") }
            // Index 1 takes the second Remove control, which the wait expects to be u3's.
            rule.onAllNodes(hasContentDescription("Remove"))[1].performClick()
            confirm("Remove")
            waitFor { stub { "u3" !in channel.members } && !shows("Cy") }
            // An invite link is made, copied, then revoked after a confirm
            click("Create")
            see("https://messenger.example/join/")
            click("Copy link")
            waitFor { shows("Copied") }
            click("Revoke")
            confirm("Revoke")
            waitFor { !shows("https://messenger.example/join/") && stub { channel.id !in server.social.inviteCodes.values } }
            // Navigation must happen on the UI thread, so it is posted there rather than called
            // from the test thread.
            rule.runOnUiThread { nav.navigate("channel_info/${mine.id}") }
            click("Leave channel")
            confirm("Leave")
            // After leaving, the app pops back to the previous destination, the first channel's
            // info, whose channelId argument is checked.
            waitFor { stub { "u1" !in mine.members } && nav.currentBackStackEntry?.arguments?.getString("channelId") == channel.id }
        }
    }

    @Test
    fun topicsArePinnedHiddenAndDeletedByTheirManager() {
        val group = chat("group", "Hikers", "u1" to "owner", "u2" to "member")
        // The topic is seeded straight into the server's list with its id, chat, name and colour
        // value.
        val topic = GroupEndpoints.Topic("t1", group.id, "Trips", "#22c55e").also { stub { server.groups.topics += it } }
        open("topics/${group.id}?type=group").use {
            fun menu(item: String) {
                // The topic's menu comes once the user's role in the group is known
                val managed = hasText("Trips") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
                waitFor { rule.onAllNodes(managed).fetchSemanticsNodes().isNotEmpty() }
                rule.onAllNodes(managed)[0].performSemanticsAction(SemanticsActions.OnLongClick)
                click(item)
            }
            menu("Pin topic")
            // Each menu action must change both the server's flag and the label shown.
            waitFor { stub { topic.pinned } && shows("Pinned") }
            menu("Hide topic")
            waitFor { stub { topic.hidden } && shows("Hidden") }
            menu("Delete topic")
            confirm("Delete topic")
            waitFor { stub { server.groups.topics.isEmpty() } }
        }
    }

    @Test
    fun savedMessagesPageUnsaveAndOpen() {
        val group = chat("group", "Hikers", "u1" to "owner")
        // Posting in a loop fills u1's saved set with 21 ids in posting order, "note 1" first; the
        // screen's count then reads (21).
        stub { state.saved["u1"] = (1..21).map { state.postMessage(group.id, "u1", "note $it").id }.toCollection(LinkedHashSet()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor { shows("Chats") }
            rule.onNode(hasContentDescription("More")).performClick()
            click("Saved messages")
            see("(21)")
            click("Load more")
            // "note 1" itself, which only the page Load more brings holds (the first page's "note 1x" hold it as a part)
            waitFor {
                runCatching { rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("note 1")) }
                rule.onAllNodesWithText("note 1").fetchSemanticsNodes().isNotEmpty()
            }
            // The first Remove is invoked as a semantics action, not a touch, so it works without
            // the node being on screen.
            rule.onAllNodes(hasContentDescription("Remove"))[0].performSemanticsAction(SemanticsActions.OnClick)
            // One removal leaves 20 ids, and the count reads (20).
            waitFor { stub { state.saved["u1"]!!.size == 20 } && shows("(20)") }
        }
    }

    @Test
    fun searchFindsMessagesNarrowedByChatAndDay() {
        val hikers = chat("group", "Hikers", "u1" to "owner", "u2" to "member")
        val cooks = chat("group", "Cooks", "u1" to "owner", "u3" to "member")
        // Each chat gets one message containing "water", so narrowing by chat drops one of them.
        stub { state.postMessage(hikers.id, "u2", "bring water"); state.postMessage(cooks.id, "u3", "water the herbs") }
        open("search").use {
            rule.onNode(hasSetTextAction()).performTextInput("water")
            rule.onNode(hasContentDescription("Search")).performClick()
            // The chat chips come with the chat list's own answer
            waitFor { shows("bring water") && shows("water the herbs") && rule.onAllNodesWithText("Hikers").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithText("Hikers")[0].performClick()
            waitFor { shows("bring water") && !shows("water the herbs") }
            // Clearing removes the chat filter, so the second chat's message comes back.
            click("Clear search")
            waitFor { shows("water the herbs") }
            click("Today")
            // Both messages were posted during this test, so the Today filter keeps them both.
            waitFor { shows("bring water") && shows("water the herbs") }
            // A result's sender narrows the search to that result's chat, on the search itself
            click("Cy")
            waitFor { shows("water the herbs") && !shows("bring water") }
            // runOnIdle reads the route once the UI is idle, which shows the narrowing happened
            // without leaving the search.
            assertEquals("search", rule.runOnIdle { nav.currentDestination?.route })
            // Clearing the query stays on the search
            rule.onNode(hasContentDescription("Close")).performClick()
            // With the query cleared, no result shows "water".
            waitFor { !shows("water") }
            assertEquals("search", rule.runOnIdle { nav.currentDestination?.route })
        }
    }

    @Test
    fun mediaGalleryPagesTheMediaSharedWithAUser() {
        stub {
            val direct = state.directChat("u1", "u2")
            (1..31).forEach { state.postMessage(direct.id, "u2", "photo $it", type = "image") }
            state.postMessage(direct.id, "u2", "just text")
        }
        open("media_gallery/u2?userName=Bo").use {
            see("Bo · 31")
            // The scroll itself is the condition: it fails until an exact "photo 1" node exists,
            // which a later page may have to bring.
            waitFor { runCatching { rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("photo 1")) }.isSuccess }
        }
    }

    @Test
    fun onlyTheOwnerManagesAdminsAndNobodyTheOwnerOrThemselves() {
        // m builds a member from just an id and a role.
        fun m(id: String, role: String) = ChatMember(userId = id, role = role)
        // canManageMember takes the actor's role, the actor's id and the target: an owner may
        // manage an admin, and an admin may manage a member. The checks after this one show no one
        // manages another admin, an owner, themselves, or anyone at all as a member.
        assertTrue(canManageMember("owner", "u1", m("u2", "admin")))
        assertTrue(canManageMember("admin", "u1", m("u2", "member")))
        assertFalse(canManageMember("admin", "u1", m("u2", "admin")))
        assertFalse(canManageMember("admin", "u1", m("u3", "owner")))
        assertFalse(canManageMember("owner", "u1", m("u1", "owner")))
        assertFalse(canManageMember("member", "u1", m("u2", "member")))
    }
}
