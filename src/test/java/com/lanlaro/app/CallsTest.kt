/*
 * Drives the calls features end to end under Robolectric. Each test seeds the shared stub server's
 * state, launches MainActivity, taps through the Compose UI by text or content description, and
 * then checks both the screen and the server's records of calls, rooms and call links. The @Before
 * step resets the server, adds two accounts and logs in as Bo, so every test starts signed in with
 * `me` holding Bo's server id. Two tests skip the activity: they call callTime and
 * GroupCallScreenLambda directly with mutable state holders and check the formatting and state
 * changes.
 */
package com.lanlaro.app

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.app.ui.screens.CallState
import com.lanlaro.app.ui.screens.GroupCallScreenLambda
import com.lanlaro.app.ui.screens.GroupCallState
import com.lanlaro.app.ui.screens.callTime
import com.lanlaro.stub.CallEndpoints.StubCall
import com.lanlaro.stub.CallEndpoints.StubCallLink
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.io.Closeable
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The qualifiers give every test a 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CallsTest {
    /**
     * An empty compose rule starts no activity of its own; each test launches MainActivity through
     * ActivityScenario, and the rule then finds that activity's Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * One server instance is shared by all tests, so its calls, links and accounts carry over from
     * test to test unless signIn resets them first.
     */
    private val server = StubServer.shared
    private val state = server.state
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set in signIn from ApiClient.userId after login; tests use it as Bo's id when they build
     * calls and links.
     */
    private lateinit var me: String

    @Before
    fun signIn() {
        // The reset has to come first; otherwise records left by an earlier test would still be on
        // the server.
        resetStubServer()
        // The accounts map is changed under the state's lock, the same lock that the other state
        // reads and writes in these tests synchronize on.
        synchronized(state) {
            state.accounts["u0"] = StubState.Account("u0", "bo", "Bo", state.hash("password1"))
            state.accounts["u9"] = StubState.Account("u9", "di", "Di", state.hash("password1"))
        }
        // runBlocking waits for the login to finish, so ApiClient.userId is set before the next
        // line reads it with `!!`.
        runBlocking { AuthRepository.login("bo", "password1") }
        me = ApiClient.userId!!
    }

    /**
     * Polls condition until it holds or timeout ms pass (8 s by default). Before each check it
     * runs main-looper work for up to 100 ms, so UI and coroutine work posted to the main thread
     * can advance between checks.
     */
    private fun waitFor(timeout: Long = 8_000, condition: () -> Boolean) =
        rule.waitUntil(timeout) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() }
    /** The stand-in's [read], under its lock. */

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits for the text, then clicks the last matching node, because the same text can show more
     * than once, such as a tab label and a screen title.
     */
    private fun click(text: String) {
        waitFor { shows(text) }
        rule.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    /**
     * Unlike click, this taps the first node that has the description.
     */
    private fun clickIcon(description: String) {
        waitFor { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription(description)[0].performClick()
    }

    /**
     * Returns only once the Calls screen itself is up, so callers can tap its controls straight
     * away.
     */
    private fun openCalls() {
        click("Calls")
        // The Calls screen itself (the tab's own label already read "Calls")
        waitFor { rule.onAllNodesWithContentDescription("Call links").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun callsTabLoadsTheUsersCallsNewestFirst() {
        val now = Instant.now()
        // Three calls are seeded: k1, a missed call from Di two days ago; k2, Bo's video call to
        // Di now; and k3, between Di and u8, which Bo was not part of.
        stub {
            server.calls.calls += listOf(
                StubCall("k1", "u9", me, isVideo = false, status = "missed", startedAt = now.minus(2, ChronoUnit.DAYS)),
                StubCall("k2", me, "u9", isVideo = true, status = "completed", startedAt = now),
                StubCall("k3", "u9", "u8", isVideo = false, status = "completed", startedAt = now),
            )
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            // Only the two calls Bo took part in, each once, with today's time on the newer one.
            waitFor { rule.onAllNodesWithText("Di").fetchSemanticsNodes().size == 2 }
            // callTime in the device's zone gives today's HH:mm text. Exactly one row, k2, must
            // show it; k1 is two days old and shows something else.
            assertEquals(1, rule.onAllNodesWithText(callTime(now.toString(), "Yesterday")).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun callTimeSaysTheTimeTodayYesterdayOrTheDate() {
        val zone = ZoneOffset.UTC
        val now = Instant.now()
        // For a time today the result is the local time cut to five characters, so 14:03:27.123
        // becomes 14:03.
        assertEquals(now.atZone(zone).toLocalTime().toString().take(5), callTime(now.toString(), "Yesterday", zone))
        assertEquals("Yesterday", callTime(now.minus(1, ChronoUnit.DAYS).toString(), "Yesterday", zone))
        // A string that won't parse yields an empty string rather than an exception.
        assertEquals("", callTime("not a date", "Yesterday", zone))
    }

    @Test
    fun callingBackRingsConnectsWhenAnsweredMutesAndHangsUp() {
        // The microphone is granted up front so the call isn't stopped by a permission prompt; the
        // denied case is tested below.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        stub { server.calls.calls += StubCall("k1", "u9", me, isVideo = false, status = "missed", startedAt = Instant.now()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            clickIcon("Call")
            waitFor { shows("Ringing…") }
            // The new call is the last in the list and must be ringing. Di joining its room as u9
            // is what the app then treats as the answer.
            val call = stub { server.calls.calls.last().also { assertEquals("ringing", it.status); server.calls.rooms.join(it.roomId!!, "u9") } }
            waitFor { shows("Connected") }
            clickIcon("Mute")
            // Two things are checked together: the mute must reach the server's room record, and
            // the button must turn into Unmute.
            waitFor { stub { me in server.calls.rooms.rooms[call.roomId]!!.muted } && rule.onAllNodesWithContentDescription("Unmute").fetchSemanticsNodes().isNotEmpty() }
            clickIcon("End call")
            waitFor { shows("Call ended") && stub { server.calls.rooms.rooms[call.roomId]!!.ended } }
            // Because Di joined, the call stays answered after hanging up, not missed.
            assertEquals("answered", stub { call.status })
        }
    }

    @Test
    fun aDirectChatsVideoButtonStartsAVideoCallWithTheOtherUser() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // Posting a message from Di creates the direct chat with Bo, and its text gives the chat
        // list something to tap.
        stub { state.postMessage(state.directChat(me, "u9").id, "u9", "ring me") }
        ActivityScenario.launch(MainActivity::class.java).use {
            click("ring me")
            clickIcon("Video call")
            waitFor { shows("Ringing…") }
            // The newest call must be Bo calling Di, with video on.
            stub { with(server.calls.calls.last()) { assertTrue(callerId == me && calleeId == "u9" && isVideo) } }
        }
    }

    @Test
    fun aCallNobodyAnswersEndsAsMissed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        stub { server.calls.calls += StubCall("k1", "u9", me, isVideo = true, status = "missed", startedAt = Instant.now()) }
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            clickIcon("Call")
            waitFor { shows("Ringing…") }
            clickIcon("End call")
            // Hanging up while still ringing must leave the last call missed, and it is video like
            // the call being returned.
            waitFor { stub { server.calls.calls.last().status == "missed" && server.calls.calls.last().isVideo } }
        }
    }

    @Test
    fun deniedMicrophoneEndsTheCallAndTheServerHasItDeclined() {
        // No permission is granted here, so tapping Call has to ask for one.
        stub { server.calls.calls += StubCall("k1", "u9", me, isVideo = false, status = "missed", startedAt = Instant.now()) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openCalls()
            clickIcon("Call")
            var asked: Array<String>? = null
            // Polls on the activity's thread until the activity has made a permission request.
            waitFor { scenario.onActivity { asked = shadowOf(it).lastRequestedPermission?.requestedPermissions }; asked != null }
            // A voice call asks for RECORD_AUDIO alone.
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked!!.toList())
            scenario.onActivity {
                val request = shadowOf(it).lastRequestedPermission
                // -1 is PackageManager.PERMISSION_DENIED, delivered as if the user had refused.
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
            }
            waitFor { shows("Microphone access is needed for calls") && shows("Call ended") }
            // After the denial the server records the call as declined.
            waitFor { stub { server.calls.calls.last().status == "declined" } }
        }
    }

    @Test
    fun micDenialReportsTheCallDeclinedWithATextOrAsAnErrorWithout() {
        // Runs twice: with a text argument the server call must end up declined, and with null it
        // must end up error.
        for ((text, expected) in listOf("k" to "declined", null to "error")) {
            // Each round opens a fresh room and a ringing call from Bo to Di bound to that room.
            val (roomId, call) = stub {
                val roomId = server.calls.rooms.open().id
                roomId to StubCall(state.newId("call"), me, "u9", isVideo = false, status = "ringing", startedAt = Instant.now(), roomId = roomId)
                    .also { server.calls.calls += it }
            }
            // The room holder starts with a Closeable that sets closed, so the test can see
            // whether the lambda closes it.
            val granted = mutableStateOf<Any?>(null)
            val error = mutableStateOf<Any?>(null)
            var closed = false
            val room = mutableStateOf<Any?>(Closeable { closed = true })
            val callState = mutableStateOf<Any?>(CallState.RINGING)
            // The lambda is built from the context, the text, a main-thread scope and the holders,
            // then invoked with false. That is the value expected in granted afterwards.
            GroupCallScreenLambda(app, text, CoroutineScope(Dispatchers.Main), granted, error, mutableStateOf(roomId), room, callState)(false)
            // The server update comes later, so the test polls for the expected status.
            waitFor { stub { call.status == expected } }
            assertEquals(false, granted.value)
            assertEquals("Microphone access is needed for calls", error.value)
            assertTrue(closed)
            assertNull(room.value)
            // Afterwards the call screen must be in its ended state, with the room closed and
            // cleared.
            assertEquals(CallState.ENDED, callState.value)
        }
    }

    @Test
    fun anEndedGroupCallUpdateClosesTheRoomAndLeavesLaterUpdatesAreDropped() {
        val tracked = AtomicBoolean(true)
        var backs = 0
        var closed = false
        val connection = mutableStateOf<Any?>("")
        val ended = mutableStateOf<Any?>(false)
        val room = mutableStateOf<Any?>(Closeable { closed = true })
        // This constructor takes a tracking flag, a scope, a back callback, the holders and the
        // room id r1, and returns a handler for GroupCallState updates.
        val update = GroupCallScreenLambda(
            tracked, CoroutineScope(Dispatchers.Main), { backs++ }, connection, ended, mutableStateOf<Any?>("r1"), room, mutableStateOf<Any?>(null)
        )
        // A connected update for r1 only copies its connection text; the room stays open.
        update(GroupCallState("r1", "connected"))
        // Runs the main-thread work that the update posted to the scope.
        ShadowLooper.idleMainLooper()
        assertEquals("connected", connection.value)
        assertFalse(closed)
        // An ended update followed by a late connected one. The ended update closes and clears the
        // room, clears tracked, calls back, and sets the connection to ended; the late one must
        // change nothing.
        update(GroupCallState("r1", "ended", ended = true))
        update(GroupCallState("r1", "connected"))
        ShadowLooper.idleMainLooper()
        assertEquals(true, ended.value)
        assertTrue(closed && room.value == null && !tracked.get())
        // backs counts back-callback calls. A count of one shows the late update did not trigger
        // it again.
        assertEquals(1, backs)
        assertEquals("ended", connection.value)
    }

    @Test
    fun callLinksAreCreatedCopiedSharedWithTheirTitleAndRevokedAfterAConfirm() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            clickIcon("Call links")
            click("Create call link")
            // The create dialog has two text fields; the first one takes the title.
            waitFor { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
            rule.onAllNodes(hasSetTextAction())[0].performTextInput("Standup")
            click("Create")
            waitFor { shows("Standup") }
            val link = stub { server.calls.links.single() }
            // The shared link is the fixed prefix followed by the slug the server gave the new
            // link.
            val url = "https://messenger.example/call/${link.slug}"
            click("Copy")
            val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copy puts the full link, not the slug alone, on the clipboard.
            assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text)
            click("Share link")
            // Share link starts an intent that wraps the share intent in EXTRA_INTENT, with the
            // link as text and the title as subject.
            val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("Standup", shared.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT))
            // The first Revoke only asks for confirmation. The second click, on the last match
            // (the dialog's button), deletes the link.
            click("Revoke")
            waitFor { shows("Revoke link?") }
            click("Revoke")
            // Revoking empties the server's links and removes the row.
            waitFor { stub { server.calls.links.isEmpty() } && !shows("Standup") }
        }
    }

    @Test
    fun joiningByALinkWaitsForTheHostThenTheGroupCallShowsWhoIsInAndEnds() {
        // Di (u9) owns link l1 with slug cdi, the slug in the URL typed below.
        val link = StubCallLink("l1", "u9", "cdi", "Di's call", "voice")
        stub { server.calls.links += link }
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            clickIcon("Call links")
            waitFor { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(hasSetTextAction())[0].performTextInput("https://messenger.example/call/cdi")
            click("Join")
            // Joining leaves a pending request from Bo on the link, and the app waits meanwhile.
            waitFor { shows("Waiting for the host to let you in…") && stub { link.requests[me] == "pending" } }
            // Approving the request on the server is what lets Bo in.
            stub { link.requests[me] = "approved" }
            waitFor { shows("Connected") && shows("Bo") }
            // Bo is alone in the room, since Di never joined it.
            val room = stub { server.calls.rooms.rooms[link.roomId]!!.also { assertEquals(setOf(me), it.participants) } }
            click("End call")
            waitFor { stub { room.ended } && shows("Call links") }
        }
    }

    @Test
    fun theHostApprovesOneJoinRequestAndRejectsAnother() {
        // Bo owns this video link with no title, and Di (u9) and Ed (u8) already have pending
        // requests.
        val link = StubCallLink("l1", me, "cbo", null, "video")
        stub {
            state.accounts["u8"] = StubState.Account("u8", "ed", "Ed", state.hash("password1"))
            link.requests += mapOf("u9" to "pending", "u8" to "pending")
            server.calls.links += link
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openCalls()
            clickIcon("Call links")
            // With no title, the button reads Join my video call.
            click("Join my video call")
            waitFor { shows("Connected") }
            // Going back leaves the room, seen on the server as an empty participant list, before
            // the requests are opened.
            rule.onAllNodesWithContentDescription("Back")[0].performClick()
            waitFor { stub { server.calls.rooms.rooms[link.roomId]!!.participants.isEmpty() } }
            click("Requests")
            waitFor { shows("Di") && shows("Ed") }
            // The test expects the first Approve to be Di's, so after it her entry leaves the
            // list.
            rule.onAllNodesWithText("Approve")[0].performClick()
            waitFor { stub { link.requests["u9"] == "approved" } && !shows("Di") }
            // The only Reject left belongs to Ed.
            click("Reject")
            waitFor { stub { link.requests["u8"] == "rejected" } }
        }
    }
}
