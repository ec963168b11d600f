package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.ui.components.MessageListItem
import com.lanlaro.app.ui.screens.buildMessageListItems
import com.lanlaro.app.ui.screens.chat.chatMessageListItemKey
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val state get() = StubServer.shared.state

    @Before
    fun pointAtStub() {
        state.reset()
        ApiClient.clearSession()
        ServerConfig.setApiUrl(StubServer.sharedUrl)
    }

    private fun until(condition: () -> Boolean) =
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() }
    private fun waitFor(text: String) = until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    // Ada signs in and opens the group Team, where Bo has written
    private fun openTeam(): StubState.StubChat {
        for ((id, name) in listOf("u1" to "Ada", "u2" to "Bo")) state.accounts[id] = StubState.Account(id, name.lowercase(), name, state.hash("password1"))
        val team = StubState.StubChat(state.newId("c"), "group", "Team", linkedMapOf("u1" to "member", "u2" to "owner")).also { state.chats[it.id] = it }
        state.postMessage(team.id, "u2", "welcome aboard")
        type("Username", "ada"); type("Password", "password1")
        rule.onAllNodesWithText("Sign in")[0].performClick()
        waitFor("welcome aboard")
        rule.onAllNodesWithText("Team")[0].performClick()
        waitFor("Today")
        return team
    }

    @Test
    fun openedChatShowsItsTitleMembersAndMessages() {
        openTeam()
        waitFor("members")
        rule.onAllNodesWithText("Team")[0].assertExists()
        rule.onAllNodesWithText("welcome aboard")[0].assertExists()
    }

    @Test
    fun sentTextAppearsAndReachesTheServer() {
        val team = openTeam()
        type("Message", "hi all")
        rule.onNodeWithContentDescription("Send").performClick()
        until { state.messages.any { it.chatId == team.id && it.senderId == "u1" && it.content == "hi all" } }
        waitFor("hi all")
    }

    @Test
    fun rowsGroupByDayAndDayKeysStayWhenOlderRowsArrive() {
        fun msg(id: String, at: String, image: Boolean = false) = Message(id = id, senderId = "u2", createdAt = at,
            fileAttachment = if (image) com.lanlaro.app.data.model.FileAttachment(fileId = id, mimeType = "image/png") else null)
        val newer = listOf(msg("3", "2026-03-02T10:00:00Z", true), msg("4", "2026-03-02T10:01:00Z", true), msg("5", "2026-03-02T11:00:00Z"))
        val items = buildMessageListItems(newer) { it.toString() }
        assertEquals(listOf("DateHeader", "ImageGroupItem", "MessageItem"), items.map { it::class.simpleName })
        val withOlder = buildMessageListItems(listOf(msg("1", "2026-03-01T09:00:00Z"), msg("2", "2026-03-01T09:30:00Z")) + newer) { it.toString() }
        val key = { list: List<MessageListItem> -> list.indexOfFirst { it == MessageListItem.DateHeader("2026-03-02") }.let { chatMessageListItemKey(it, list[it]) } }
        assertEquals(key(items), key(withOlder))
    }
}
