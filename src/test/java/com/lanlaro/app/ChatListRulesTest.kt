/*
 * Checks chat-list rules that the stub server enforces through ChatListRepository.call, plus two
 * pure functions from the chat screens. signInAsU1 resets the server, adds u1 to u3 with empty
 * password hashes, and sets ApiClient.token to a session for u1. call unwraps an ApiResult.Success
 * and fail returns an ApiResult.Error's message; each throws ClassCastException when the other
 * outcome comes back.
 */
package com.lanlaro.app

import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.ChatApi
import com.lanlaro.app.data.api.ChatSettingsRequest
import com.lanlaro.app.data.api.FolderRequest
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.StatusUser
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.ChatListRepository
import com.lanlaro.app.ui.screens.hasActiveStatus
import com.lanlaro.app.ui.screens.unreadChatCount
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ChatListRulesTest {
    private val state get() = StubServer.shared.state

    @Before
    fun signInAsU1() {
        resetStubServer()
        synchronized(state) {
            for (id in listOf("u1", "u2", "u3")) state.accounts[id] = StubState.Account(id, id, id, "")
            ApiClient.token = state.openSession("u1").first
        }
    }

    private suspend fun <T> call(request: suspend ChatApi.() -> Response<ApiResponse<T>>): T =
        (ChatListRepository.call(request) as ApiResult.Success).data

    private suspend fun <T> fail(request: suspend ChatApi.() -> Response<ApiResponse<T>>): String =
        (ChatListRepository.call(request) as ApiResult.Error).message

    private suspend fun chats() = call { getChats() }.chats

    @Test
    fun unreadCountsLeaveOutOwnMessagesAndRestartAfterReadingOrClearing() = runBlocking {
        val chat = synchronized(state) {
            state.directChat("u1", "u2").also { state.postMessage(it.id, "u2", "a"); state.postMessage(it.id, "u2", "b"); state.postMessage(it.id, "u1", "c") }
        }
        // Two are unread: u2's "a" and "b". u1's own "c" isn't counted.
        assertEquals(2, chats().single().unreadCount)
        call { markChatRead(chat.id) }
        synchronized(state) { state.postMessage(chat.id, "u2", "d") }
        // After the chat is read, only the new "d" is unread.
        assertEquals(1, chats().single().unreadCount)
        val cleared = call { clearChatHistory(chat.id) }
        // Clearing the history resets the count and removes the last message.
        assertEquals(0 to null, cleared.unreadCount to cleared.lastMessage)
    }

    @Test
    fun badgeCountsUnmutedUnarchivedUnreadChatsAndRingsNeedADirectChatWithStatuses() {
        val unread = Chat(unreadCount = 3)
        // Only the first chat counts: the muted and archived copies are left out, and Chat() has
        // default fields.
        assertEquals(1, unreadChatCount(listOf(unread, unread.copy(isMuted = true), unread.copy(isArchived = true), Chat())))
        val statuses = listOf(StatusUser(userId = "u2", statuses = listOf(UserStatus(id = "s1"))), StatusUser(userId = "u3"))
        // A ring needs a direct chat whose other user has a status. u3 has none, and a group chat
        // doesn't qualify even with u2.
        assertTrue(hasActiveStatus(Chat(type = "direct", otherUserId = "u2"), statuses))
        assertFalse(hasActiveStatus(Chat(type = "direct", otherUserId = "u3"), statuses))
        assertFalse(hasActiveStatus(Chat(type = "group", otherUserId = "u2"), statuses))
    }

    @Test
    fun muteLastsItsDurationOrUntilUnmuted() = runBlocking {
        val (chat, flags) = synchronized(state) { state.directChat("u1", "u2").also { state.postMessage(it.id, "u2", "hi") }.let { it to state.flagsOf(it.id, "u1") } }
        fun mute(seconds: Long?, muted: Boolean = true) = ChatSettingsRequest(muted = muted, muteSeconds = seconds)
        assertTrue(call { updateChatSettings(chat.id, mute(3600)) }.isMuted)
        synchronized(state) {
            // A one-hour mute sets mutedUntil about 3,600,000 ms ahead, within 5 s.
            assertEquals(System.currentTimeMillis() + 3_600_000.0, flags.mutedUntil!!.toDouble(), 5_000.0)
            // Moving the end into the past makes the chat list report the chat unmuted.
            flags.mutedUntil = System.currentTimeMillis() - 1
        }
        assertFalse(chats().single().isMuted)
        call { updateChatSettings(chat.id, mute(0)) }
        // A duration of 0 mutes with no end, stored as Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, synchronized(state) { flags.mutedUntil })
        assertFalse(call { updateChatSettings(chat.id, mute(null, muted = false)) }.isMuted)
        assertEquals("Mute duration can't be negative", fail { updateChatSettings(chat.id, mute(-1)) })
    }

    @Test
    fun freeAccountsKeepThreeFoldersHoldingOnlyTheirOwnChats() = runBlocking {
        val (mine, others) = synchronized(state) { state.directChat("u1", "u2") to state.directChat("u2", "u3") }
        // Three folders each list u1's chat and a chat between u2 and u3; only u1's own chat is
        // kept.
        for (i in 0..2) call { createFolder(FolderRequest("F$i", 0, "", listOf(mine.id, others.id))) }
        assertEquals(listOf(mine.id), call { getFolders() }.folders[0].chatIds)
        // A fourth folder is refused on the free plan but accepted once the account's tier is
        // plus.
        assertEquals("The free plan allows up to 3 folders", fail { createFolder(FolderRequest("F3", 0, "", emptyList())) })
        synchronized(state) { state.accounts.getValue("u1").tier = "plus" }
        call { createFolder(FolderRequest("F3", 0, "", emptyList())) }
        assertEquals(4, call { getFolders() }.folders.size)
    }
}
