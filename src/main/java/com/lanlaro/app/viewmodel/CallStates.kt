package com.lanlaro.app.viewmodel

import com.lanlaro.app.data.model.CallLink
import com.lanlaro.app.data.model.CallRecord

// States of ChatViewModel's call flows.

/** The direct call this user started: [call] once the server has created it; [ended] after hang-up or failure. */
data class ActiveCallState(
    val userId: String? = null,
    val isVideo: Boolean = false,
    val call: CallRecord? = null,
    val ended: Boolean = false,
    val error: String? = null
)

/** The user's call links, and the link being joined ([joinSlug], with the server's answer in [joinStatus]). */
data class CallLinksState(
    val links: List<CallLink> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val joinSlug: String? = null,
    // "requested", "rejected" or "joined"
    val joinStatus: String? = null,
    val joinRoomId: String? = null,
    val joinError: String? = null
)
