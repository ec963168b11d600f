package com.lanlaro.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.api.CallStatusRequest
import com.lanlaro.app.data.repository.ChatListRepository
import androidx.compose.runtime.MutableState
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Pieces of the call and sticker-store screens that GroupCallScreenLambda starts.

/** Phase of a call as the call screens show it. */
enum class CallState { CONNECTING, RINGING, CONNECTED, ENDED }

/** A group call's state as reported by the server; [connectionState] is "connected" while this user is in it. */
data class GroupCallState(
    @SerializedName("room_id") val roomId: String? = null,
    @SerializedName("connection_state") val connectionState: String = "",
    @SerializedName("ended") val ended: Boolean = false,
    @SerializedName("participants") val participants: List<RoomParticipant> = emptyList(),
)

data class RoomParticipant(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("muted") val muted: Boolean = false,
)

/** Applies a group-call update to the screen's states; an ended call closes the room and leaves. */
@Suppress("UNCHECKED_CAST")
fun GroupCallScreenLambdaCoroutine(
    tracked: AtomicBoolean,
    state: GroupCallState,
    scope: CoroutineScope,
    onBack: () -> Unit,
    connectionState: MutableState<*>,
    ended: MutableState<*>,
    roomId: MutableState<*>,
    livekitRoom: MutableState<*>,
    pollingJob: MutableState<*>,
): suspend CoroutineScope.() -> Unit = {
    // The screen may have been left (flag cleared) between the update and this run.
    if (tracked.get()) {
        (connectionState as MutableState<Any?>).value = state.connectionState
        state.roomId?.let { (roomId as MutableState<Any?>).value = it }
        if (state.ended) {
            tracked.set(false)
            (ended as MutableState<Any?>).value = true
            (pollingJob.value as? Job)?.cancel()
            (pollingJob as MutableState<Any?>).value = null
            VoiceCallScreenLambda24(livekitRoom)
            onBack()
        }
    }
}

/** Loads the sticker-store packs matching [query] into the store's states. */
fun StickerStoreScreenLoadPacks(
    scope: CoroutineScope,
    isLoading: MutableState<*>,
    packs: MutableState<*>,
    page: MutableIntState,
    hasMore: MutableState<*>,
    error: MutableState<*>,
    query: String,
): Unit = loadStorePacks(scope, isLoading, packs, page, hasMore, error, query)

/** Reports the call in [roomId] as [status] ("declined" or "error") to the server. */
fun reportCallStatusTask(roomId: String, status: String): suspend CoroutineScope.() -> Unit =
    { ChatListRepository.call { reportCallStatus(CallStatusRequest(roomId, status)) } }

/** Leaves the media room held in [room] and clears the state. */
@Suppress("UNCHECKED_CAST")
fun VoiceCallScreenLambda24(room: MutableState<*>) {
    (room.value as? Closeable)?.close()
    (room as MutableState<Any?>).value = null
}
