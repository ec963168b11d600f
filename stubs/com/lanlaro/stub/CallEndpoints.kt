// Call records of the server stand-in (see StubServer).
package com.lanlaro.stub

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
    )

    val calls = mutableListOf<StubCall>()

    fun register() {
        state.onReset { calls.clear() }
        server.route("GET", "calls") { call ->
            val me = call.userId!!
            mapOf("calls" to calls.filter { me == it.callerId || me == it.calleeId }.sortedByDescending { it.startedAt }.map { callJson(it, me) })
        }
    }

    private fun callJson(call: StubCall, viewer: String): Map<String, Any?> {
        val otherId = if (viewer == call.callerId) call.calleeId else call.callerId
        val other = state.accounts[otherId]
        val chat = state.chats.values.firstOrNull { it.type == "direct" && it.members.keys == setOf(viewer, otherId) }
        return mapOf(
            "id" to call.id, "chat_id" to chat?.id, "other_user_id" to otherId,
            "other_user_name" to (other?.displayName ?: ""), "other_user_avatar" to other?.avatarUrl,
            "is_video" to call.isVideo, "is_outgoing" to (viewer == call.callerId), "status" to call.status,
            "started_at" to call.startedAt.toString(), "duration_seconds" to call.durationSeconds,
        )
    }
}
