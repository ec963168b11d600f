package com.lanlaro.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountPromptsTest : ChatUiTestBase() {
    @Test
    fun channelEditSavesTheUsernameAndABlankNameKeepsSaveOff() {
        val news = rule.openTeam(role = "owner", type = "channel")
        tapText("Team")
        until { described("Edit channel") }
        rule.onNodeWithContentDescription("Edit channel").tap()
        waitFor("Public link")
        rule.onNode(hasSetTextAction() and hasText("Team")).performTextClearance()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        type("Channel name", "Daily")
        type("Public link", "daily_news")
        rule.onNodeWithText("Save").tap()
        until { synchronized(state) { news.username == "daily_news" && news.name == "Daily" } }
    }
}
