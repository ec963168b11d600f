/*
 * Checks rules below the screens by calling app code directly: AES envelopes for direct messages,
 * attachment metadata parsing, export file naming and who may recall a message. The recall test
 * runs a ChatViewModel against the stub and uses waitUntil to pump the main looper while it waits.
 * The export test composes its own content on the test activity to obtain a result launcher.
 */
package com.lanlaro.app

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.lanlaro.app.crypto.DmAesMode
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.repository.EncryptionRepository
import com.lanlaro.app.ui.components.extractAttachmentCaption
import com.lanlaro.app.ui.components.isAttachmentMetadataJson
import com.lanlaro.app.ui.navigation.routes.handleExportEffect
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.ExportState
import com.lanlaro.stub.StubState
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest : ChatUiTestBase() {
    /**
     * Polls [condition] for up to 5 s, running queued main-looper work each round so coroutines
     * posted to the main thread progress; check fails with "timed out" once the limit passes.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun aesEnvelopesOpenOnlyWithTheChatsCodeElseShowLocked() {
        val context = rule.activity
        // The envelope is sealed with one code; reading it needs that same code saved for the
        // chat.
        val envelope = DmAesMode.encrypt("tulip", "meet at 6")
        assertTrue(DmAesMode.isAesEnvelope(envelope))
        // No code is saved for c1 yet, so display decryption gives null.
        assertNull(DmAesMode.decryptForDisplay(context, "c1", envelope))
        DmAesMode.saveCode(context, "c1", "tulip")
        assertEquals("meet at 6", DmAesMode.decryptForDisplay(context, "c1", envelope))
        // Saving a different code replaces the first one, and the envelope is locked again.
        DmAesMode.saveCode(context, "c1", "rose")
        assertNull(DmAesMode.decryptForDisplay(context, "c1", envelope))
        // With the wrong code saved, the repository shows the locked placeholder string, while
        // plain content passes through unchanged.
        val locked = EncryptionRepository.decryptIfNeeded(Message(id = "m1", chatId = "c1", content = envelope)).text()
        assertEquals(context.getString(com.pandatalk.app.debug.R.string.dm_aes_locked_placeholder), locked)
        assertEquals("plain", EncryptionRepository.decryptIfNeeded(Message(chatId = "c1", content = "plain")).text())
    }

    @Test
    fun attachmentMetadataIsJsonWithAFileKeyAndItsCaptionIsTrimmed() {
        // The caption is trimmed, " Look " becoming Look, even though this input carries a quote
        // before the brace.
        assertEquals("Look", extractAttachmentCaption("\"{\"file_id\":\"f1\",\"caption\":\" Look \"}"))
        // A caption of only spaces counts as none, and text that is not JSON gives null.
        assertNull(extractAttachmentCaption("{\"file_id\":\"f1\",\"caption\":\"  \"}"))
        assertNull(extractAttachmentCaption("caption: Look"))
        assertNull(extractAttachmentCaption("{broken"))
        // Metadata needs a file key such as mime, and leading spaces are allowed; a caption alone,
        // broken JSON or a bare web address do not qualify.
        assertTrue(isAttachmentMetadataJson(" {\"mime\":\"image/png\"}"))
        assertFalse(isAttachmentMetadataJson("{\"caption\":\"Look\"}"))
        assertFalse(isAttachmentMetadataJson("{\"url\":"))
        assertFalse(isAttachmentMetadataJson("https://example.org"))
    }

    @Test
    fun exportFileNameKeepsLettersDigitsSpacesUpTo50CharsElseChat() {
        // Worked cases: the slash and question mark drop out while Cyrillic letters, digits and
        // the space stay; a name with nothing kept falls back to chat; 60 letters are cut to 50.
        val names = listOf("Plan/Q3? Отдел" to "mars_talk_PlanQ3 Отдел.json", "?!/" to "mars_talk_chat.json",
            "a".repeat(60) to "mars_talk_${"a".repeat(50)}.json")
        val vm = ChatViewModel()
        rule.activity.setContent {
            // handleExportEffect needs a real launcher, so the test composes one on the activity.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) {}
            LaunchedEffect(Unit) {
                for ((chatName, _) in names) {
                    // Each Ready state should start one create-document request titled with its
                    // file name.
                    handleExportEffect(rule.activity, ExportState.Ready(chatName), vm, launcher, mutableStateOf(null), mutableStateOf(null))
                }
            }
        }
        val started = mutableListOf<String?>()
        rule.waitUntil(10_000) {
            // Each poll takes the next started request, if any, and records its suggested title.
            shadowOf(rule.activity).nextStartedActivityForResult?.let { started += it.intent.getStringExtra(Intent.EXTRA_TITLE) }
            started.size == names.size
        }
        // Compared as sets, so the order of the requests does not matter.
        assertEquals(names.map { it.second }.toSet(), started.toSet())
    }

    @Test
    fun recallIsForTheSenderAndGroupAdminsOnly() {
        val (fromU2, fromU1) = synchronized(state) {
            // u3 is the only admin; u1 and u2 are plain members.
            for (id in listOf("u1", "u2", "u3")) state.accounts[id] = StubState.Account(id, id, id.uppercase(), "")
            val group = StubState.StubChat("g1", "group", "Team", linkedMapOf("u1" to "member", "u2" to "member", "u3" to "admin"))
            state.chats[group.id] = group
            // The view model's calls go out with u1's session token.
            ApiClient.token = state.openSession("u1").first
            state.postMessage(group.id, "u2", "from u2") to state.postMessage(group.id, "u1", "from u1")
        }
        val vm = ChatViewModel()
        val status = mutableStateOf<String?>(null)
        // Collects status messages into status so the refusal text can be read.
        vm.viewModelScope.launch { vm.observeStatusMessages(status, mutableStateOf(null)) }
        vm.loadChat(fromU2.chatId)
        waitUntil { vm.chatDetailState.value.messages.size == 2 }

        // u1 is neither sender nor admin, so the recall is refused and the message stays on the
        // server.
        vm.recallMessage(fromU2.id)
        waitUntil { status.value != null }
        assertEquals("You can only delete your own messages for everyone", status.value)
        assertTrue(synchronized(state) { fromU2 in state.messages })
        // u1's own message can be recalled, leaving one.
        vm.recallMessage(fromU1.id)
        waitUntil { vm.chatDetailState.value.messages.size == 1 }
        assertFalse(synchronized(state) { fromU1 in state.messages })

        // Switching the global token to u3 makes the same view model act as the admin, who may
        // recall u2's message.
        ApiClient.token = synchronized(state) { state.openSession("u3").first }
        vm.recallMessage(fromU2.id)
        waitUntil { vm.chatDetailState.value.messages.isEmpty() }
        assertTrue(synchronized(state) { state.messages.isEmpty() })
    }
}
