// Voice messages and video notes of the server stand-in (see StubServer): a recording is an uploaded file (in the
// file store) sent with its length, as a voice message or a round video note.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import okhttp3.mockwebserver.MockResponse

class VoiceStickerEndpoints(private val server: StubServer) {
    private val state get() = server.state

    fun register() {
        registerRecordings()
    }

    /** Voice messages and video notes: message id -> (length in seconds, round video). */
    val recordings = hashMapOf<String, Pair<Double?, Boolean>>()

    private fun registerRecordings() {
        state.onReset { recordings.clear() }
        server.route("POST", "chats/{}/recordings") { call ->
            val me = call.userId!!
            val fileId = call.str("file_id")
            val file = server.files.files[fileId] ?: throw Failure(404, "NOT_FOUND", "No such file: $fileId")
            val videoNote = call.body.get("is_video_note")?.asBoolean == true
            val kind = if (videoNote) "video" else "audio"
            if (!file.mime.startsWith("$kind/")) throw Failure(400, "VALIDATION_ERROR", "A ${if (videoNote) "video note" else "voice message"} must be $kind")
            val message = post(call, me, "", kind)
            server.files.attached[message.id] = listOf(fileId!!)
            recordings[message.id] = call.body.get("duration")?.takeIf { !it.isJsonNull }?.asDouble to videoNote
            json(message, me)
        }
    }

    /** The length and round shape of a recording, inside the message's JSON (after the file store's part). */
    fun recordingJson(messageId: String): Map<String, Any?> {
        val (duration, videoNote) = recordings[messageId] ?: return emptyMap()
        @Suppress("UNCHECKED_CAST")
        val file = server.files.attachmentsJson(messageId)["file_attachment"] as Map<String, Any?>
        return mapOf("file_attachment" to file + ("duration" to duration), "is_video_note" to videoNote)
    }

    private fun post(call: StubServer.Call, me: String, content: String, type: String): StubState.StubMessage {
        val chat = state.chatFor(call.params[0], me)
        if (chat.type == "channel" && chat.members[me] !in setOf("owner", "admin")) throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
        val message = state.postMessage(chat.id, me, content, type)
        state.flagsOf(chat.id, me).lastReadSeq = message.seq
        return message
    }

    private fun json(message: StubState.StubMessage, me: String) = MessageEndpoints(server).messageJson(message, me)
}
