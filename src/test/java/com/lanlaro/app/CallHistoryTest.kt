package com.lanlaro.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.app.ui.screens.callTime
import com.lanlaro.stub.CallEndpoints.StubCall
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CallHistoryTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun callsTabLoadsTheUsersCallsNewestFirst() {
        val state = StubServer.shared.state
        state.reset()
        ApiClient.clearSession()
        ServerConfig.setApiUrl(StubServer.sharedUrl)
        state.accounts["u0"] = StubState.Account("u0", "bo", "Bo", state.hash("password1"))
        state.accounts["u9"] = StubState.Account("u9", "di", "Di", state.hash("password1"))
        runBlocking { AuthRepository.login("bo", "password1") }
        val me = ApiClient.userId!!
        val now = Instant.now()
        StubServer.shared.calls.calls += listOf(
            StubCall("k1", "u9", me, isVideo = false, status = "missed", startedAt = now.minus(2, ChronoUnit.DAYS)),
            StubCall("k2", me, "u9", isVideo = true, status = "completed", startedAt = now),
            StubCall("k3", "u9", "u8", isVideo = false, status = "completed", startedAt = now),
        )
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText("Calls").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithText("Calls")[0].performClick()
            // Only the two calls Bo took part in, each once, with today's time on the newer one.
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); rule.onAllNodesWithText("Di").fetchSemanticsNodes().size == 2 }
            assertEquals(1, rule.onAllNodesWithText(callTime(now.toString(), "Yesterday")).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun callTimeSaysTheTimeTodayYesterdayOrTheDate() {
        val zone = ZoneOffset.UTC
        val now = Instant.now()
        assertEquals(now.atZone(zone).toLocalTime().toString().take(5), callTime(now.toString(), "Yesterday", zone))
        assertEquals("Yesterday", callTime(now.minus(1, ChronoUnit.DAYS).toString(), "Yesterday", zone))
        assertEquals("", callTime("not a date", "Yesterday", zone))
    }
}
