package com.lanlaro.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Joining a chat through an invite link or code, shared by the new-chat and join-by-link screens. */
class JoinByLinkDelegate(private val scope: CoroutineScope) {
    private val _joinByLinkState = MutableStateFlow(JoinByLinkState())
    val joinByLinkState: StateFlow<JoinByLinkState> = _joinByLinkState.asStateFlow()

    /** [invite] may be a full link or the bare code. */
    fun joinByLink(invite: String): Unit = TODO("issue 7")

    /** Shows which chat an invite leads to before joining. */
    fun previewInviteLink(code: String): Unit = TODO("issue 7")

    fun clearJoinedChatId() = _joinByLinkState.update { it.copy(joinedChatId = null) }

    fun reset() {
        _joinByLinkState.value = JoinByLinkState()
    }
}
