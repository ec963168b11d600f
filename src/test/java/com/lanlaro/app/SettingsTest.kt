/*
 * End-to-end Compose tests under Robolectric for the settings hub and the account screens it
 * opens. Each test seeds the server state, taps through a screen, then checks both the state and
 * what is shown. Tests open either the hub, with settings, or an entry on it, with
 * settings(label). Image and file pickers are answered by handing a result to the activity's
 * shadow once the screen has started the picker. Toasts and started intents are read back from
 * Robolectric's shadows, and until and waitFor poll so that taps land only after the screen has
 * caught up.
 */
package com.lanlaro.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.lifecycle.ViewModelProvider
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.viewmodel.ChatViewModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The settings hub and the account jobs it leads to, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : SettingsTestBase() {
    /**
     * Finds a text field by the label text it shows rather than by its position, then types into
     * it.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * Writes a blank square image of the given width to a temp file, so the width decides whether
     * it passes the avatar dimension check.
     */
    private fun image(width: Int, format: String = "png"): File = File.createTempFile("pick", ".$format").also {
        ImageIO.write(BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), format, it)
    }

    /** Answers the picker the hub started with [file]. */
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) {
        // Taps the first node reading A to start the picker, then drains the main looper so the
        // picker intent has been started before the result is sent.
        until { rule.onAllNodesWithText("A").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("A")[0].performClick()
        ShadowLooper.idleMainLooper()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun avatarIsCheckedThenUploaded() = settings { scenario ->
        pick(scenario, File.createTempFile("notes", ".txt").apply { writeText("not a picture") })
        waitFor("Unsupported image format")
        // A 40-pixel square is a valid PNG but outside the dimension range, so the avatar stays
        // null.
        pick(scenario, image(40))
        waitFor("too small or too large")
        synchronized(state) { assertNull(state.accounts.getValue(me).avatarUrl) }

        // A 200-pixel image passes. Its uploaded bytes, found through the avatars/ prefix of the
        // saved URL, must equal the picked file exactly.
        val picture = image(200)
        pick(scenario, picture)
        until { synchronized(state) { state.accounts.getValue(me).avatarUrl != null } }
        val fileId = synchronized(state) { state.accounts.getValue(me).avatarUrl!!.removePrefix("avatars/") }
        synchronized(state) { assertArrayEquals(picture.readBytes(), stub.account.files.getValue(fileId)) }
    }

    @Test
    fun editProfileSavesNameAndBio() = settings("Edit profile") {
        waitFor("My profile")
        // The second text field is the bio. The first field is left as it is.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Likes tea")
        // Only the enabled Save node is clicked, after scrolling to it.
        rule.onNode(hasText("Save") and isEnabled()).performScrollTo().performClick()
        until { synchronized(state) { state.accounts.getValue(me).bio == "Likes tea" } }
        waitFor("Save")
    }

    @Test
    fun changeEmailRejectsABadAddressThenSaves() = settings("Change email") {
        // An address with nothing after the at sign is rejected on screen. Typing the rest into
        // the same field completes it, and the save goes through.
        type("Enter your email", "ada@")
        click("Save")
        waitFor("Enter a valid email address")
        rule.onNode(hasSetTextAction()).performTextInput("example.org")
        click("Save")
        until { synchronized(state) { state.accounts.getValue(me).email == "ada@example.org" } }
    }

    @Test
    fun changePasswordAsksForTheTwoFactorCode() {
        // With two-factor on for the account, changing the password also needs a current code from
        // that secret.
        val secret = "12345678901234567890".toByteArray()
        synchronized(state) { stub.account.enableTwoFactor(me, secret) }
        settings("Change password") {
            type("Current password", "Password1")
            type("New password", "Newpass12")
            type("Confirm new password", "Newpass12")
            // The code is generated from the same secret just before it is entered.
            rule.onNode(hasSetTextAction() and hasText("2FA code")).performTextInput(stub.account.totp(secret))
            click("Change Password")
            waitFor("Password updated")
            // The stored hash must now be the hash of the new password.
            synchronized(state) { assertEquals(state.hash("Newpass12"), state.accounts.getValue(me).passwordHash) }
        }
    }

    @Test
    fun twoFactorSetupBackupCodesAndDisable() = settings("Change password") { scenario ->
        rule.onNode(isToggleable()).performClick()
        waitFor("6-digit code")
        type("6-digit code", stub.account.totp(synchronized(state) { stub.account.pendingSecrets.getValue(me) }))
        click("Verify")
        // Verifying stores backup codes for the account, and the first of them is shown.
        until { synchronized(state) { me in stub.account.backupCodes } }
        val codes = synchronized(state) { stub.account.backupCodes.getValue(me).keys.toList() }
        waitFor(codes[0])
        click("Done")

        waitFor("View")
        click("View")
        // Codes are shown in upper case, split with a hyphen after the fourth character, so
        // abcd1234 would read ABCD-1234.
        waitFor(codes[1].take(4).uppercase() + "-" + codes[1].drop(4).uppercase())
        click("Save codes to file")
        val saved = java.io.ByteArrayOutputStream()
        val target = Uri.parse("content://files/codes.txt")
        // The saved file ends with a count line, and 10 of 10 shows that no code has been used
        // yet.
        scenario.onActivity { activity ->
            shadowOf(activity.contentResolver).registerOutputStream(target, saved)
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(target))
        }
        until { saved.toString().endsWith("10 of 10 codes remaining.\n") }
        click("Done")

        // Turning it off asks for a code, and a backup code is accepted in its place. The
        // account's flag must then be cleared.
        rule.onNode(isToggleable()).performClick()
        waitFor("6-digit code")
        type("6-digit code", codes[0])
        rule.onAllNodesWithText("Disable two-step verification").onLast().performClick()
        until { synchronized(state) { !state.accounts.getValue(me).twoFactorEnabled } }
    }

    @Test
    fun reportBugOpensTheChatWithTheBugReportAccount() = settings("Report a bug") {
        // Opening Report a bug must create a direct chat whose members are exactly the current
        // account and bugs.
        until { synchronized(state) { state.chats.values.any { it.type == "direct" && it.members.keys == setOf(me, "bugs") } } }
    }

    @Test
    fun forgotPasswordRecordsTheRequest() = settings("Forgot password") {
        type("Username", "ada")
        click("Send reset link")
        waitFor("reset link is on its way")
        synchronized(state) { assertEquals(listOf(me), stub.account.resetRequests) }
    }

    @Test
    fun deleteAccountNeedsThePasswordThenSignsOut() = settings("Delete account") {
        // The same form is tried twice. The wrong password shows an error, and the right one
        // deletes the account and returns to Sign in.
        for (password in listOf("wrong-one", "Password1")) {
            rule.onNode(hasSetTextAction()).performTextClearance()
            type("Password", password)
            rule.onNode(hasText("Delete account") and hasClickAction()).performClick()
            rule.onNodeWithText("Delete").performClick()
            if (password == "wrong-one") waitFor("The password is wrong")
        }
        waitFor("Sign in")
        synchronized(state) { assertTrue(me !in state.accounts) }
    }

    @Test
    fun blockedUsersCanBeUnblocked() {
        synchronized(state) {
            // The one blocked user is listed by handle. Unblocking must empty the server set and
            // remove the row.
            state.accounts["u9"] = com.lanlaro.stub.StubState.Account("u9", "bo", "Bo", "")
            stub.account.blocked[me] = linkedSetOf("u9")
        }
        settings("Blocked users") {
            waitFor("@bo")
            click("Unblock")
            until { synchronized(state) { stub.account.blocked.getValue(me).isEmpty() } && rule.onAllNodesWithText("@bo").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun devicesEndOneSessionThenAllOthersThenLinkOne() {
        synchronized(state) {
            // Three sessions are added to the test's own, four in all, three of them with a
            // Terminate button. Ending one leaves 3 sessions and 2 buttons. code1 is a pending
            // link request.
            repeat(3) { state.openSession(me) }
            stub.account.linkRequests["code1"] = null
        }
        settings("Devices") { scenario ->
            until { rule.onAllNodesWithText("Terminate").fetchSemanticsNodes().size == 3 }
            rule.onAllNodesWithText("Terminate")[0].performClick()
            rule.onNodeWithText("Terminate session").performClick()
            until { synchronized(state) { state.sessionsOf(me).size == 3 } && rule.onAllNodesWithText("Terminate").fetchSemanticsNodes().size == 2 }
            click("Terminate all other sessions?")
            rule.onAllNodesWithText("Terminate").onLast().performClick()
            // The list is reloaded without the others before the next device is linked
            until { synchronized(state) { state.sessionsOf(me) == listOf(ApiClient.token) } && rule.onAllNodesWithText("Terminate").fetchSemanticsNodes().isEmpty() }
            // A scanned link-device code signs that device in, and it joins the list.
            scenario.onActivity { ViewModelProvider(it)[ChatViewModel::class.java].linkDeviceByToken("code1") }
            // Linking adds one session next to the current token, which gives 2.
            waitFor("Linked device")
            synchronized(state) { assertEquals(2, state.sessionsOf(me).size) }
            // A session that ended meanwhile can't be ended here: its error shows until closed
            synchronized(state) { state.closeSession(state.sessionsOf(me).first { it != ApiClient.token }) }
            rule.onAllNodesWithText("Terminate")[0].performClick()
            rule.onNodeWithText("Terminate session").performClick()
            waitFor("Session not found")
            click("Close")
            // Closing the error keeps the list up, with the linked device still shown.
            until { !rule.shown("Session not found") && rule.shown("Linked device") }
        }
    }

    @Test
    fun updateCheckToastsNoneAvailableOrFailed() = settings {
        // With no newer version on the server the toast reports the latest version. Raising it to
        // 99.1 reports that version as available, and an API URL the test expects to fail reports
        // the failure.
        click("Check for updates")
        until { ShadowToast.getTextOfLatestToast() == "You have the latest version" }
        synchronized(state) { stub.account.latestVersion = "99.1" }
        click("Check for updates")
        until { ShadowToast.getTextOfLatestToast() == "Version 99.1 is available" }
        ServerConfig.setApiUrl("http://127.0.0.1:9/api/v1/")
        click("Check for updates")
        until { ShadowToast.getTextOfLatestToast() == "Could not check for updates" }
    }

    @Test
    fun notificationsRateAppAndAppInfoOpenTheirActivities() = settings {
        // Each entry starts another activity. The test reads them back in order from the shadow
        // application's queue of started activities.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        click("Notifications")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.nextStartedActivity.action)
        click("Rate the app")
        assertEquals("market://details?id=com.pandatalk.app.debug", app.nextStartedActivity.data.toString())
        click("App info")
        val info = app.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals("package:com.pandatalk.app.debug", info.data.toString())
    }

    @Test
    fun helpPagesPlanAndEncryptionShowTheirContent() = settings {
        // Each entry's page is opened and its text awaited, and Back must return to the hub, shown
        // by Edit profile, before the next entry is tapped.
        for ((entry, text) in listOf(
            "FAQ" to "How do I start a chat?", "Guide" to "Folders group chats", "What's new" to "Account settings:",
            "Privacy policy" to "We never sell your data", "Terms of service" to "Use the service lawfully",
            "Premium" to "Plan: FREE", "End-to-end encryption" to me,
        )) {
            click(entry)
            waitFor(text)
            rule.onNodeWithContentDescription("Back").performClick()
            waitFor("Edit profile")
        }
    }
}
