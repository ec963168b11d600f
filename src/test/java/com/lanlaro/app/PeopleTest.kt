/*
 * Tests contacts, profiles, new groups and channels, join links, discovery and QR code flows
 * against the shared stub server. Before each test the server is reset, Ada and Bob are added and
 * Ada logs in through AuthRepository. app() then launches MainActivity already signed in and can
 * jump straight to a route. The app's NavHostController is found by reflection, so tests can read
 * the current route and navigate or pop without the UI. Gallery picks are answered by replying to
 * the activity-for-result the screen started.
 */
package com.lanlaro.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavHostController
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.app.ui.screens.PUBLIC_USERNAME
import com.lanlaro.app.ui.screens.decodeQr
import com.lanlaro.app.ui.screens.matchesSafetyNumber
import com.lanlaro.app.ui.screens.qrBitmap
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PeopleTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = StubServer.shared
    private val state = server.state
    private lateinit var ada: StubState.Account
    private lateinit var bob: StubState.Account
    private lateinit var activity: Activity

    @Before
    fun signIn() {
        resetStubServer()
        ada = addAccount("ada")
        bob = addAccount("bob")
        // Login happens before any activity starts, so the launched app opens on the chat list
        // instead of the sign-in screen.
        runBlocking { AuthRepository.login("ada", "password1") }
    }

    /** Starts the app signed in as Ada, then opens [route] when given. */
    private fun app(route: String? = null, block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        scenario.onActivity { activity = it }
        waitFor { shows("Chats") }
        route?.let { r -> rule.runOnUiThread { nav().navigate(r) } }
        block()
    }

    /** The app's NavHostController: the observer it keeps on the activity's lifecycle holds it. */
    private fun nav(): NavHostController {
        // Reads LifecycleRegistry's private observerMap by reflection and checks each observer's
        // declared fields for a NavHostController. firstNotNullOf throws if no observer holds one,
        // and a renamed private field in the library breaks this lookup.
        val registry = (activity as LifecycleOwner).lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(registry) as Iterable<*>
        return observers.firstNotNullOf { entry ->
            val observer = (entry as Map.Entry<*, *>).key!!
            observer.javaClass.declaredFields.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(observer) as? NavHostController }
        }
    }
    /**
     * Reads the route only once the UI is idle, so a navigation just requested is already applied.
     */
    private fun route() = rule.runOnIdle { nav().currentDestination?.route }

    private fun reachedChat() = waitFor { route() == "chat/{chatId}?messageId={messageId}" }

    /**
     * Each poll runs main-looper tasks due within 50 ms before checking. If the wait times out or
     * the check throws, the whole semantics tree is printed before the error is rethrown.
     */
    private fun waitFor(condition: () -> Boolean) = try {
        rule.waitUntil(8_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); condition() }
    } catch (e: Throwable) {
        println("SCREEN: " + rule.onNode(isRoot()).printToString())
        throw e
    }
    /** The stand-in's [read], under its lock. */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true, ignoreCase = true).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String, last: Boolean = false) {
        // The node tapped is the one waited for: the query typed ("cy") would meet a looser wait
        waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        val nodes = rule.onAllNodesWithText(text)
        // last picks the final match, such as a dialog's confirm button that repeats the label of
        // the button that opened it.
        val node = if (last) nodes.onLast() else nodes[0]
        // performScrollTo throws when the node has no scrollable ancestor; that failure is ignored
        // so nodes outside lists can still be clicked.
        runCatching { node.performScrollTo() }
        node.performClick()
    }
    private fun clickIcon(description: String) {
        waitFor { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription(description)[0].performClick()
    }
    private fun type(hint: String, text: String) = rule.onNode(hasSetTextAction() and hasText(hint)).performTextInput(text)

    /** A picture of the QR code of [text], picked in the gallery picker the screen started. */
    private fun pickQr(text: String) {
        // Draws the 300×300 QR matrix as black modules on white and writes it to a temp PNG.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
        // Runs pending main-thread work so the picker launch is recorded.
        // nextStartedActivityForResult is null if the screen started no picker, and the !!-free
        // call then fails on null.
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(activity)
        // Answers that launch with RESULT_OK and the file's Uri, as a gallery would.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun contactsListRefreshOpenTheProfileNewGroupAndTheDirectChat() = app("contacts") {
        // Bob becomes a contact only after the app has loaded the list, so the pull-to-refresh
        // swipe is what brings him in.
        stub { state.contacts[ada.id] = linkedSetOf(bob.id) }
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor { shows("@bob") }
        click("Bob")
        waitFor { shows("Share contact") }
        // Tapping a contact opens their profile route.
        assertEquals("user_profile/{userId}", route())
        rule.runOnUiThread { nav().popBackStack() }
        clickIcon("New group")
        waitFor { route() == "new_group" }
        rule.runOnUiThread { nav().popBackStack() }
        clickIcon("New message")
        // The New message icon creates a direct chat with Bob on the server, after which the chat
        // route opens.
        waitFor { stub { state.chats.values.any { it.type == "direct" && it.members.keys == setOf(ada.id, bob.id) } } }
        reachedChat()
    }

    @Test
    fun profileAddsTheContactBlocksAfterAConfirmUnblocksAndReportsOnce() = app("user_profile/u2") {
        click("Add contact")
        waitFor { stub { bob.id in state.contacts[ada.id].orEmpty() } && shows("Remove contact") }
        click("Block")
        waitFor { shows("Block Bob?") }
        // Tapping Block only asks for confirmation; nothing is blocked on the server yet.
        assertTrue(stub { server.account.blocked[ada.id].isNullOrEmpty() })
        // The last Block node is the dialog's confirm button.
        click("Block", last = true)
        waitFor { stub { bob.id in server.account.blocked[ada.id].orEmpty() } }
        click("Unblock")
        waitFor { stub { server.account.blocked[ada.id].isNullOrEmpty() } && !shows("Unblock") }
        // The same report is sent twice. The first gets "Report sent", the second the
        // already-reported message, and the server keeps one report.
        for (outcome in listOf("Report sent", "You have already reported this user")) {
            click("Report Bob")
            click("Spam")
            click("Send")
            waitFor { shows(outcome) }
        }
        assertEquals(listOf(Triple(ada.id, bob.id, "spam")), stub { server.people.reports.toList() })
    }

    @Test
    fun profileShowsMediaVerifiedAndQrMutesTheDirectChatSharesAndCalls() {
        // Before launch: Ada has verified Bob, and their direct chat holds one image message,
        // which the profile counts as shared media.
        val direct = stub {
            server.people.verified[ada.id] = linkedSetOf(bob.id)
            state.directChat(ada.id, bob.id).also { state.postMessage(it.id, bob.id, "beach.jpg", "image") }
        }
        app("user_profile/${bob.id}") {
            // Mute acts on the direct chat, known once the chat list is in (its search then shows)
            waitFor { shows("Shared media · 1") && rule.onAllNodesWithContentDescription("Search in chat").fetchSemanticsNodes().isNotEmpty() }
            // single() fails unless exactly one Verified badge is shown.
            rule.onAllNodesWithContentDescription("Verified").fetchSemanticsNodes().single()
            clickIcon("More"); click("Show QR code")
            waitFor { shows("https://messenger.example/u/@bob") }
            clickIcon("More")
            // A tap on the row's switch mutes as a tap on the row does
            waitFor { rule.onAllNodesWithText("Mute").fetchSemanticsNodes().isNotEmpty() }
            // Taps 40 dp left of the row's right-center point, where the switch sits, instead of
            // tapping the row's label.
            rule.onAllNodesWithText("Mute")[0].performTouchInput { click(centerRight - androidx.compose.ui.geometry.Offset(40.dp.toPx(), 0f)) }
            waitFor { stub { state.flagsOf(direct.id, ada.id).mutedUntil != null } }
            click("Share contact")
            // The share chooser wraps a send intent whose text names Bob's username.
            assertEquals("Find me on Lanlaro: @bob", shadowOf(activity.application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
            clickIcon("Video call")
            // The call is created on the server before the call route is checked.
            waitFor { stub { server.calls.calls.isNotEmpty() } }
            waitFor { route() == "call/{userId}?video={video}" }
        }
    }

    @Test
    fun directChatRouteCreatesTheChatAndOpensIt() = app("direct_chat/${bob.id}") {
        waitFor { stub { state.chats.values.any { it.type == "direct" && it.members.keys == setOf(ada.id, bob.id) } } }
        reachedChat()
    }

    @Test
    fun newGroupWithAContactAndAFoundUserAndAPictureIsCreatedThenOpened() {
        stub { state.contacts[ada.id] = linkedSetOf(bob.id) }
        val cy = addAccount("cy")
        app {
            clickIcon("More"); click("New group")
            type("Group name", "Hikers")
            click("Bob")
            type("Search by name or username", "cy")
            click("Cy")
            rule.onAllNodesWithText("Change photo")[0].performClick()
            // Answers the photo picker opened by Change photo.
            pickImage()
            click("Create")
            waitFor { stub { state.chats.values.any { it.name == "Hikers" } } }
            val group = stub { state.chats.values.single { it.name == "Hikers" } }
            // The creator becomes owner, and both the contact and the searched user become
            // members.
            assertEquals(mapOf(ada.id to "owner", bob.id to "member", cy.id to "member"), stub { group.members.toMap() })
            // The uploaded picture is recorded for the new group's id.
            waitFor { stub { group.id in server.people.chatAvatars } }
            reachedChat()
        }
    }

    @Test
    fun newChannelChecksItsPublicUsernameAndIsCreatedPublic() = app {
        clickIcon("More"); click("New channel")
        type("Channel name", "Trail news")
        // "no" is too short for a public link, so the error shows.
        type("Public link", "no")
        waitFor { shows("This link is invalid") }
        // The field still holds "no", and the input is appended to it. The stored username is
        // therefore "notrail_news", which the assertion below expects.
        rule.onNode(hasSetTextAction() and hasText("no")).performTextInput("trail_news")
        click("Create")
        waitFor { stub { state.chats.values.any { it.name == "Trail news" } } }
        stub { state.chats.values.single { it.name == "Trail news" } }.let { channel ->
            assertTrue(channel.type == "channel" && channel.isPublic && channel.username == "notrail_news")
        }
        reachedChat()
    }

    @Test
    fun joinByLinkSendsARequestWithAMessageWhereAdminsApprove() {
        val hikers = addChat("group", "Hikers", bob)
        // With approval required, opening the link shows a pending request form instead of
        // joining.
        val code = stub { server.social.approvalRequired += hikers.id; server.social.inviteCodeOf(hikers.id) }
        app("join/$code") {
            waitFor { shows("Request pending") }
            type("Message to the admins (optional)", "I walk a lot")
            click("Send")
            waitFor { shows("Request sent") }
            // The optional message is stored under the pair of chat id and Ada's id.
            assertEquals("I walk a lot", stub { server.people.joinMessages[hikers.id to ada.id] })
        }
    }

    @Test
    fun joinByLinkJoinsThenOpensTheChat() {
        val hikers = addChat("group", "Hikers", bob)
        app("join/${stub { server.social.inviteCodeOf(hikers.id) }}") {
            waitFor { shows("Hikers") }
            click("Join")
            waitFor { stub { ada.id in hikers.members } }
            reachedChat()
        }
    }

    @Test
    fun joinByLinkDescribesEachError() {
        // Ada is already a member of Hikers, so its real link gives the already-member error.
        val hikers = addChat("group", "Hikers", bob, ada)
        app("join/nope") {
            waitFor { shows("This invite link is invalid or has expired.") }
            val code = stub { server.social.inviteCodeOf(hikers.id) }
            // Pop and navigate run in one UI-thread block, so the bad link's screen is gone before
            // the new one loads.
            rule.runOnUiThread { nav().popBackStack(); nav().navigate("join/$code") }
            // The new link's screen, not the one leaving, takes the tap
            waitFor { shows("Hikers") }
            click("Join")
            waitFor { shows("You are already a member of this chat.") }
        }
    }

    @Test
    fun discoverFeaturesTheBiggestLoadsMoreSearchesSubscribesAndOpens() {
        // The first page holds Big news and 19 of these; "Channel 9" sorts last, on the second
        val big = stub {
            // Sorted by name, "Channel 9" comes after "Channel 8" and every "Channel 2x", so it
            // lands last, past the first page.
            repeat(25) { i -> addChat("channel", "Channel $i", bob).apply { isPublic = true; username = "channel$i" } }
            // Big news has three extra members, so it should be featured above the single-member
            // channels.
            addChat("channel", "Big news", bob, addAccount("cy"), addAccount("di"), addAccount("ed")).apply { isPublic = true; username = "bignews" }
        }
        app("discover") {
            waitFor { shows("Featured") && shows("Big news") }
            val top = { name: String -> rule.onAllNodesWithText(name)[0].fetchSemanticsNode().boundsInRoot.top }
            assertTrue(top("Big news") < top("Channel 0"))
            rule.onNode(hasScrollAction()).performScrollToIndex(22)
            // Scrolling to index 27 fails until more results have loaded. Retrying until it
            // succeeds and Channel 9 shows proves the next page was fetched.
            waitFor { runCatching { rule.onNode(hasScrollAction()).performScrollToIndex(27) }.isSuccess && shows("Channel 9") }
            rule.onNode(hasScrollAction()).performScrollToIndex(0)
            type("Search channels and groups", "big")
            rule.onNode(hasSetTextAction()).performImeAction()
            // The search results replace the full list, so Channel 1 disappears.
            waitFor { shows("Discovery") && !shows("Channel 1") }
            click("Subscribe")
            waitFor { stub { ada.id in big.members } && shows("Subscribed") }
            click("Big news")
            reachedChat()
        }
    }

    @Test
    fun aChannelOpenedByANonMemberIsSubscribedFromItsBar() {
        val news = addChat("channel", "Town news", bob).apply { stub { isPublic = true; username = "townnews" } }
        app("chat/${news.id}") {
            // The last Subscribe node is the one in the channel's bottom bar.
            click("Subscribe", last = true)
            waitFor { stub { ada.id in news.members } }
        }
    }

    @Test
    fun qrFromTheGalleryOpensTheProfileItLinksTo() = app {
        clickIcon("New message")
        click("Scan QR code from gallery")
        waitFor { route() == "qr_scanner_gallery" }
        // The gallery scanner screen has its own button with the same label, and tapping it starts
        // the picker that pickQr answers.
        click("Scan QR code from gallery")
        pickQr("https://messenger.example/u/@bob")
        waitFor { shows("@bob") && shows("Share contact") }
    }

    @Test
    fun securityVerificationVerifiesByTheContactsQrCode() {
        val (direct, number) = stub { state.directChat(ada.id, bob.id) to server.people.safetyNumber(ada.id, bob.id) }
        app("security_verification/${direct.id}") {
            // The screen shows the safety number, so its first five characters appear.
            waitFor { shows(number.take(5)) }
            click("Scan QR code")
            waitFor { route() == "qr_scanner" }
            click("Scan QR code from gallery")
            // A QR code of the number itself marks Bob as verified once scanned.
            pickQr(number)
            waitFor { stub { bob.id in server.people.verified[ada.id].orEmpty() } && shows("Verified") }
        }
    }

    @Test
    fun rulesSafetyNumberMatchAndPublicUsernameForm() {
        // A match ignores how the digit groups are split (newline or space). One differing digit,
        // or a profile link, does not match.
        assertTrue(matchesSafetyNumber("12345 67890\n11111", "12345 67890 11111"))
        assertFalse(matchesSafetyNumber("12345 67890 11112", "12345 67890 11111"))
        assertFalse(matchesSafetyNumber("https://messenger.example/u/@bob", "12345"))
        // A clean code that the search for a code in a photo misses is still read
        val number = "50737 34842 57124 13762 41738 79561 35207 43684 59658 69969 17556 08295"
        // A QR image made by qrBitmap decodes back to the same twelve groups.
        assertEquals(number, decodeQr(qrBitmap(number, 300)))
        assertTrue(PUBLIC_USERNAME.matches("trail_news"))
        // Rejected: a leading digit, two characters, and a hyphen.
        assertFalse(PUBLIC_USERNAME.matches("9trail") || PUBLIC_USERNAME.matches("tr") || PUBLIC_USERNAME.matches("trail-news"))
    }

    private fun pickImage() {
        // Writes a 64×64 image, which stays all black since no pixels are set, as the picked group
        // photo.
        val file = File.createTempFile("pick", ".png").also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
