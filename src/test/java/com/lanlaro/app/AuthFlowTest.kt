/*
 * Robolectric Compose tests of the sign-in and registration screens against a reset StubServer.
 * They cover a full register, sign out and sign in again, a wrong password, and quick registration
 * with generated credentials. Outcomes are checked on the server's account records and on
 * ApiClient's userId and token.
 */
package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Runs before each test, so every test starts with no accounts on the server.
     */
    @Before
    fun pointAtStub() {
        resetStubServer()
    }

    /**
     * Finds the editable field by its label text and types into it.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    // Replies resume on the main looper, which Robolectric runs only when asked.
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        // Idling the looper on each poll lets queued replies update the screen before the check.
        ShadowLooper.idleMainLooper()
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun registerSignOutAndSignInAgain() {
        rule.onNodeWithText("Create account").performClick()
        type("First name", "Ada")
        type("Username", "ada")
        type("Password", "correct horse")
        type("Confirm password", "correct horse")
        // The first "Create account" node submits the form. The same label opened it.
        rule.onAllNodesWithText("Create account")[0].performClick()
        waitFor("Chats")
        // single() requires that exactly one account exists on the server.
        assertEquals("ada", StubServer.shared.state.let { synchronized(it) { it.accounts.values.single().username } })

        rule.onNodeWithText("Settings").performClick()
        waitFor("@ada")
        // Signing out returns to the sign-in screen.
        rule.onNodeWithText("Sign out").performClick()
        waitFor("Sign in")
        type("Username", "ada")
        type("Password", "correct horse")
        rule.onAllNodesWithText("Sign in")[0].performClick()
        waitFor("Chats")
        // The signed-in id must map on the server to the account registered above.
        assertEquals("ada", ApiClient.userId?.let { id -> StubServer.shared.state.let { synchronized(it) { it.accounts.getValue(id).username } } })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        rule.onNodeWithText("Sign in").assertExists()
        type("Username", "nobody")
        type("Password", "wrong password")
        rule.onAllNodesWithText("Sign in")[0].performClick()
        // The message shown is the server's own text.
        waitFor("Invalid username or password")
        // A failed sign-in must leave no token stored.
        assertEquals(null, ApiClient.token)
    }

    @Test
    fun quickRegisterShowsGeneratedCredentialsThenEntersTheApp() {
        rule.onNodeWithText("Create account").performClick()
        type("First name", "Bo")
        // Only the first name is given, so the server generates the username and password, shown
        // with "Copy all".
        rule.onNodeWithText("Create your account").performClick()
        waitFor("Copy all")
        // The one account on the server holds the generated username, which must be on screen.
        val account = StubServer.shared.state.let { synchronized(it) { it.accounts.values.single() } }
        rule.onNodeWithText(account.username).assertExists()
        rule.onNodeWithText("Copy all").performClick()
        rule.onNodeWithText("Copied").assertExists()
        rule.onNodeWithText("Continue").performClick()
        waitFor("Chats")
        // Continue signs in as that generated account.
        assertEquals(account.id, ApiClient.userId)
    }
}
