/*
 * A Robolectric UI test that sends a payment request from the team chat's file menu with a chosen
 * currency. It checks that the stored message carries that currency in its JSON content, and that
 * the sheet closes while the choice still shows.
 */
package com.lanlaro.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A payment request's type, and the rules Data and storage saves for media. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MediaRulesPaymentTest : ChatUiTestBase() {
    @Test
    fun aPaymentRequestCarriesTheTypeChosenForIt() {
        val team = rule.openTeam(ready = "welcome aboard")
        rule.onNodeWithContentDescription("File").tap()
        tapText("Payment")
        tapText("Private coin")
        type("Paste an invoice", "xinvoice")
        rule.onAllNodesWithText("Send payment").onLast().tap()
        // The raw content is searched for the exact key and value with no space between them, so
        // the match depends on that compact serialisation.
        until { synchronized(state) { state.messages.any { it.chatId == team.id && it.type == "payment_request" && it.content.contains("\"currency\":\"Private coin\"") } } }
        until { !shown("Paste an invoice") && shown("Private coin") }
    }
}
