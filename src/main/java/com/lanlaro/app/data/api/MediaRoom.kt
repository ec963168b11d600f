package com.lanlaro.app.data.api

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The app's side of a call's media room, through the server's room endpoints: [join] enters it,
 * [setMuted] mutes or unmutes this user, and closing leaves it. It carries no audio or video.
 */
class MediaRoom private constructor(val roomId: String) : Closeable {
    private var closed = false

    suspend fun setMuted(muted: Boolean) {
        chatRequest { muteInRoom(roomId, RoomMuteRequest(muted)) }
    }

    /** Leaves the room in the background; closing twice leaves once. */
    override fun close() {
        if (closed) return
        closed = true
        CoroutineScope(Dispatchers.IO).launch { runCatching { chatRequest { leaveRoom(roomId) } } }
    }

    companion object {
        /** Enters room [roomId]; throws [RequestFailure] when the server refuses (for example, the call ended). */
        suspend fun join(roomId: String): MediaRoom {
            chatRequest { joinRoom(roomId) }
            return MediaRoom(roomId)
        }
    }
}
