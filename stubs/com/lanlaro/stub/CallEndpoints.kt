// Call records of the server stand-in (see StubServer): direct calls, each with its media room
// (MediaRoomEndpoints), and call links with their join requests.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.time.Duration
import java.time.Instant

class CallEndpoints(private val server: StubServer) {
    private val state get() = server.state

    /** One call between two users; each sees it from their side. */
    class StubCall(
        val id: String,
        val callerId: String,
        val calleeId: String,
        val isVideo: Boolean,
        var status: String,
        val startedAt: Instant,
        var durationSeconds: Int = 0,
        var roomId: String? = null,
    )

    /** A link anyone can join a group call by; people other than its owner wait for approval. */
    class StubCallLink(val id: String, val ownerId: String, val slug: String, val title: String?, val callType: String) {
        var roomId: String? = null
        /** Join requests: user id -> "pending", "approved" or "rejected". */
        val requests = linkedMapOf<String, String>()
    }

    val calls = mutableListOf<StubCall>()
    val links = mutableListOf<StubCallLink>()
    val rooms = MediaRoomEndpoints(server)

    fun register() {
        state.onReset { calls.clear(); links.clear() }
        rooms.register()
        // The callee joining the room answers a ringing call.
        rooms.onJoin = { room, userId ->
            calls.firstOrNull { it.roomId == room.id && it.calleeId == userId && it.status == "ringing" }?.status = "answered"
        }
        server.route("POST", "calls") { call ->
            val calleeId = call.str("callee_id")
            if (calleeId == null || calleeId !in state.accounts || calleeId == call.userId) throw Failure(404, "USER_NOT_FOUND", "User not found")
            if (!server.settings.reaches(call.userId!!, calleeId, "call_me")) throw server.settings.refusal(calleeId, "be called")
            val record = StubCall(state.newId("call"), call.userId!!, calleeId, call.body.get("is_video")?.asBoolean == true,
                "ringing", Instant.now(), roomId = rooms.open().id)
            calls += record
            callJson(record, call.userId)
        }
        server.route("GET", "calls/{}") { call -> callJson(ownCall(call), call.userId!!) }
        // Hanging up: a call nobody answered is missed.
        server.route("POST", "calls/{}/end") { call ->
            val record = ownCall(call)
            when (record.status) {
                "ringing" -> record.status = "missed"
                "answered" -> record.durationSeconds = Duration.between(record.startedAt, Instant.now()).seconds.toInt()
            }
            rooms.rooms[record.roomId]?.let { rooms.end(it) }
            callJson(record, call.userId!!)
        }
        // The caller could not take part (no microphone): "declined" or "error".
        server.route("POST", "calls/status") { call ->
            val status = call.str("status")
            if (status != "declined" && status != "error") throw Failure(400, "VALIDATION_ERROR", "Unknown status")
            val record = calls.firstOrNull { it.roomId == call.str("room_id") && call.userId in listOf(it.callerId, it.calleeId) }
                ?: throw Failure(404, "CALL_NOT_FOUND", "Call not found")
            record.status = status
            rooms.rooms[record.roomId]?.let { rooms.end(it) }
            callJson(record, call.userId!!)
        }
        registerLinks()
        server.route("GET", "calls") { call ->
            val me = call.userId!!
            mapOf("calls" to calls.filter { me == it.callerId || me == it.calleeId }.sortedByDescending { it.startedAt }.map { callJson(it, me) })
        }
    }

    private fun ownCall(call: StubServer.Call): StubCall =
        calls.firstOrNull { it.id == call.params[0] && call.userId in listOf(it.callerId, it.calleeId) }
            ?: throw Failure(404, "CALL_NOT_FOUND", "Call not found")

    private fun registerLinks() {
        server.route("GET", "call-links") { call -> mapOf("links" to links.filter { it.ownerId == call.userId }.map(::linkJson)) }
        server.route("POST", "call-links") { call ->
            val link = StubCallLink(state.newId("link"), call.userId!!, "c" + state.newId("").padStart(6, '0'),
                call.str("title")?.takeIf { it.isNotBlank() }, if (call.str("call_type") == "video") "video" else "voice")
            links += link
            linkJson(link)
        }
        // Revoking deletes the link: it stops working and its call ends.
        server.route("DELETE", "call-links/{}") { call ->
            val link = links.firstOrNull { it.id == call.params[0] && it.ownerId == call.userId }
                ?: throw Failure(404, "LINK_NOT_FOUND", "Call link not found")
            links -= link
            rooms.rooms[link.roomId]?.let { rooms.end(it) }
            mapOf("id" to link.id)
        }
        server.route("POST", "call-links/{}/requests/{}") { call ->
            val link = links.firstOrNull { it.id == call.params[0] && it.ownerId == call.userId }
                ?: throw Failure(404, "LINK_NOT_FOUND", "Call link not found")
            if (link.requests[call.params[1]] != "pending") throw Failure(404, "REQUEST_NOT_FOUND", "Join request not found")
            link.requests[call.params[1]] = if (call.body.get("approve")?.asBoolean == true) "approved" else "rejected"
            linkJson(link)
        }
        // Joining: the owner and approved people get the room; others ask and wait.
        server.route("POST", "call-links/{}/join") { call ->
            val link = links.firstOrNull { it.slug == call.params[0] } ?: throw Failure(404, "LINK_NOT_FOUND", "This call link doesn't work")
            val me = call.userId!!
            val status = if (me == link.ownerId) "approved" else link.requests.getOrPut(me) { "pending" }
            if (status != "approved") return@route mapOf("status" to if (status == "pending") "requested" else status)
            if (rooms.rooms[link.roomId]?.ended != false) link.roomId = rooms.open().id
            mapOf("status" to "joined", "room_id" to link.roomId)
        }
        server.route("DELETE", "call-links/{}/join") { call ->
            links.firstOrNull { it.slug == call.params[0] }?.requests?.remove(call.userId)
            mapOf("status" to "cancelled")
        }
    }

    private fun linkJson(link: StubCallLink) = mapOf(
        "id" to link.id, "slug" to link.slug, "title" to link.title, "call_type" to link.callType,
        "requests" to link.requests.filterValues { it == "pending" }.keys.map { id ->
            mapOf("user_id" to id, "name" to (state.accounts[id]?.displayName ?: ""))
        },
    )

    private fun callJson(call: StubCall, viewer: String): Map<String, Any?> {
        val otherId = if (viewer == call.callerId) call.calleeId else call.callerId
        val other = state.accounts[otherId]
        val chat = state.chats.values.firstOrNull { it.type == "direct" && it.members.keys == setOf(viewer, otherId) }
        return mapOf(
            "id" to call.id, "chat_id" to chat?.id, "other_user_id" to otherId,
            "other_user_name" to (other?.displayName ?: ""), "other_user_avatar" to other?.avatarUrl,
            "is_video" to call.isVideo, "is_outgoing" to (viewer == call.callerId), "status" to call.status,
            "started_at" to call.startedAt.toString(), "duration_seconds" to call.durationSeconds,
            "room_id" to call.roomId,
        )
    }
}
