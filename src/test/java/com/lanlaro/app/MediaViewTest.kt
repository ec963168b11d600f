/*
 * Tests chat attachments through the UI on a phone-sized Robolectric screen, signed in as Ada.
 * Each test first calls openTeamWith, which puts file bytes in the shared server's file table and
 * ties each file to a new message in Team before the chat opens. The test then taps through
 * attachment cards, the full-screen viewer and Shared media. network() sets the connection type
 * through Robolectric's connectivity shadow, which the auto-download rules depend on. Results are
 * checked against MediaDownloads.localCopy files, intents recorded by the application shadow, the
 * clipboard and the content resolver shadow.
 */
package com.lanlaro.app

import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.onLast
import com.lanlaro.app.viewmodel.MediaDownloads
import com.lanlaro.stub.FileEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.lanlaro.app.data.ViewOnceTracker
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MediaViewTest : ChatUiTestBase() {
    /**
     * A getter rather than a stored value, so each use reads the file endpoints of whatever
     * StubServer.shared is current at that moment.
     */
    private val files get() = StubServer.shared.files

    // A 1x1 PNG
    private val png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==", 0)

    // Bo has posted each of [posts] (file name to its type and bytes; [mark] may flag it) in the group Team; Ada signs in and opens it
    private fun openTeamWith(vararg posts: Pair<String, Pair<String, ByteArray>>, mark: (StubState.StubMessage) -> Unit = {}) =
        rule.openTeam(ready = "welcome aboard") { team ->
            for ((name, file) in posts) {
                // For each post: take a fresh "f" id, store the bytes under it, and post an
                // empty-text message from u2 whose kind comes from the MIME type. mark runs on
                // that message before its id is mapped to the one-element list of file ids.
                val id = state.newId("f")
                files.files[id] = FileEndpoints.StoredFile(name, file.first, file.second)
                files.attached[state.postMessage(team.id, "u2", "", FileEndpoints.kindOf(file.first)).also(mark).id] = listOf(id)
            }
        }
    /**
     * Reopens Team from the chat list after Back and waits until the header's members line and the
     * first message both show. Later taps then land on a loaded chat.
     */
    private fun openTeam() {
        tapText("Team")
        until { shown("members") && shown("welcome aboard") }
    }

    @Test
    fun aFileDownloadsIntoTheAppAndOpensInItsApp() {
        // 200,000 bytes whose values cycle 0..255, so a resumed download that drops or reorders a
        // chunk fails the byte-for-byte check at the end.
        val bytes = ByteArray(200_000) { it.toByte() }
        openTeamWith("notes.pdf" to ("application/pdf" to bytes))
        // A second tap pauses the download (the server, busy, has not answered yet): the card offers to resume it
        waitFor("notes.pdf")
        // Both taps run inside one synchronized block on the state. Any server code that takes the
        // same lock must wait until both taps are done, which keeps the second tap ahead of the
        // server's answer.
        synchronized(state) { repeat(2) { rule.onAllNodesWithText("notes.pdf").onLast().tap() } }
        until { described("Resume") }
        tapText("notes.pdf")
        val app = rule.activity.application
        var opened: Intent? = null
        // nextStartedActivity returns null until the app starts something, so this polls until the
        // open-in-app intent appears.
        until { opened = shadowOf(app).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened!!.action to opened!!.type)
        // Builds an attachment with the only stored file id so the test can find the copy the app
        // saved. readBytes then proves the paused-and-resumed download produced the whole file.
        val attachment = com.lanlaro.app.data.model.FileAttachment(fileId = synchronized(state) { files.files.keys.single() }, originalName = "notes.pdf")
        assertArrayEquals(bytes, MediaDownloads.localCopy(app, attachment).readBytes())
    }

    @Test
    fun aViewOncePhotoOpensOnceForItsReceiverAndASpoilerRevealsOnATap() {
        openTeamWith("once.png" to ("image/png" to png), "secret.png" to ("image/png" to png)) {
            // The first image message posted while no message is yet view-once becomes view-once;
            // every other message becomes a spoiler. With the two posts below, once.png is
            // view-once and secret.png is a spoiler.
            if (it.type == "image" && !it.viewOnce && state.messages.none { m -> m.viewOnce }) it.viewOnce = true else it.spoiler = true
        }
        val once = synchronized(state) { state.messages.single { it.viewOnce } }
        tapText("Tap to view")
        until { described("once.png") }
        // Opening the photo alone marks the message consumed in ViewOnceTracker, before the viewer
        // is closed.
        assertTrue(once.id in ViewOnceTracker.consumed)
        rule.onAllNodesWithContentDescription("once.png").onLast().tap()
        until { shown("Photo viewed") }
        // Coming back, the photo is gone for good
        rule.onNodeWithContentDescription("Back").tap()
        openTeam()
        until { shown("Photo viewed") }
        assertFalse(shown("Tap to view"))
        // The spoiler lifts on a tap
        tapText("Tap to reveal")
        until { !shown("Tap to reveal") }
    }

    @Test
    fun videosLoadByThemselvesOnWifiButWaitForATapOnMobileData() {
        // Wi-Fi is set before the chat opens, so the video card must reach Play without a tap.
        network(NetworkCapabilities.TRANSPORT_WIFI)
        openTeamWith("clip.mp4" to ("video/mp4" to ByteArray(1_000) { 1 }))
        until { described("Play") }
        assertFalse(shown("Tap to download"))
        // On mobile data videos wait by default ("mars_media_download" mobile_videos) until asked for
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        rule.onNodeWithContentDescription("Back").tap()
        openTeam()
        tapText("Tap to download")
        until { described("Play") }
    }
    @Test
    fun photosFollowTheirOwnAutoDownloadRule() {
        // On mobile data (the test network) photos load by themselves unless Data and storage turns that off
        rule.activity.getSharedPreferences("mars_media_download", android.content.Context.MODE_PRIVATE).edit().putBoolean("mobile_photos", false).commit()
        openTeamWith("view.png" to ("image/png" to png))
        tapText("Tap to download")
        until { described("view.png") }
    }
    @Test
    fun filesLoadByThemselvesWhereTheirRuleAllows() {
        // On Wi-Fi files load by themselves by default; on mobile data they wait for a tap
        network(NetworkCapabilities.TRANSPORT_WIFI)
        openTeamWith("notes.pdf" to ("application/pdf" to ByteArray(1_000) { 2 }))
        // Nothing is tapped: the wait passes only once the file has downloaded on its own under
        // the Wi-Fi rule.
        val attachment = com.lanlaro.app.data.model.FileAttachment(fileId = synchronized(state) { files.files.keys.single() }, originalName = "notes.pdf")
        until { MediaDownloads.localCopy(rule.activity, attachment).exists() }
    }
    /**
     * Builds capabilities holding only the given transport plus not-roaming and internet, then
     * binds them to the active network. The app's connectivity checks then report that transport.
     */
    private fun network(transport: Int) {
        val connectivity = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun aPhotoOpensInTheViewerWhichPagesCopiesTheLinkSharesAndReplies() {
        openTeamWith("one.png" to ("image/png" to png), "two.png" to ("image/png" to png))
        // Takes the two file ids in the map's iteration order as one and two. The link assertions
        // below expect that order to follow posting order.
        val (one, two) = synchronized(state) { files.files.keys.toList() }
        until { rule.onAllNodesWithContentDescription("one.png").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("one.png").onLast().tap()
        tapText("Copy link")
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // A copied link is the server base URL followed by files/ and the file id.
        assertEquals(StubServer.sharedUrl + "files/$one", clipboard.primaryClip!!.getItemAt(0).text)
        // Swiping to the second photo, then sharing it
        rule.onAllNodes(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).onFirst().performScrollToIndex(1)
        tapText("Copy link")
        assertEquals(StubServer.sharedUrl + "files/$two", clipboard.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithContentDescription("Share").tap()
        var chooser: Intent? = null
        until { chooser = shadowOf(rule.activity.application).nextStartedActivity; chooser != null }
        // A chooser carries the actual send intent in EXTRA_INTENT, so the type is read from that
        // inner intent.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // Download saves the photo into the device's pictures, as the resolver's first insert
        val saved = java.io.ByteArrayOutputStream()
        val resolver = shadowOf(rule.activity.application.contentResolver)
        // The output stream is bound to image id 1, which, per the comment above, is the id of the
        // resolver's first insert. The bytes the app writes there are then captured.
        resolver.registerOutputStream(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        rule.onNodeWithContentDescription("Download").tap()
        // Waits until the byte count matches the PNG size before comparing content, so a partly
        // written stream is not compared.
        until { saved.size() == png.size }
        assertArrayEquals(png, saved.toByteArray())
        // The last insert carries the display name of the page the viewer shows, two.png after the
        // swipe.
        assertEquals("two.png", resolver.insertStatements.last().contentValues.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME))
        // Back closes the viewer
        rule.onAllNodesWithContentDescription("Back").onLast().tap()
        until { !shown("Copy link") }
        // Reply from the viewer closes it and starts a reply to the photo's message
        rule.onAllNodesWithContentDescription("one.png").onLast().tap()
        rule.onAllNodesWithContentDescription("More options").onLast().tap()
        tapText("Reply")
        until { !shown("Copy link") && described("Cancel reply") }
    }

    @Test
    fun aVideoDownloadsThenPlaysInTheViewer() {
        // 50,000 bytes, so the length check below can tell a full copy from a partial one.
        openTeamWith("clip.mp4" to ("video/mp4" to ByteArray(50_000) { 1 }))
        // On mobile data, a video waits to be asked for
        tapText("Tap to download")
        until { rule.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Play").onLast().tap()
        until { shown("Copy link") }
        val attachment = com.lanlaro.app.data.model.FileAttachment(fileId = synchronized(state) { files.files.keys.single() }, originalName = "clip.mp4")
        assertEquals(50_000L, MediaDownloads.localCopy(rule.activity, attachment).length())
        // After playback starts, a Play control still exists inside the viewer dialog.
        rule.onAllNodes(hasContentDescription("Play") and hasAnyAncestor(isDialog())).onFirst().assertExists()
    }

    @Test
    fun sharedMediaOfAChatListsItsPhotosWhichOpenInTheViewer() {
        // The PDF is given PNG bytes on purpose: the tab it lands in follows its declared MIME
        // type, not its content.
        openTeamWith("one.png" to ("image/png" to png), "notes.pdf" to ("application/pdf" to png))
        rule.onNodeWithContentDescription("More").tap()
        tapText("Shared media")
        // The Photos tab must show the photo but not the PDF, while the "· 2" label still shows.
        until { shown("· 2") && shown("one.png") && !shown("notes.pdf") }
        tapText("Files")
        until { shown("notes.pdf") && !shown("one.png") }
        tapText("Photos")
        tapText("one.png")
        until { shown("Copy link") }
    }
}
