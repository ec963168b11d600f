// File store of the server stand-in (see StubServer): uploads (multipart part "file") kept in memory with their
// name and type, served back with that type, and media messages that carry uploaded files with a caption.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse

class FileEndpoints(private val server: StubServer) {
    private val state get() = server.state

    class StoredFile(val name: String, val mime: String, val bytes: ByteArray)

    /** Uploaded files: file id -> file. */
    val files: MutableMap<String, StoredFile> = linkedMapOf()
    /** The files each media message carries, in order: message id -> file ids. */
    val attached = hashMapOf<String, List<String>>()

    fun register() {
        state.onReset { files.clear(); attached.clear() }
        server.route("POST", "files") { call ->
            val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")
                ?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "VALIDATION_ERROR", "Expected a multipart upload")
            val file = MultipartReader(call.request.body.clone(), boundary).use { reader ->
                generateSequence { reader.nextPart() }.firstOrNull { "name=\"file\"" in it.headers["Content-Disposition"].orEmpty() }
                    ?.let { part ->
                        val name = part.headers["Content-Disposition"].orEmpty().substringAfter("filename=\"", "").substringBefore('"')
                        StoredFile(name.ifEmpty { "file" }, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
                    }
            } ?: throw Failure(400, "VALIDATION_ERROR", "No file in the upload")
            if (file.bytes.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The file is empty")
            val id = state.newId("f")
            files[id] = file
            fileJson(id)
        }
        server.route("GET", "files/{}", open = true) { call -> serve(call.params[0], call.request.getHeader("Range")) }
        // The album grid asks for a file by its id this way
        server.route("GET", "files/{}/download", open = true) { call -> serve(call.params[0], call.request.getHeader("Range")) }
        // One message carrying the uploaded files, with the caption as its text
        server.route("POST", "chats/{}/media") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            if (chat.type == "channel" && chat.members[me] !in setOf("owner", "admin")) {
                throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
            }
            server.messages.requireMediaRight(chat, me)
            val ids = call.body.getAsJsonArray("file_ids")?.map { it.asString }.orEmpty()
            if (ids.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "No files to send")
            ids.firstOrNull { it !in files }?.let { throw Failure(404, "NOT_FOUND", "No such file: $it") }
            val message = state.postMessage(chat.id, me, call.str("caption").orEmpty().trim(), kindOf(files.getValue(ids[0]).mime)).apply {
                localClientId = call.str("local_client_id")
                topicId = call.str("topic_id")
            }
            attached[message.id] = ids
            state.flagsOf(chat.id, me).lastReadSeq = message.seq
            MessageEndpoints(server).messageJson(message, me)
        }
    }

    /** The "file_attachment" (the first file) and "attachments" (all of them) of a message's JSON; none for others. */
    fun attachmentsJson(messageId: String): Map<String, Any?> {
        val ids = attached[messageId] ?: return emptyMap()
        val list = ids.map { fileJson(it) + mapOf("file_id" to it, "original_name" to files[it]?.name) }
        return mapOf("file_attachment" to list.first(), "attachments" to list)
    }

    /** The file's bytes; a "Range: bytes=N-" inside the file (a resumed download) gets 206 with the bytes after the first N. */
    private fun serve(id: String, range: String?): MockResponse {
        val file = files[id] ?: throw Failure(404, "NOT_FOUND", "No such file")
        val from = range?.let { Regex("bytes=(\\d+)-").matchEntire(it) }?.groupValues?.get(1)?.toIntOrNull()
        if (from != null && from < file.bytes.size) {
            return MockResponse().setResponseCode(206).setHeader("Content-Type", file.mime)
                .setHeader("Content-Range", "bytes $from-${file.bytes.size - 1}/${file.bytes.size}")
                .setBody(okio.Buffer().write(file.bytes, from, file.bytes.size - from))
        }
        return MockResponse().setHeader("Content-Type", file.mime).setBody(okio.Buffer().write(file.bytes))
    }

    private fun fileJson(id: String): Map<String, Any?> {
        val file = files.getValue(id)
        return mapOf("id" to id, "url" to "files/$id", "name" to file.name, "size" to file.bytes.size, "mime" to file.mime)
    }

    companion object {
        /** The message type a file makes: image, video, audio or file. */
        fun kindOf(mime: String) = when {
            mime.startsWith("image/") -> "image"
            mime.startsWith("video/") -> "video"
            mime.startsWith("audio/") -> "audio"
            else -> "file"
        }
    }
}
