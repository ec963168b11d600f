/*
 * Runs MediaDownloads without UI against a 4,000,000-byte file on the stub server. toggle starts,
 * pauses and resumes the download while the progress and paused flows are checked after each call.
 * fetchInto then resumes a partial file on its own, and cancel drops a download under way along
 * with its partial file.
 */
package com.lanlaro.app

import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.FileAttachment
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.viewmodel.MediaDownloads
import com.lanlaro.stub.FileEndpoints
import com.lanlaro.stub.StubServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaViewRulesTest {
    @Test
    fun aDownloadPausesKeepingItsProgressResumesToTheWholeFileAndCancelDropsIt() = runBlocking {
        // The bytes cycle through 0 to 250, so a chunk placed at the wrong offset changes the
        // content and the array comparison fails.
        val bytes = ByteArray(4_000_000) { (it % 251).toByte() }
        StubServer.shared.let { synchronized(it.state) { it.state.reset(); it.files.files["f9"] = FileEndpoints.StoredFile("big.bin", "application/octet-stream", bytes) } }
        ServerConfig.setApiUrl(StubServer.sharedUrl)
        val message = Message(id = "m9", fileAttachment = FileAttachment(fileId = "f9", url = "files/f9", originalName = "big.bin"))
        val context = RuntimeEnvironment.getApplication()
        val progress = MutableStateFlow<Map<String, Float>>(emptyMap())
        val paused = MutableStateFlow<Set<String>>(emptySet())
        // The Unconfined dispatcher runs a started coroutine in the caller until it first
        // suspends, so the second toggle already finds a download under way.
        val downloads = MediaDownloads(CoroutineScope(Dispatchers.Unconfined), progress, paused)
        val done = CompletableDeferred<File>()

        downloads.toggle(context, message) { done.complete(it) }
        // The second toggle pauses the download, keeping its progress entry; the third resumes it.
        downloads.toggle(context, message) { done.complete(it) }
        assertEquals(setOf("m9"), paused.value)
        assertTrue("m9" in progress.value)
        downloads.toggle(context, message) { done.complete(it) }
        assertArrayEquals(bytes, withTimeout(10_000) { done.await() }.readBytes())
        // Completion clears the message from both flows.
        assertTrue(paused.value.isEmpty() && progress.value.isEmpty())
        // A resume asks only for what the partial file lacks and appends it to the bytes it holds
        val held = File(context.cacheDir, "resume.part").apply { writeBytes(ByteArray(1000) { 7 }) }
        // The held file has 1,000 bytes of 7, so the result must be those followed by bytes 1,000
        // to 3,999,999, 4,000,000 bytes in all.
        MediaDownloads.fetchInto(StubServer.sharedUrl + "files/f9", held) {}
        assertArrayEquals(ByteArray(1000) { 7 } + bytes.copyOfRange(1000, bytes.size), held.readBytes())

        // Cancelling a download under way forgets it and its partial file
        val other = message.copy(id = "m10", fileAttachment = message.fileAttachment!!.copy(fileId = "f10", url = "files/f9"))
        downloads.toggle(context, other) {}
        downloads.cancel(context, other)
        assertTrue(paused.value.isEmpty() && "m10" !in progress.value)
        val part = File(MediaDownloads.localCopy(context, other.fileAttachment!!).path + ".part")
        // The partial file is removed after cancel returns, so the test polls every 50 ms for up
        // to 10 seconds.
        withTimeout(10_000) { while (part.exists()) delay(50) }
        assertFalse(File(MediaDownloads.localCopy(context, other.fileAttachment!!).path).exists())
    }
}
