/*
 * Robolectric UI tests that drive MainActivity against the shared StubServer. Each test resets the
 * server, seeds accounts, chats and messages while holding the state's lock, and signs Ada in
 * through AuthRepository. It then launches the activity, with an ACTION_VIEW deep link when one is
 * given, and waits on Compose semantics nodes. Changes made to the server while the app runs are
 * also made under synchronized(state), so they do not interleave with requests the server is
 * handling. The gallery class encodes a QR code with ZXing into a PNG and returns it as the result
 * of the picker activity the app started.
 */
package com.lanlaro.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import androidx.test.core.app.ActivityScenario
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.stub.CallEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

// Ways in and out of screens: session expiry, screens only a route reached, deep links, a live chat list
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WaysInTest {
    /**
     * An empty rule owns no activity: it finds the content of the ActivityScenario that app()
     * launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * The one server state shared by every test here; the test thread changes it only while
     * holding its lock.
     */
    private val state = StubServer.shared.state

    private fun until(condition: () -> Boolean) = rule.until(condition)
    private fun waitFor(text: String) = until { rule.shown(text) }
    /**
     * Matches by substring and taps the last match in tree order, so a label that only contains
     * the text also counts.
     */
    private fun tapText(text: String) { waitFor(text); rule.onAllNodesWithText(text, substring = true).onLast().performClick() }
    private fun tapIcon(description: String) {
        // Waits until at least one node has this description; the first of them is tapped.
        until { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription(description)[0].performClick()
    }

    /**
     * Ada (u1) is signed in and Bo (u2) has written to her; [setup] adds to the stand-in, then the app opens
     * (on [link] when given) and [block] runs.
     */
    private fun app(link: () -> String? = { null }, setup: (StubState.StubChat) -> Unit = {}, block: (StubState.StubChat) -> Unit) {
        resetStubServer()
        val direct = synchronized(state) {
            addAccount("ada"); addAccount("bo")
            // The chat handed to setup is the same one handed to block, so tests can post to it
            // later.
            state.directChat("u1", "u2").also { state.postMessage(it.id, "u2", "hi Ada"); setup(it) }
        }
        // Signing in happens before launch, so the activity starts already signed in.
        runBlocking { AuthRepository.login("ada", "password1") }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // Only when link gives a URL; setAction and setData both return the same intent.
        link()?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        // use closes the scenario once block returns.
        ActivityScenario.launch<MainActivity>(intent).use { block(direct) }
    }

    @Test
    fun aRefusedRefreshSignsOutToTheSignInScreen() = app {
        waitFor("hi Ada")
        // Ends every session Ada has on the server, so the tokens the app holds stop working.
        synchronized(state) { state.sessionsOf("u1").forEach(state::closeSession) }
        // The sign-in form is recognised by an editable field labelled Username.
        until { rule.onAllNodes(hasSetTextAction() and hasText("Username")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast())
        assertNull(ApiClient.token)
    }

    @Test
    fun searchsExploreOpensDiscover() = app(setup = { addChat("channel", "Garden news", state.accounts.getValue("u2")).apply { isPublic = true; username = "gardens" } }) {
        waitFor("hi Ada")
        tapIcon("Search")
        tapIcon("Explore")
        waitFor("@gardens")
    }

    @Test
    fun aKeyChangeNoticesVerifyOpensSecurityVerification() = app(setup = { chat ->
        state.messages += StubState.StubMessage("key_warning_1", chat.id, "u2", "Bo's security key changed", "system", seq = 50)
    }) {
        tapText("Bo")
        tapText("Verify now")
        waitFor("Verify keys")
    }

    @Test
    fun theProfilesSharedMediaOpensTheGallery() = app(setup = { chat -> state.postMessage(chat.id, "u2", "beach photo", "image"); state.contacts["u1"] = linkedSetOf("u2") }) {
        tapIcon("New message")
        // The contact's row (the chat list's "Bo" row was there before the tap)
        waitFor("@bo")
        // onNodeWithText fails unless exactly one node shows "Bo". The long press therefore needs
        // the chat list to be gone by now.
        rule.onNodeWithText("Bo").performTouchInput { longClick() }
        tapText("Shared media · 1")
        // The gallery title is the contact's name and the count of its media: one image here.
        waitFor("Bo · 1")
    }

    @Test
    fun aMessageArrivingElsewhereMovesItsChatUpWithItsCount() = app(setup = {
        // Team, written to last, comes first
        addChat("group", "Team", state.accounts.getValue("u1")).also { state.postMessage(it.id, "u1", "old news") }
    }) { direct ->
        waitFor("old news")
        // Posted while the app is open, so the list has to update without the test asking it to.
        synchronized(state) { state.postMessage(direct.id, "u2", "hi again") }
        waitFor("hi again")
        // A smaller top edge means Bo's row now sits above Team's.
        assertTrue(rule.onNodeWithText("Bo").fetchSemanticsNode().boundsInRoot.top < rule.onNodeWithText("Team").fetchSemanticsNode().boundsInRoot.top)
        // Two unread messages from Bo, "hi Ada" and "hi again", give the count 2.
        rule.onNodeWithText("2").assertExists()
    }

    @Test
    fun aMessageHitOpensItsChatAtThatMessage() = app(setup = { chat ->
        state.postMessage(chat.id, "u2", "the secret plan")
        (100..139).forEach { state.postMessage(chat.id, "u2", "filler #$it") }
    }) {
        waitFor("filler #139")
        rule.onNode(hasSetTextAction() and hasText("Search")).performTextInput("secret")
        tapText("the secret plan")
        // Filler #100 is the message right after the hit. Seeing it shows that the chat scrolled
        // back to the hit.
        waitFor("filler #100")
    }

    @Test
    fun aCallLinkOpensItsJoinPageWhichAsksToJoin() {
        // Owned by Bo (u2). The deep link's last path segment is this link's slug, standup1.
        val link = CallEndpoints.StubCallLink("link1", "u2", "standup1", "Standup", "video")
        app({ "https://messenger.example/call/standup1" }, { StubServer.shared.calls.links += link }) {
            waitFor("Waiting for the host to let you in")
            // Ada is not the owner, so joining leaves her request pending. The read is made under
            // the lock.
            until { synchronized(state) { link.requests["u1"] == "pending" } }
        }
    }
}

// "Scan from gallery" under the app's own activity scenario, as the QR decoding needs native graphics
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaysInGalleryTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val state = StubServer.shared.state

    @Test
    fun scanFromGalleryOpensThePickerAtOnce() {
        resetStubServer()
        // The same seeding as app() but with no chat, so the New message button leads straight to
        // the scan options.
        synchronized(state) { addAccount("ada"); addAccount("bo") }
        runBlocking { AuthRepository.login("ada", "password1") }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            rule.until { rule.onAllNodesWithContentDescription("New message").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithContentDescription("New message")[0].performClick()
            rule.until { rule.shown("Scan QR code from gallery") }
            rule.onAllNodesWithText("Scan QR code from gallery")[0].performClick()
            // A 300 by 300 module matrix of Bo's profile URL.
            val matrix = QRCodeWriter().encode("https://messenger.example/u/@bo", BarcodeFormat.QR_CODE, 300, 300)
            val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
            // Set modules are painted black (0) and the others white, which gives a dark-on-light
            // code.
            for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
            val file = File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
            val shadow = shadowOf(activity)
            // One tap: the picker is already open
            rule.until { shadow.peekNextStartedActivityForResult() != null }
            // Hands the PNG's file Uri back as the picker's result, as if the user had chosen it.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Both texts show once the decoded link has opened Bo's profile.
            rule.until { rule.shown("@bo") && rule.shown("Share contact") }
        }
    }
}
