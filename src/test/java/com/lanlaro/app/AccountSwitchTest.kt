/*
 * Two Robolectric Compose test classes cover switching accounts and invite links. The first
 * registers two accounts through the screens, moves between them with the account sheet and
 * removes one, checking ApiClient.userId and the ids that AccountVault has stored. The second
 * seeds a group on the StubServer, registers through AuthRepository, then launches MainActivity
 * with a view intent carrying the group's invite code and joins it. Waits pump the Robolectric
 * main looper on each poll, because replies are delivered there.
 */
package com.lanlaro.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.lanlaro.app.data.AccountVault
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The account switcher sheet and deep links on the chat list. */
@RunWith(RobolectricTestRunner::class)
class AccountSwitchTest {
    @Before
    fun pointAtStub() {
        // Runs before each test, so every test starts from a reset server.
        resetStubServer()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 10 seconds. substring = true lets a label match inside longer text.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Opens the form with the first "Create account" node and fills in four fields, with the same
     * password twice. The same label then submits the form, and the call returns once the chat
     * list shows.
     */
    private fun register(first: String, username: String) {
        rule.onAllNodesWithText("Create account")[0].performClick()
        rule.onNode(hasSetTextAction() and hasText("First name")).performTextInput(first)
        rule.onNode(hasSetTextAction() and hasText("Username")).performTextInput(username)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput("password1")
        rule.onNode(hasSetTextAction() and hasText("Confirm password")).performTextInput("password1")
        rule.onAllNodesWithText("Create account")[0].performClick()
        waitFor("Chats")
    }

    @Test
    fun addSwitchBackAndRemoveAnAccount() {
        register("Ada", "ada")
        // Kept before the second registration, which replaces ApiClient.userId with the new
        // account's id.
        val ada = ApiClient.userId
        // Tapping the first node showing "A" opens the account sheet, which offers "Add account".
        rule.onAllNodesWithText("A")[0].performClick()
        rule.onNodeWithText("Add account").performClick()
        waitFor("Sign in")
        register("Bob", "bob")

        // With the second account active, the same spot shows "B", and the sheet lists the first
        // account as "@ada".
        rule.onAllNodesWithText("B")[0].performClick()
        waitFor("@ada")
        rule.onNodeWithText("Ada").performClick()
        // The switch is over once its sheet has closed (the user id changes before the server has answered)
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ApiClient.userId == ada && rule.onAllNodesWithText("Add account").fetchSemanticsNodes().isEmpty() }

        // Back on the first account, the sheet lists the other one, whose entry offers "Remove
        // account".
        rule.onAllNodesWithText("A")[0].performClick()
        waitFor("@bob")
        rule.onNodeWithContentDescription("Remove account").performClick()
        val context = RuntimeEnvironment.getApplication()
        // Comparing whole lists checks that exactly one account is left stored, and that it is the
        // first one.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); AccountVault.loadAccounts(context).map { it.user_id } == listOf(ada) }
    }
}

/** An invite link that opens the app joins its chat once someone is signed in. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun inviteLinkJoinsTheChat() {
        val state = StubServer.shared.state
        resetStubServer()
        // Under one lock, this seeds an owner account u0 and a group g1 whose only member is u0,
        // then reads the group's invite code from the social endpoints.
        val (group, code) = synchronized(state) {
            state.accounts["u0"] = StubState.Account("u0", "owner", "Owner", state.hash("password1"))
            val group = StubState.StubChat("g1", "group", "Hikers", linkedMapOf("u0" to "owner")).also { state.chats[it.id] = it }
            group to StubServer.shared.social.inviteCodeOf(group.id)
        }
        // Registering through the repository signs the app in before the activity starts, which is
        // when an incoming link gets to join.
        runBlocking { AuthRepository.register("cyd", "password1", "Cy") }
        val me = ApiClient.userId!!

        // setClass sends the view intent straight to MainActivity instead of relying on intent
        // filters.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/join/$code"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // use closes the scenario when the block ends.
        ActivityScenario.launch<MainActivity>(link).use {
            // The link opens the join-by-link screen for its code
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText("Hikers").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithText("Join").onLast().performClick()
            // The join is confirmed on the server by polling the group's members under the lock.
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); synchronized(state) { me in group.members } }
        }
    }
}
