/*
 * Robolectric Compose tests that drive a signed-in session through account prompts: editing a
 * channel, the upgrade offer when a folder goes past the free plan, the discard prompt in the
 * profile editor, opening a scheduled message and a failed session termination. Most tests seed
 * the shared StubServer state under its lock, then drive the screen by its visible labels through
 * the ChatUiTestBase helpers. Each test ends by polling until the server record or the screen
 * shows the expected outcome.
 */
package com.lanlaro.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.FolderRequest
import com.lanlaro.stub.SettingsEndpoints
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant

/**
 * The qualifiers fix the screen at one width and height, so every test lays out the same screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountPromptsTest : ChatUiTestBase() {
    // Ada signs in and sees her chat list; [setup] adds to the stand-in first
    private fun signIn(setup: (StubState.Account) -> Unit = {}): StubState.Account {
        // The account is added under the state lock, the same lock the tests take when reading
        // state. The setup block runs in that same locked step, so whatever it adds is in place
        // before the sign-in request is sent.
        val ada = synchronized(state) { addAccount("ada").also(setup) }
        type("Username", "ada")
        type("Password", "password1")
        // Using the first of all matches avoids onNodeWithText, which fails when more than one
        // node carries the text.
        rule.onAllNodesWithText("Sign in")[0].tap()
        // Returning only after the chat list title shows means callers start from a loaded chat
        // list.
        waitFor("Chats")
        return ada
    }
    /**
     * Waits for the text and then taps the last matching node, so a label that appears more than
     * once does not fail the lookup.
     */
    private fun tapExact(text: String) { waitFor(text); rule.onAllNodesWithText(text).onLast().tap() }
    /**
     * Opens Settings first and then the named entry, because the entry only exists on that screen.
     */
    private fun settings(entry: String) { tapExact("Settings"); tapExact(entry) }

    @Test
    fun channelEditSavesTheUsernameAndABlankNameKeepsSaveOff() {
        // The returned chat is the server's own record, so the final poll reads the values the app
        // saved.
        val news = rule.openTeam(role = "owner", type = "channel")
        tapText("Team")
        until { described("Edit channel") }
        rule.onNodeWithContentDescription("Edit channel").tap()
        waitFor("Public link")
        // Clearing the name field leaves it blank, which must keep Save disabled.
        rule.onNode(hasSetTextAction() and hasText("Team")).performTextClearance()
        rule.onNodeWithText("Save").assertIsNotEnabled()
        type("Channel name", "Daily")
        type("Public link", "daily_news")
        rule.onNodeWithText("Save").tap()
        // Both fields are checked together under the lock, so a half-applied save does not pass.
        until { synchronized(state) { news.username == "daily_news" && news.name == "Daily" } }
    }

    @Test
    fun aFolderPastTheFreePlanOffersTheUpgradeToThePlans() {
        signIn()
        // Three folders are created straight through the API, so the folder made through the
        // screen is the fourth and must bring up the upgrade prompt with "Maybe later".
        runBlocking { repeat(3) { ApiClient.chatApi.createFolder(FolderRequest("F$it", 0, "", emptyList())) } }
        tapExact("+")
        type("Folder name", "Work")
        tapExact("Create")
        waitFor("Maybe later")
        // Upgrade leads to the plans screen, which is recognised by one of its feature lines.
        rule.onNodeWithText("Upgrade").tap()
        waitFor("Unlimited chat folders")
    }

    @Test
    fun leavingTheProfileEditorWithChangesAsksFirst() {
        signIn()
        settings("Edit profile")
        // The editor fills its fields after it loads the profile, so typing waits until an
        // editable field holds the current first name.
        until { rule.onAllNodes(hasSetTextAction() and hasText("Ada")).fetchSemanticsNodes().isNotEmpty() }
        // Appending one letter makes the form differ from the saved profile, which is what makes
        // Back ask first.
        rule.onNode(hasSetTextAction() and hasText("Ada")).performTextInput("L")
        rule.onNodeWithContentDescription("Back").tap()
        waitFor("Discard changes?")
        rule.onNodeWithText("Discard").tap()
        // After Discard, the dialog is gone and the Settings screen with its "Edit profile" entry
        // shows again.
        until { !shown("Discard changes?") && shown("Edit profile") }
    }

    @Test
    fun aScheduledMessageRowOpensItsChat() {
        signIn { ada ->
            val chat = state.directChat(ada.id, addAccount("bo").id)
            // The scheduled message is placed one hour ahead (now plus 3600 seconds, as an
            // ISO-8601 string), so it is still pending when the list is opened.
            StubServer.shared.settings.scheduled += SettingsEndpoints.Scheduled("s1", chat.id, ada.id, "see you at noon", Instant.now().plusSeconds(3600).toString())
        }
        // The scheduled list is reached through the chat list's More menu.
        rule.onNodeWithContentDescription("More").tap()
        tapExact("Scheduled messages")
        tapExact("see you at noon")
        // The chat counts as open once its message field and the other account's name both show.
        until { rule.onAllNodes(hasSetTextAction() and hasText("Message")).fetchSemanticsNodes().isNotEmpty() && shown("Bo") }
    }

    @Test
    fun closingADevicesErrorStaysOnTheDevices() {
        val ada = signIn()
        // A second session for the same account gives the Devices list an entry to terminate.
        val other = synchronized(state) { state.openSession(ada.id).first }
        settings("Devices")
        waitFor("Terminate")
        // The session is closed on the server after the list has shown it but before the tap, so
        // the terminate request fails with "Session not found".
        synchronized(state) { state.closeSession(other) }
        tapExact("Terminate")
        tapExact("Terminate session")
        waitFor("Session not found")
        rule.onNodeWithText("Close").tap()
        // Close dismisses only the error and leaves the Devices screen in place.
        until { !shown("Session not found") && shown("Devices") }
    }
}
