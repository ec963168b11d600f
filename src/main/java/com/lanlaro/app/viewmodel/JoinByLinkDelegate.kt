package com.lanlaro.app.viewmodel

import com.lanlaro.app.data.api.JoinRequestMessage
import com.lanlaro.app.data.api.RequestFailure
import com.lanlaro.app.data.api.chatRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Joining a chat through an invite link or code, shared by the new-chat and join-by-link screens. */
class JoinByLinkDelegate(private val scope: CoroutineScope) {
    private val _joinByLinkState = MutableStateFlow(JoinByLinkState())
    val joinByLinkState: StateFlow<JoinByLinkState> = _joinByLinkState.asStateFlow()

    /**
     * [invite] may be a full link or the bare code. The chat opens once joined; a chat whose admins approve new
     * members gets a join request instead (requestSent).
     */
    fun joinByLink(invite: String) {
        val code = inviteCode(invite)
        if (code.isEmpty()) return
        _joinByLinkState.value = JoinByLinkState(isJoining = true)
        scope.launch {
            _joinByLinkState.value = try {
                val result = chatRequest { joinByInvite(code) }
                if (result?.status == "requested") {
                    JoinByLinkState(pendingChatId = result.chatId, pendingChatName = result.chatName, requestSent = true)
                } else {
                    JoinByLinkState(joinedChatId = result?.chatId)
                }
            } catch (e: RequestFailure) {
                JoinByLinkState(error = e.message, errorType = e.code)
            }
        }
    }

    /** Shows which chat an invite leads to before joining. */
    fun previewInviteLink(code: String) {
        scope.launch {
            try {
                val preview = chatRequest { previewInvite(inviteCode(code)) }
                _joinByLinkState.update {
                    it.copy(pendingChatId = preview?.chatId, pendingChatName = preview?.name, needsApproval = preview?.requiresApproval == true, error = null, errorType = null)
                }
            } catch (e: RequestFailure) {
                _joinByLinkState.update { it.copy(pendingChatId = null, pendingChatName = null, error = e.message, errorType = e.code) }
            }
        }
    }

    /** Asks the admins of [chatId] to let the user in, with [message] for them; the request then shows as sent. */
    fun requestToJoin(chatId: String, message: String) {
        val previewed = _joinByLinkState.value
        _joinByLinkState.update { it.copy(isJoining = true, error = null, errorType = null) }
        scope.launch {
            _joinByLinkState.value = try {
                val result = chatRequest { requestToJoin(chatId, JoinRequestMessage(message.trim())) }
                JoinByLinkState(pendingChatId = chatId, pendingChatName = result?.chatName ?: previewed.pendingChatName, requestSent = true)
            } catch (e: RequestFailure) {
                previewed.copy(isJoining = false, error = e.message, errorType = e.code)
            }
        }
    }

    fun clearJoinedChatId() = _joinByLinkState.update { it.copy(joinedChatId = null) }

    fun reset() {
        _joinByLinkState.value = JoinByLinkState()
    }

    companion object {
        private val LINK = Regex("/join/([\\w-]+)")

        /** The code of an invite link (".../join/CODE"), or [invite] itself when it is a bare code. */
        fun inviteCode(invite: String): String = LINK.find(invite)?.groupValues?.get(1) ?: invite.trim().removePrefix("@")
    }
}
