/*
 * Covers attaching media in a chat: a picked file, gallery picks through the preview, a camera
 * shot, cancelling and retrying an upload, and the size check run before sending. Tests answer the
 * app's started-for-result activities themselves through Robolectric's shadow activity. The
 * started helper waits for the intent, pick replies with content URIs in ClipData, and shared
 * writes cache files and exposes them through the app's FileProvider. After a send, the stub
 * server's file store is read under the state lock. Its attached map goes from message id to file
 * ids, and its files map goes from each id to the stored name, type and bytes.
 */
package com.lanlaro.app

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.core.content.FileProvider
import com.lanlaro.app.ui.screens.checkMediaFileSizes
import com.lanlaro.stub.StubServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UploadsTest : ChatUiTestBase() {
    private val store get() = StubServer.shared.files
    /**
     * The activity exists only once the rule has launched it, so it is fetched on each use rather
     * than when the test object is built.
     */
    private val ctx get() = rule.activity

    @Before
    fun mapFileTypes() {
        // The device's file types, which content providers answer from
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png"); addExtensionMimeTypeMapping("pdf", "application/pdf")
            addExtensionMimeTypeMapping("jpg", "image/jpeg"); addExtensionMimeTypeMapping("mp4", "video/mp4")
        }
    }

    /**
     * Fixes the text that marks the chat as open to Bo's first message.
     */
    private fun openTeam() = rule.openTeam(ready = "welcome aboard")
    /**
     * Opens the attach menu, waits for the option, then taps the last node whose text is exactly
     * that option.
     */
    private fun attach(option: String) {
        rule.onNodeWithContentDescription("File").tap()
        waitFor(option)
        rule.onAllNodesWithText(option).onLast().tap()
    }
    /** The next activity started for a result, once the app has started it. */
    private fun started(): Intent {
        val shadow = shadowOf(ctx)
        // peek leaves the intent queued, so the read below consumes that same intent.
        until { shadow.peekNextStartedActivityForResult() != null }
        return shadow.nextStartedActivityForResult.intent
    }
    /** The picker started for a result answers with [uris]. */
    private fun pick(vararg uris: Uri) {
        // ClipData needs its first item at creation, and the other URIs are added after it in
        // order. pick(a, b) gives items [a, b]. At least one URI is required, because uris[0]
        // throws otherwise.
        val clip = ClipData.newRawUri(null, uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
        // Answers the intent that started() waited for with RESULT_OK and the clip, as a
        // multi-select picker returns its choices.
        shadowOf(ctx).receiveResult(started(), Activity.RESULT_OK, Intent().apply { clipData = clip })
    }
    /** A file in the app's cache, shared as the file provider shares it. */
    private fun shared(name: String, bytes: ByteArray? = null, size: Long = 0): Uri {
        val file = File(ctx.cacheDir, name)
        // Given bytes, the file holds them. Otherwise setLength sizes the file to size bytes
        // without writing data, so 100 MiB costs no writes.
        if (bytes != null) file.writeBytes(bytes) else RandomAccessFile(file, "rw").use { it.setLength(size) }
        // The authority is the package name plus ".fileprovider". getUriForFile throws unless a
        // declared provider matches it and covers the cache directory.
        return FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
    }
    private fun sentFiles(chatId: String) = synchronized(state) {
        // Takes the chat's newest message and maps each of its attached file ids to the stored
        // file. getValue throws if that message has no attachments, so callers wait on attached
        // first.
        store.attached.getValue(state.messages.last { it.chatId == chatId }.id).map { store.files.getValue(it) }
    }

    @Test
    fun aPickedFileIsUploadedAndShownAsAFileCard() {
        val team = openTeam()
        attach("File")
        val bytes = "%PDF-1.4 minutes".toByteArray()
        pick(shared("minutes.pdf", bytes))
        rule.onNodeWithContentDescription("Send").tap()
        // Uploading is asynchronous, so the stored files are read only once some message has
        // attachments.
        until { synchronized(state) { store.attached.isNotEmpty() } }
        // single() also asserts that exactly one file was stored.
        val stored = sentFiles(team.id).single()
        assertEquals("minutes.pdf", stored.name)
        assertEquals("application/pdf", stored.mime)
        assertArrayEquals(bytes, stored.bytes)
        waitFor("application/pdf")
    }

    @Test
    fun galleryPicksGoThroughThePreviewAndLeaveAsOneMessage() {
        val team = openTeam()
        val pictures = (1..3).map { "picture $it".toByteArray() }
        attach("Photo")
        // Shares p0.png, p1.png and p2.png, holding "picture 1" to "picture 3".
        pick(*pictures.mapIndexed { i, bytes -> shared("p$i.png", bytes) }.toTypedArray())
        waitFor("Compress images")
        // The first one is taken out, the rest leave uncompressed under a caption
        rule.onNodeWithContentDescription("Remove").tap()
        // The preview has a single toggleable node. The exact byte comparison below only passes if
        // this tap leaves the pictures uncompressed.
        rule.onNode(isToggleable()).tap()
        type("Add a caption…", "our trip")
        // Several Send nodes exist while the preview is open, and the last of them is tapped.
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        until { synchronized(state) { store.attached.isNotEmpty() } }
        assertEquals("our trip", synchronized(state) { state.messages.last { it.chatId == team.id }.content })
        // Arrays compare by identity, so each is turned into a list. The order must be p1, then
        // p2, once p0 is removed.
        assertEquals(pictures.drop(1).map { it.toList() }, sentFiles(team.id).map { it.bytes.toList() })
        // Drawn as an album of the two pictures, with the caption under it
        until { listOf("p1.png", "p2.png").all { rule.onAllNodesWithContentDescription(it).fetchSemanticsNodes().isNotEmpty() } }
        waitFor("our trip")
    }

    @Test
    fun aCameraShotIsPreviewedThenSentAsAnImage() {
        val team = openTeam()
        // Granted before the tap, so the next activity started for a result is expected to be the
        // capture intent.
        shadowOf(ctx.application).grantPermissions(Manifest.permission.CAMERA)
        attach("Camera")
        val capture = started()
        // The app names the URI to write into as EXTRA_OUTPUT. The test plays the camera's part by
        // writing a 2000 by 1000 JPEG there.
        val target = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val image = java.awt.image.BufferedImage(2000, 1000, java.awt.image.BufferedImage.TYPE_INT_RGB)
        ctx.contentResolver.openOutputStream(target)!!.use { javax.imageio.ImageIO.write(image, "jpg", it) }
        // The result carries no data, because the image already sits at the output URI.
        shadowOf(ctx).receiveResult(capture, Activity.RESULT_OK, Intent())
        waitFor("Add a caption…")
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        until { synchronized(state) { store.attached.isNotEmpty() } }
        val stored = sentFiles(team.id).single()
        assertEquals("image/jpeg", stored.mime)
        assertEquals("image", synchronized(state) { state.messages.last { it.chatId == team.id }.type })
        // Compressed on the way: no side is over 1280 pixels
        assertEquals(1280, javax.imageio.ImageIO.read(stored.bytes.inputStream()).width)
        // The image is drawn with its stored file name as content description.
        until { rule.onAllNodesWithContentDescription(stored.name).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aCancelledUploadStaysFailedUntilRetried() {
        val team = openTeam()
        // The single-count latch holds the clip's first read until countDown.
        val gate = java.util.concurrent.CountDownLatch(1)
        val clip = Uri.parse("content://media.test/clip.mp4")
        // Reading waits for the test, as a slow storage would
        shadowOf(ctx.contentResolver).registerInputStreamSupplier(clip) {
            object : java.io.InputStream() {
                /**
                 * lazy delays the wait until the first read(), so opening the stream does not
                 * block; only reading it does.
                 */
                val bytes by lazy { gate.await(); "clip bytes".byteInputStream() }
                override fun read() = bytes.read()
            }
        }
        attach("Photo")
        // Two files leave as one message, shown as sending while they upload
        pick(clip, shared("p.png", "picture".toByteArray()))
        rule.onAllNodesWithContentDescription("Send").onLast().tap()
        until { rule.onAllNodesWithContentDescription("Cancel").fetchSemanticsNodes().isNotEmpty() }
        // Cancels while the clip's read is still held by the latch.
        rule.onAllNodesWithContentDescription("Cancel").onLast().tap()
        // Releasing the latch after the cancel lets the held read return. The cancelled upload
        // must still store nothing.
        gate.countDown()
        until { rule.onAllNodesWithContentDescription("Retry").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(synchronized(state) { store.files.isEmpty() })
        rule.onAllNodesWithContentDescription("Retry").onLast().tap()
        until { synchronized(state) { store.attached.isNotEmpty() } }
        // Retry opens a fresh stream, and the latch is already at zero, so both files upload in
        // their original order.
        assertEquals(listOf("video/mp4", "image/png"), sentFiles(team.id).map { it.mime })
    }

    @Test
    fun sizeLimitIsTheMaximumFileSizeSavedInDataAndStorage() {
        // Stores 100 under max_file_size in the preferences file the app reads, and the checks
        // below treat it as 100 MiB (100 shl 20 bytes).
        ctx.getSharedPreferences("mars_data_storage", 0).edit().putInt("max_file_size", 100).commit()
        val error = mutableStateOf<String?>(null)
        // 20 MiB and exactly 100 MiB both pass, so the limit is inclusive.
        checkMediaFileSizes(listOf(shared("a.png", size = 20L shl 20), shared("b.mp4", size = 100L shl 20)), ctx, error)
        assertNull(error.value)
        // One byte over 100 MiB fails. The message names video, the type of c.mp4, while d.png at
        // 30 MiB is under the limit.
        checkMediaFileSizes(listOf(shared("c.mp4", size = (100L shl 20) + 1), shared("d.png", size = 30L shl 20)), ctx, error)
        assertEquals("The video is too large to send", error.value)
        // The URI with no file behind it raises no error of its own. The oversized e.png then
        // yields the image message.
        checkMediaFileSizes(listOf(Uri.parse("content://media.test/gone.png"), shared("e.png", size = (100L shl 20) + 1)), ctx, error)
        assertEquals("The image is too large to send", error.value)
    }
}
