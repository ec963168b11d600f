/*
 * Exercises voice messages, round video notes, sticker packs, GIF search and custom emoji through
 * the chat UI, plus a check of recording and GIF search rules on the view model alone. The UI
 * tests grant Robolectric permissions on the application and put the stub server's voice, file and
 * message data in place under the state lock. They then open the Team chat and play the hardware's
 * part: speak writes bytes into the recorder's file, and camera results are answered through the
 * activity's shadow. Sent messages are found by sender u1, Ada's id in openTeam, and by type. The
 * server's recordings map holds each one's seconds and whether it is round.
 */
package com.lanlaro.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performImeAction
import androidx.test.core.app.ApplicationProvider
import com.lanlaro.stub.FileEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.VoiceStickerEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The qualifier fixes the screen at 411 by 891 dp for every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VoiceStickersTest : ChatUiTestBase() {
    private val server get() = StubServer.shared
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Waits for the content description, then taps the last node carrying it, since several may
     * show at once.
     */
    private fun tapIcon(text: String) { until { described(text) }; rule.onAllNodesWithContentDescription(text).onLast().tap() }
    /**
     * Returns Ada's newest message of that type, or null if she has sent none.
     */
    private fun sentBy(type: String) = synchronized(state) { state.messages.lastOrNull { it.senderId == "u1" && it.type == type } }

    private fun openTeam() = rule.openTeam(ready = "welcome aboard")

    // The microphone's recording: what the recorder writes into its file
    private fun speak() = until { app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }.orEmpty().onEach { it.writeBytes(ByteArray(64) { 7 }) }.isNotEmpty() }

    @Test
    fun lockedVoiceMessageIsPreviewedSentAndPlays() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openTeam()
        tapIcon("Send voice message")
        // "lock recording" shows once recording has begun, so the recorder's voice_ file should
        // exist for speak to fill.
        until { described("lock recording") }
        speak()
        // Moves the main looper's clock on by 2.1 s, enough for the recorded length to pass the
        // 2.0 s check below.
        ShadowLooper.idleMainLooper(2_100, TimeUnit.MILLISECONDS)
        tapIcon("lock recording")
        // With the recording locked, this tap stops it into the preview instead of sending it.
        tapIcon("Send voice message")
        // The locked recording waits in the preview
        until { shown("Discard") }
        tapIcon("Send voice message")
        until { sentBy("audio") != null }
        val message = sentBy("audio")!!
        synchronized(state) {
            // The length must be at least 2.0 s from the 2.1 s advanced, and round is false for a
            // voice message.
            assertTrue(server.voice.recordings.getValue(message.id).let { (seconds, round) -> seconds!! >= 2.0 && !round })
            // The first attached file holds the 64 bytes that speak wrote.
            assertEquals(64, server.files.files.getValue(server.files.attached.getValue(message.id)[0]).bytes.size)
        }
        until { !shown("Discard") && described("Play") }
        // Gives every source a 2000 ms length and no preparation delay, which Robolectric's player
        // needs before it can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        tapIcon("Play")
        until { described("Pause") }
    }

    @Test
    fun cancelledRecordingSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openTeam()
        tapIcon("Send voice message")
        speak()
        // Cancelling must delete the recorder's file and send nothing.
        tapIcon("Cancel recording")
        until { !described("lock recording") }
        assertTrue(app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }.isNullOrEmpty())
        assertEquals(null, sentBy("audio"))
    }

    @Test
    fun videoNoteFromTheCameraIsSentAsARoundVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        openTeam()
        tapIcon("File")
        tapText("Video message")
        lateinit var activity: Activity
        // onActivity hands over the scenario's activity, whose shadow records the started intents.
        rule.activityRule.scenario.onActivity { activity = it }
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        // The camera records into the file it was given
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // (the provider's "cache" path is the cache directory)
        val recorded = File(app.cacheDir, output.lastPathSegment!!).apply { writeBytes(ByteArray(128) { 1 }) }
        // a 7 s recording
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(recorded)), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000")
        // The result carries no data, because the video is already in the output file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // Here "Send" is node text, not a content description.
        tapText("Send")
        until { sentBy("video") != null }
        // The 7000 ms duration metadata arrives as 7.0 s, and true marks it round.
        assertEquals(7.0 to true, synchronized(state) { server.voice.recordings[sentBy("video")!!.id] })
        // 0:07 is the 7 s length written as minutes and seconds.
        until { described("Play") && shown("0:07") }
    }

    private fun seedPacks() {
        // Each pack holds one sticker, whose id is the pack id plus "-s" and whose file id is the
        // pack id plus "-f".
        fun pack(id: String, name: String, emoji: String) =
            VoiceStickerEndpoints.Pack(id, name, true, listOf(VoiceStickerEndpoints.Sticker("$id-s", "$id-f", emoji, ByteArray(8))))
        synchronized(state) { server.voice.packs += listOf(pack("p1", "Cats", "🐱"), pack("p2", "Dogs", "🐶")) }
    }

    @Test
    fun stickerPackFoundInTheStoreIsAddedAndItsStickerSent() {
        seedPacks()
        openTeam()
        tapIcon("Emoji")
        tapText("Stickers")
        tapText("Sticker store")
        tapText("Explore")
        until { shown("Cats") && shown("Dogs") }
        type("Search sticker packs", "dog")
        // Submits the search with the keyboard action on the field that now holds "dog".
        rule.onNode(hasSetTextAction() and hasText("dog")).performImeAction()
        until { !shown("Cats") }
        // Only the Dogs pack is left in the results, so this Add is its button.
        tapText("Add")
        // Ada's installed packs must be exactly p2, and the button must turn to Remove.
        until { synchronized(state) { server.voice.installed["u1"] == setOf("p2") } && shown("Remove") }
        tapText("My packs")
        until { shown("Dogs") && shown("Remove") }
        // Restricting to a dialog ancestor picks the store's Back over any Back outside it.
        rule.onNode(hasContentDescription("Back") and hasAnyAncestor(isDialog())).tap()
        tapIcon("🐶")
        // A sticker message's content is the sticker's file id, p2-f.
        until { synchronized(state) { sentBy("sticker")?.content } == "p2-f" }
        until { described("Sticker") }
    }

    @Test
    fun foundGifIsSentAndShows() {
        synchronized(state) { server.voice.gifs += listOf(VoiceStickerEndpoints.Gif("g1", "cat funny", ByteArray(8)), VoiceStickerEndpoints.Gif("g2", "dog", ByteArray(8))) }
        openTeam()
        tapIcon("Emoji")
        type("Search GIFs", "cat")
        // Exactly one result is expected, since only g1's tags contain "cat".
        until { rule.onAllNodesWithContentDescription("GIF").fetchSemanticsNodes().size == 1 }
        tapIcon("GIF")
        // The content is a URL, and only its ending, the GIF's path, is checked.
        until { synchronized(state) { sentBy("sticker")?.content }?.endsWith("/api/v1/gifs/g1") == true }
        until { described("Sticker") }
    }

    @Test
    fun customEmojiPackIsAddedAndItsEmojiSentAsItsCode() {
        synchronized(state) {
            // Stores file f9, which the emoji pack below refers to by id.
            server.files.files["f9"] = FileEndpoints.StoredFile("party.png", "image/png", ByteArray(8))
            // Pack e1, owned by u2, maps file f9 to the code "party".
            server.voice.emojiPacks += VoiceStickerEndpoints.EmojiPack("e1", "Party pack", "u2", true, listOf("f9" to "party"))
        }
        openTeam()
        tapIcon("Emoji")
        tapText("Custom")
        tapText("Add")
        until { described(":party:") }
        tapIcon(":party:")
        // The picker closes once the emoji is picked.
        until { !shown("Custom") }
        // The emoji sits in the message field and is sent as the text ":party:".
        rule.onNodeWithContentDescription("Send").tap()
        until { synchronized(state) { state.messages.any { it.senderId == "u1" && it.content == ":party:" } } }
        // The picker remembers it as the recent one
        tapIcon("Emoji")
        tapText("Custom")
        until { shown("Recent") }
    }
}

/** The rules under the voice and GIF jobs, on the view model alone. */
@RunWith(RobolectricTestRunner::class)
class VoiceStickersRulesTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun tooShortRecordingIsDroppedAndBlankGifSearchClears() {
        // Built directly, with no screen, to test its rules alone.
        val vm = com.lanlaro.app.viewmodel.ChatViewModel()
        vm.startVoiceRecording(app)
        assertTrue(vm.voiceRecordingState.value.isRecording)
        // Lets only half a second pass on the looper clock before stopping.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        vm.stopVoiceRecording("c1")
        val voice = vm.voiceRecordingState.value
        // The short recording is dropped: it is not recording, not previewing and not sending.
        assertTrue(!voice.isRecording && !voice.isPreviewReady && !voice.isSending)
        assertTrue(app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }.isNullOrEmpty())

        // A query of only spaces clears the results and leaves loading false.
        vm.onSearchGifs("  ")
        assertEquals(emptyList<String>() to false, vm.gifResults.value to vm.gifLoading.value)
    }
}
