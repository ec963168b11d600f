// The chat extras of the server stand-in (see StubServer): live locations (a location message that follows the
// sender, moved to each position they send, until its time runs out or they stop it), polls (one vote per member, which a new vote moves; the creator
// closes them) and matching address-book emails to accounts.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.time.Instant

class ExtrasEndpoints(private val server: StubServer) {
    private val state get() = server.state
    /** Only its JSON shapes are used. */
    private val messages = MessageEndpoints(server)

    class Poll(val id: String, val question: String, val creatorId: String, val options: List<Pair<String, String>>) {
        /** user id -> option id. */
        val votes = linkedMapOf<String, String>()
        var closed = false
    }

    /** (chat, user) -> the location message they are sharing live. */
    val live = hashMapOf<Pair<String, String>, String>()
    /** message id -> its poll. */
    val polls = linkedMapOf<String, Poll>()

    fun register() {
        state.onReset { live.clear(); polls.clear() }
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
        server.route("PUT", "chats/{}/live-location") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val id = live[chat.id to me] ?: throw Failure(404, "NOT_SHARING", "You are not sharing your location here")
            val message = state.messages.first { it.id == id }
            val until = Regex("\"live_until\":\"([^\"]*)\"").find(message.content)!!.groupValues[1]
            if (Instant.parse(until) <= Instant.now()) {
                live.remove(chat.id to me)
                throw Failure(404, "NOT_SHARING", "You are not sharing your location here")
            }
            val lat = call.body.get("lat")?.asDouble ?: Double.NaN
            val lng = call.body.get("lng")?.asDouble ?: Double.NaN
            if (!(lat in -90.0..90.0 && lng in -180.0..180.0)) throw Failure(400, "VALIDATION_ERROR", "Not a position")
            message.content = """{"lat":$lat,"lng":$lng,"live_until":"$until"}"""
            messages.messageJson(message, me)
        }
        server.route("DELETE", "chats/{}/live-location") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val id = live.remove(chat.id to me) ?: throw Failure(404, "NOT_SHARING", "You are not sharing your location here")
            messages.messageJson(end(id), me)
        }
        server.route("POST", "chats/{}/polls") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            if (chat.type == "direct") throw Failure(400, "VALIDATION_ERROR", "Polls are for groups and channels")
            if (chat.type == "channel" && chat.members[me] !in setOf("owner", "admin")) throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
            messages.requireMediaRight(chat, me)
            val question = call.str("question").orEmpty().trim()
            val options = call.body.getAsJsonArray("options")?.map { it.asString.trim() }.orEmpty().filter { it.isNotEmpty() }
            if (question.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The poll needs a question")
            if (options.size !in 2..10) throw Failure(400, "VALIDATION_ERROR", "A poll has 2 to 10 options")
            val name = state.accounts[me]?.displayName.orEmpty()
            val message = state.postMessage(chat.id, me, "$name created a poll: \"$question\"", "system").apply { topicId = call.str("topic_id") }
            polls[message.id] = Poll(state.newId("p"), question, me, options.map { state.newId("o") to it })
            messages.messageJson(message, me)
        }
        server.route("GET", "messages/{}/poll") { call -> pollJson(pollFor(call), call.userId!!) }
        server.route("POST", "messages/{}/poll/vote") { call ->
            val poll = pollFor(call)
            val option = call.str("option_id")
            if (poll.closed) throw Failure(409, "POLL_CLOSED", "The poll is closed")
            if (poll.options.none { it.first == option }) throw Failure(400, "VALIDATION_ERROR", "No such option")
            poll.votes[call.userId!!] = option!!
            pollJson(poll, call.userId)
        }
        server.route("POST", "messages/{}/poll/close") { call ->
            val poll = pollFor(call)
            if (poll.creatorId != call.userId) throw Failure(403, "NOT_ALLOWED", "Only the poll's creator can close it")
            poll.closed = true
            pollJson(poll, call.userId)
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

    private fun pollFor(call: StubServer.Call): Poll {
        val message = state.messages.firstOrNull { it.id == call.params[0] } ?: throw Failure(404, "MESSAGE_NOT_FOUND", "Message not found")
        state.chatFor(message.chatId, call.userId!!)
        return polls[message.id] ?: throw Failure(404, "POLL_NOT_FOUND", "Poll not found")
    }

    private fun pollJson(poll: Poll, me: String) = mapOf(
        "id" to poll.id, "question" to poll.question, "creator_id" to poll.creatorId, "is_closed" to poll.closed,
        "total_votes" to poll.votes.size,
        "options" to poll.options.map { (id, text) ->
            mapOf("id" to id, "text" to text, "vote_count" to poll.votes.values.count { it == id }, "voted_by_me" to (poll.votes[me] == id))
        },
    )

    companion object {
        const val MAX_LIVE_SECONDS = 24 * 3600
    }
}
