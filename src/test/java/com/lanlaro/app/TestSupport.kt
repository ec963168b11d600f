package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.lanlaro.app.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.util.concurrent.TimeUnit

// Steps the UI tests share, against the shared server stand-in

/** Empties the server stand-in, signs out and points the app at the stand-in, on a connected network. */
fun resetStubServer() {
    StubServer.shared.state.let { synchronized(it) { it.reset() } }
    ApiClient.clearSession()
    ServerConfig.setApiUrl(StubServer.sharedUrl)
    connectNetwork()
}

/** Puts the device on mobile data with internet, as a connected phone is (Robolectric's default network has no internet). */
fun connectNetwork() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Waits for [condition], running the main looper, whose clock also moves on past typing pauses. */
fun ComposeTestRule.until(condition: () -> Boolean) =
    waitUntil(10_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() }

/** Whether some node's text holds [text]. */
fun ComposeTestRule.shown(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Adds to the stand-in the account [username] (password "password1"), named as [username] with a capital. */
fun addAccount(username: String): StubState.Account = StubServer.shared.state.let { state ->
    synchronized(state) {
        StubState.Account("u${state.accounts.size + 1}", username, username.replaceFirstChar { it.uppercase() }, state.hash("password1"))
            .also { state.accounts[it.id] = it }
    }
}

/** Adds to the stand-in a chat of [type] named [name], with [members]. */
fun addChat(type: String, name: String, vararg members: StubState.Account): StubState.StubChat = StubServer.shared.state.let { state ->
    synchronized(state) {
        StubState.StubChat(state.newId("c"), type, name, linkedMapOf(*members.map { it.id to "member" }.toTypedArray()))
            .also { state.chats[it.id] = it }
    }
}

/** FileProvider keeps the first test's data folder in a static cache; each test has its own. */
fun clearFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Reads (or changes) the stand-in's state under its lock; a wait calls it only for the state part of its condition. */
fun <T> stub(read: () -> T) = synchronized(StubServer.shared.state, read)

/**
 * Ada signs in and opens the group (or channel) Team, where she has [role] and Bo, its owner, has written
 * "welcome aboard"; [setup] adds to it first. The chat is open once its members line and [ready] (by default
 * the newest message's text) show.
 */
fun ComposeTestRule.openTeam(
    role: String = "member", type: String = "group", ready: String? = null, setup: (StubState.StubChat) -> Unit = {},
): StubState.StubChat {
    val state = StubServer.shared.state
    val team = synchronized(state) {
        for ((id, name) in listOf("u1" to "Ada", "u2" to "Bo")) state.accounts[id] = StubState.Account(id, name.lowercase(), name, state.hash("password1"))
        val team = StubState.StubChat(state.newId("c"), type, "Team", linkedMapOf("u1" to role, "u2" to "owner")).also { state.chats[it.id] = it }
        state.postMessage(team.id, "u2", "welcome aboard")
        team.also(setup)
    }
    onNode(hasSetTextAction() and hasText("Username")).performTextInput("ada")
    onNode(hasSetTextAction() and hasText("Password")).performTextInput("password1")
    onAllNodesWithText("Sign in")[0].performClick()
    until { shown("Team") }
    onAllNodesWithText("Team")[0].performClick()
    val newest = ready ?: synchronized(state) { state.messages.last { it.chatId == team.id }.content }
    until { (shown("members") || shown("subscriber")) && onAllNodes(hasText(newest) and !hasText("Team", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    return team
}

/** The settings tests' ground: Ada has just signed up ([me] is her id), and the steps they take. */
open class SettingsTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()
    protected val stub = StubServer.shared
    protected val state get() = stub.state
    protected lateinit var me: String

    @Before
    fun signIn() {
        resetStubServer()
        runBlocking { AuthRepository.register("ada", "Password1", "Ada") }
        me = ApiClient.userId!!
    }

    protected fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    protected fun waitFor(text: String) = until { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    /** Taps the node whose text is [text] once it shows (a longer text that holds it doesn't count). */
    protected fun click(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        .let { rule.onNodeWithText(text) }.apply { runCatching { performScrollTo() } }.performClick()

    /** Opens the app on the settings hub, then [entry] if given. */
    protected fun settings(entry: String? = null, block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("Settings")
            rule.onAllNodesWithText("Settings")[0].performClick()
            waitFor("Edit profile")
            entry?.let { click(it) }
            block(scenario)
        }
}

/** The chat tests' ground: MainActivity on an empty stand-in, and the steps they take. */
open class ChatUiTestBase {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    protected val state get() = StubServer.shared.state

    @Before
    fun pointAtStub() {
        resetStubServer()
        clearFileProviderRoots()
    }

    protected fun until(condition: () -> Boolean) = rule.until(condition)
    protected fun shown(text: String) = rule.shown(text)
    protected fun waitFor(text: String) = until { shown(text) }
    protected fun described(text: String) = rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
    protected fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    protected fun tapText(text: String) { until { shown(text) }; rule.onAllNodesWithText(text, substring = true).onLast().tap() }
    protected fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
}
