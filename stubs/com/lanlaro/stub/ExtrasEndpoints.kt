// The chat extras of the server stand-in (see StubServer): live locations (a location message that follows the
// sender until its time runs out or they stop it), polls (one vote per member, which a new vote moves; the creator
// closes them) and matching address-book emails to accounts.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.time.Instant

class ExtrasEndpoints(private val server: StubServer) {
    private val state get() = server.state
    /** Only its JSON shapes are used. */
    private val messages = MessageEndpoints(server)

    /** (chat, user) -> the location message they are sharing live. */
    val live = hashMapOf<Pair<String, String>, String>()

    fun register() {
        state.onReset { live.clear() }
        server.route("POST", "chats/{}/live-location") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val lat = call.body.get("lat")?.asDouble ?: Double.NaN
            val lng = call.body.get("lng")?.asDouble ?: Double.NaN
            val seconds = call.body.get("duration_seconds")?.asInt ?: 0
            if (!(lat in -90.0..90.0 && lng in -180.0..180.0)) throw Failure(400, "VALIDATION_ERROR", "Not a position")
            if (seconds !in 60..MAX_LIVE_SECONDS) throw Failure(400, "VALIDATION_ERROR", "Live location lasts from a minute to a day")
            live.remove(chat.id to me)?.let { end(it) }
            val until = Instant.now().plusSeconds(seconds.toLong()).toString()
            val message = state.postMessage(chat.id, me, """{"lat":$lat,"lng":$lng,"live_until":"$until"}""", "location")
            live[chat.id to me] = message.id
            messages.messageJson(message, me)
        }
        server.route("DELETE", "chats/{}/live-location") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val id = live.remove(chat.id to me) ?: throw Failure(404, "NOT_SHARING", "You are not sharing your location here")
            messages.messageJson(end(id), me)
        }
        server.route("POST", "contacts/match") { call ->
            val me = call.userId!!
            val emails = call.body.getAsJsonArray("emails")?.map { it.asString.trim().lowercase() }.orEmpty().toSet()
            val found = state.accounts.values.filter { it.id != me && it.email?.lowercase() in emails }
            mapOf("contacts" to found.map {
                mapOf("user_id" to it.id, "username" to it.username, "display_name" to it.displayName, "avatar_url" to it.avatarUrl)
            })
        }
    }

    /** Ends a live location now. */
    private fun end(messageId: String): StubState.StubMessage {
        val message = state.messages.first { it.id == messageId }
        message.content = message.content.replace(Regex("\"live_until\":\"[^\"]*\""), "\"live_until\":\"${Instant.now()}\"")
        return message
    }

    companion object {
        const val MAX_LIVE_SECONDS = 24 * 3600
    }
}
