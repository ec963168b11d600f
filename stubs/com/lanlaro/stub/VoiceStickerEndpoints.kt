// Voice messages and video notes of the server stand-in (see StubServer): a recording is an uploaded file (in the
// file store) sent with its length, as a voice message or a round video note.
// Stickers: sticker packs (the public ones to explore by name, a page at a time; each account's installed ones), their
// pictures, and sending a sticker of an installed pack.
// GIFs: a library searched by its tags; a found GIF is sent like a sticker.
// Custom emoji: the public packs (and the account's own), whose pictures live in the file store.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import okhttp3.mockwebserver.MockResponse

class VoiceStickerEndpoints(private val server: StubServer) {
    private val state get() = server.state

    fun register() {
        registerRecordings()
        registerStickers()
        registerGifs()
        registerEmoji()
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
        server.messages.requireMediaRight(chat, me)
        val message = state.postMessage(chat.id, me, content, type).apply { topicId = call.str("topic_id") }
        state.flagsOf(chat.id, me).lastReadSeq = message.seq
        return message
    }

    private fun json(message: StubState.StubMessage, me: String) = MessageEndpoints(server).messageJson(message, me)

    // Stickers

    class Sticker(val id: String, val fileId: String, val emoji: String, val bytes: ByteArray)
    class Pack(val id: String, val name: String, val isPublic: Boolean, val stickers: List<Sticker>)

    val packs = mutableListOf<Pack>()
    /** user id -> ids of the sticker packs they installed. */
    val installed = hashMapOf<String, MutableSet<String>>()

    private fun registerStickers() {
        state.onReset { packs.clear(); installed.clear() }
        server.route("GET", "sticker_packs") { call ->
            val me = call.userId!!
            val query = call.query("q").orEmpty().trim()
            val mine = installed[me].orEmpty()
            val found = when (call.query("scope")) {
                "installed" -> packs.filter { it.id in mine }
                else -> packs.filter { it.isPublic }
            }.filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
            val page = (call.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val shown = found.drop((page - 1) * PAGE).take(PAGE)
            mapOf("packs" to shown.map(::packJson), "has_more" to (found.size > page * PAGE))
        }
        server.route("POST", "sticker_packs/{}/install") { call ->
            val pack = packOf(call.params[0])
            installed.getOrPut(call.userId!!) { linkedSetOf() } += pack.id
            packJson(pack)
        }
        server.route("DELETE", "sticker_packs/{}/install") { call ->
            installed[call.userId!!]?.remove(packOf(call.params[0]).id)
            mapOf("removed" to true)
        }
        server.route("GET", "stickers/{}", open = true) { call ->
            val sticker = packs.flatMap { it.stickers }.firstOrNull { it.fileId == call.params[0] } ?: throw Failure(404, "NOT_FOUND", "No such sticker")
            MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(sticker.bytes))
        }
        server.route("POST", "chats/{}/stickers") { call ->
            val me = call.userId!!
            val id = call.str("sticker_id")
            val pack = packs.firstOrNull { p -> p.stickers.any { it.id == id } } ?: throw Failure(404, "NOT_FOUND", "No such sticker")
            if (pack.id !in installed[me].orEmpty()) throw Failure(403, "NOT_ALLOWED", "Add the sticker pack first")
            json(post(call, me, pack.stickers.first { it.id == id }.fileId, "sticker"), me)
        }
    }

    private fun packOf(id: String) = packs.firstOrNull { it.id == id } ?: throw Failure(404, "NOT_FOUND", "No such sticker pack")

    private fun packJson(pack: Pack) = mapOf(
        "id" to pack.id, "name" to pack.name,
        "stickers" to pack.stickers.map { mapOf("id" to it.id, "file_id" to it.fileId, "emoji" to it.emoji) },
    )

    // GIFs

    class Gif(val id: String, val tags: String, val bytes: ByteArray)

    val gifs = mutableListOf<Gif>()

    private fun registerGifs() {
        state.onReset { gifs.clear() }
        server.route("GET", "gifs/search") { call ->
            val query = call.query("q").orEmpty().trim()
            val base = call.request.requestUrl!!.newBuilder().encodedPath("/api/v1/gifs/").query(null).build().toString()
            mapOf("results" to if (query.isEmpty()) emptyList() else gifs.filter { it.tags.contains(query, ignoreCase = true) }.map { base + it.id })
        }
        server.route("GET", "gifs/{}", open = true) { call ->
            val gif = gifs.firstOrNull { it.id == call.params[0] } ?: throw Failure(404, "NOT_FOUND", "No such GIF")
            MockResponse().setHeader("Content-Type", "image/gif").setBody(okio.Buffer().write(gif.bytes))
        }
        // A GIF goes out as a sticker whose content is the GIF's own address on this server
        server.route("POST", "chats/{}/gifs") { call ->
            val url = call.str("url").orEmpty()
            if (gifs.none { url.endsWith("/api/v1/gifs/${it.id}") }) throw Failure(404, "NOT_FOUND", "No such GIF")
            json(post(call, call.userId!!, url, "sticker"), call.userId)
        }
    }

    // Custom emoji

    /** A custom emoji pack; each emoji is (file id in the file store, shortcode). */
    class EmojiPack(val id: String, val name: String, val creatorId: String, val isPublic: Boolean, val emojis: List<Pair<String, String>>)

    val emojiPacks = mutableListOf<EmojiPack>()

    private fun registerEmoji() {
        state.onReset { emojiPacks.clear() }
        server.route("GET", "emoji_packs") { call ->
            val me = call.userId!!
            mapOf("packs" to emojiPacks.filter { it.isPublic || it.creatorId == me }.map { pack ->
                mapOf(
                    "id" to pack.id, "name" to pack.name, "creator_id" to pack.creatorId, "is_public" to pack.isPublic,
                    "emoji_count" to pack.emojis.size, "emojis" to pack.emojis.map { (fileId, code) -> mapOf("file_id" to fileId, "shortcode" to code) },
                )
            })
        }
    }

    companion object {
        /** Sticker packs per page. */
        const val PAGE = 20
    }
}
