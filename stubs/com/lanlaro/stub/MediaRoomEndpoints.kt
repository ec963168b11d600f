// Stand-in for the calls' media room server (what the app keeps as its call's room): it only holds each
// room's state (who joined, who is muted, whether it is connected or ended). No audio or video flows through it.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure

class MediaRoomEndpoints(private val server: StubServer) {
    private val state get() = server.state

    class Room(val id: String) {
        /** User ids in the room, in joining order. */
        val participants = linkedSetOf<String>()
        val muted = mutableSetOf<String>()
        var ended = false
    }

    val rooms = linkedMapOf<String, Room>()

    /** Called with (room, user id) when someone joins: a direct call's callee joining answers it. */
    var onJoin: (Room, String) -> Unit = { _, _ -> }

    fun open(): Room = Room(state.newId("room")).also { rooms[it.id] = it }

    fun join(roomId: String, userId: String): Room {
        val room = rooms[roomId] ?: throw Failure(404, "ROOM_NOT_FOUND", "Room not found")
        if (room.ended) throw Failure(410, "ROOM_ENDED", "The call has ended")
        room.participants += userId
        onJoin(room, userId)
        return room
    }

    fun end(room: Room) {
        room.ended = true
        room.participants.clear()
        room.muted.clear()
    }

    fun register() {
        state.onReset { rooms.clear() }
        server.route("POST", "rooms/{}/join") { call -> roomJson(join(call.params[0], call.userId!!), call.userId) }
        server.route("POST", "rooms/{}/mute") { call ->
            val room = inRoom(call)
            if (call.body.get("muted")?.asBoolean == true) room.muted += call.userId!! else room.muted -= call.userId!!
            roomJson(room, call.userId)
        }
        server.route("POST", "rooms/{}/leave") { call ->
            val room = rooms[call.params[0]] ?: throw Failure(404, "ROOM_NOT_FOUND", "Room not found")
            room.participants -= call.userId!!
            room.muted -= call.userId
            roomJson(room, call.userId)
        }
        server.route("POST", "rooms/{}/end") { call -> inRoom(call).also { end(it) }.let { roomJson(it, call.userId) } }
        server.route("GET", "rooms/{}") { call ->
            roomJson(rooms[call.params[0]] ?: throw Failure(404, "ROOM_NOT_FOUND", "Room not found"), call.userId)
        }
    }

    private fun inRoom(call: StubServer.Call): Room {
        val room = rooms[call.params[0]] ?: throw Failure(404, "ROOM_NOT_FOUND", "Room not found")
        if (call.userId !in room.participants) throw Failure(403, "NOT_IN_ROOM", "You are not in this call")
        return room
    }

    /** The room as [viewer] sees it: "connected" while they are in it. */
    private fun roomJson(room: Room, viewer: String?) = mapOf(
        "room_id" to room.id,
        "connection_state" to when {
            room.ended -> "ended"
            viewer in room.participants -> "connected"
            else -> "disconnected"
        },
        "ended" to room.ended,
        "participants" to room.participants.map { id ->
            mapOf("user_id" to id, "name" to (state.accounts[id]?.displayName ?: ""), "muted" to (id in room.muted))
        },
    )
}
