/*
 * End-to-end Compose tests under Robolectric for the privacy, notification, storage, premium,
 * encryption, scheduled message and vault screens. Each test seeds the server state before the
 * screen opens and checks that state after its taps. Seeding and reading of state and stub happen
 * inside synchronized(state). Most tests open a single entry through settings(label); the lockout
 * and scheduled message tests launch MainActivity themselves. Many waits pair a server check with
 * an on-screen check so the next tap lands on a settled screen. Pickers are answered by handing a
 * result to the activity's shadow.
 */
package com.lanlaro.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanlaro.app.crypto.DmAesMode
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Privacy, notifications, storage, plans, encryption keys, scheduled messages and the vault, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsPartBTest : SettingsTestBase() {
    /**
     * Waits until an Add node has been composed, so the click never fails on a node that is not
     * there yet.
     */
    private fun addItem() {
        until { rule.onAllNodesWithContentDescription("Add").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Add").performClick()
    }
    /**
     * Taps one on-screen key for each character, so 1234 becomes four taps on the keys labelled 1,
     * 2, 3 and 4.
     */
    private fun keys(digits: String) = digits.forEach { click(it.toString()) }

    @Test
    fun privacyRowsAreSavedAndWideningAsksFirst() {
        synchronized(state) {
            // With two blocked accounts the row shows a count of 2. A saved last_seen of nobody
            // makes that row start on Nobody.
            listOf("u1", "u2").forEach { state.accounts[it] = com.lanlaro.stub.StubState.Account(it, "user_$it", it, "") }
            stub.account.blocked[me] = linkedSetOf("u1", "u2")
            stub.settings.privacy[me] = linkedMapOf("last_seen" to "nobody")
        }
        settings("Privacy and security") {
            waitFor("2")
            waitFor("Nobody")
            rule.onNode(hasText("Last seen and online")).performClick()
            // More than one node can read Everyone, so the last one is clicked.
            rule.onAllNodesWithText("Everyone").onLast().performClick()
            // Widening visibility to Everyone asks for confirmation first. The save that the next
            // wait checks follows the OK.
            waitFor("Anyone will be able to see this")
            click("OK")
            // The row shows the new choice (the dialog closed, "Nobody" gone) before it is opened again
            until { synchronized(state) { stub.settings.privacyOf(me)["last_seen"] == "everyone" } && !rule.shown("Nobody") }
            rule.onNode(hasText("Last seen and online")).performClick()
            // Narrowing back to Nobody is saved with no confirmation step.
            click("Nobody")
            until { synchronized(state) { stub.settings.privacyOf(me)["last_seen"] == "nobody" } }
        }
    }

    @Test
    fun screenProtectionSecuresTheWindow() = settings("Privacy and security") { scenario ->
        click("Block screenshots and screen recording in the app")
        // Turning the switch on must add FLAG_SECURE to the activity window's flags.
        scenario.onActivity { assertTrue(it.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_SECURE != 0) }
    }

    @Test
    fun appLockPinSetChangedAndLockScreenLocksOut() {
        settings("Privacy and security") {
            // Turning the lock on asks for a new PIN twice, first the entry and then the
            // confirmation.
            click("Require a PIN code to open the app")
            keys("1234"); keys("1234")
            waitFor("Change PIN")
            click("Change PIN")
            // Change PIN first takes the current PIN, then the new one twice, which is the step
            // order checked in the rules test.
            keys("1234"); keys("5678"); keys("5678")
            waitFor("Auto-lock")
        }
        // A fresh launch with the lock on must open on the PIN screen.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("PIN code")
            // Five wrong entries start a lockout. During it the correct PIN, 5678, still leaves
            // the lockout message on screen.
            repeat(5) { keys("1234") }
            waitFor("Too many attempts")
            keys("5678")
            waitFor("Too many attempts")
        }
    }

    @Test
    fun notificationSwitchesPreviewModeAndSoundAreSaved() = settings("Message notifications") {
        waitFor("Vibration")
        // The third toggle is picked by its index and must save vibration_enabled as false, so
        // adding a switch above it changes which toggle this taps.
        rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()
        // Each change shows on the screen (the switch off, the mode's label) before the next tap
        until { synchronized(state) { stub.settings.notificationsOf(me)["vibration_enabled"] == false } && rule.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().size == 1 }
        click("Message preview")
        click("Never")
        until { synchronized(state) { stub.settings.notificationsOf(me)["preview_mode"] == "never" } }
        waitFor("Never")
        click("Notification sound")
        // After tapping Ping, the third selectable node must be saved as mars_bubble and make the
        // row read Bubble.
        click("Ping")
        rule.onAllNodes(isSelectable())[2].performClick()
        until { synchronized(state) { stub.settings.notificationsOf(me)["sound_type"] == "mars_bubble" } }
        waitFor("Bubble")
    }

    @Test
    fun dataStorageShowsUsageClearsCacheAndKeepsRules() {
        synchronized(state) {
            // A 2048-byte file set as the avatar is what makes the usage read 2.0 KB, because 2048
            // / 1024 = 2.0.
            stub.account.files["f1"] = ByteArray(2048)
            state.accounts.getValue(me).avatarUrl = "avatars/f1"
        }
        settings("Data and storage") { scenario ->
            waitFor("2.0 KB used")
            // The test writes this file straight into cacheDir, so its removal shows that clearing
            // deletes files in cacheDir that the screen did not create.
            val cached = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "old").apply { writeText("x") }
            click("Clear cache")
            // Clear cache needs a second tap, on the confirmation text, before it runs.
            click("Tap again to confirm")
            waitFor("Cache cleared")
            assertFalse(cached.exists())
            click("When using mobile data")
            click("Maximum file size")
            // The last toggle must be stored as use_proxy true.
            rule.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
            val app = RuntimeEnvironment.getApplication()
            val media = app.getSharedPreferences("mars_media_download", 0)
            val storage = app.getSharedPreferences("mars_data_storage", 0)
            // These choices are read from local shared preferences, not the server: mobile photos
            // off, maximum file size 100, proxy on.
            assertEquals(listOf(false, 100, true), listOf(media.getBoolean("mobile_photos", true), storage.getInt("max_file_size", 0), storage.getBoolean("use_proxy", false)))
        }
    }

    @Test
    fun plansAreShownAndAnUnpaidCheckoutKeepsTheFreePlan() = settings("Premium") {
        waitFor("Unlimited chat folders")
        // The checkout is recorded for the premium plan. Because the payment did not complete, the
        // tier stays free and the screen shows FREE.
        click("Subscribe")
        waitFor("payment was not completed")
        synchronized(state) { assertEquals(listOf(me to "premium"), stub.settings.checkouts) }
        waitFor("Plan: FREE")
        synchronized(state) { assertEquals("free", state.accounts.getValue(me).tier) }
    }

    @Test
    fun encryptionKeysExportWithAPasswordThenReset() = settings("Encryption") { scenario ->
        val app = RuntimeEnvironment.getApplication()
        // Stores one chat code locally so the export has content.
        DmAesMode.saveCode(app, "c1", "tea")
        click("Export keys")
        // Both fields get pw1, the password that later decrypts the exported file.
        listOf("Password", "Confirm password").forEach { rule.onNode(hasSetTextAction() and hasText(it)).performTextInput("pw1") }
        rule.onAllNodesWithText("Export keys").onLast().performClick()
        val saved = java.io.ByteArrayOutputStream()
        val target = Uri.parse("content://files/keys.txt")
        // Registers an output stream for the target URI, then returns that URI as the picker's
        // result so the export writes into saved.
        scenario.onActivity { activity ->
            shadowOf(activity.contentResolver).registerOutputStream(target, saved)
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(target))
        }
        until { saved.size() > 0 }
        // Saving pw1 under the id backup lets decryptForDisplay read the export, which must hold
        // exactly the one saved code as JSON.
        DmAesMode.saveCode(app, "backup", "pw1")
        assertEquals("""{"c1":"tea"}""", DmAesMode.decryptForDisplay(app, "backup", saved.toString()))

        // Reset asks for confirmation, and afterwards the saved c1 code reads back as null.
        click("Reset encryption?")
        click("Reset")
        until { ShadowToast.getTextOfLatestToast() == "Encryption keys have been reset" }
        assertEquals(null, DmAesMode.codeFor(app, "c1"))
    }

    @Test
    fun scheduledMessagesPageEditSendNowAndDelete() {
        // Seeds 21 scheduled messages an hour ahead, each a minute apart. That is more than the
        // first page holds, so note 20 appears only after Load more.
        synchronized(state) { state.accounts["u9"] = com.lanlaro.stub.StubState.Account("u9", "bo", "Bo", "") }
        val chat = synchronized(state) { state.directChat(me, "u9") }
        val later = java.time.Instant.now().plusSeconds(3600)
        synchronized(state) { repeat(21) { stub.settings.scheduled += com.lanlaro.stub.SettingsEndpoints.Scheduled("s$it", chat.id, me, "note $it", later.plusSeconds(it * 60L).toString()) } }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Chats")
            rule.onNodeWithContentDescription("More").performClick()
            click("Scheduled messages")
            waitFor("note 0")
            // Scrolls the list so the Load more item is composed before it is clicked.
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Load more"))
            click("Load more")
            waitFor("note 20")
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("note 0"))
            rule.onAllNodesWithContentDescription("Edit")[0].performClick()
            // The input goes in before the existing text, which gives new note 0, as the next wait
            // expects.
            rule.onNode(hasSetTextAction() and hasText("note 0")).performTextInput("new ")
            click("Save")
            // The list (not the editor's field) shows the saved text, then the sent message leaves it
            until { synchronized(state) { stub.settings.scheduled.first().content == "new note 0" } && rule.onAllNodes(hasText("new note 0") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            // The second Edit opens note 1. Send now must turn it into a message in the chat and
            // drop it from the list.
            rule.onAllNodesWithContentDescription("Edit")[1].performClick()
            rule.onNodeWithContentDescription("Send now").performClick()
            until { synchronized(state) { state.messages.any { it.chatId == chat.id && it.content == "note 1" } } && rule.onAllNodesWithText("note 1").fetchSemanticsNodes().isEmpty() }
            // 21 entries, minus the one sent and the one deleted, leaves 19.
            rule.onAllNodesWithContentDescription("Delete")[0].performClick()
            rule.onAllNodesWithText("Delete").onLast().performClick()
            until { synchronized(state) { stub.settings.scheduled.size == 19 } }
        }
    }

    @Test
    fun vaultPinSetupAddShowAndDelete() = settings("Vault") { scenario ->
        waitFor("Set up PIN")
        click("Set up PIN")
        // The vault PIN is stored on the server as state.hash of 2468.
        rule.onNode(hasSetTextAction()).performTextInput("2468")
        rule.onAllNodesWithText("Set up PIN").onLast().performClick()
        until { synchronized(state) { stub.settings.vaultPins[me] == state.hash("2468") } }
        addItem()
        // A Password item takes a service name and the secret itself.
        click("Password")
        rule.onNode(hasSetTextAction() and hasText("Service")).performTextInput("mail")
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput("s3cret")
        click("Add")
        // The list's count and row, not the panel's typed field
        until { rule.shown("1 · ") && rule.shown("mail") }
        // The secret stays hidden in the list until Show is tapped.
        rule.onNodeWithContentDescription("Show").performClick()
        waitFor("s3cret")

        addItem()
        click("Photo")
        rule.waitForIdle()
        // A 300-byte temp file is returned as the picked photo. The upload is then checked by type
        // and size, and its file name must appear in the list.
        val photo = java.io.File.createTempFile("cat", ".png").apply { writeBytes(ByteArray(300) { 1 }) }
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        until { synchronized(state) { stub.settings.vaultItems.getValue(me).any { it.type == "photo" && it.content.size == 300 } } }
        waitFor(photo.name)
        // The Photos filter hides the password item, and All brings it back.
        click("Photos")
        until { rule.onAllNodesWithText("mail").fetchSemanticsNodes().isEmpty() }
        click("All")
        waitFor("mail")
        // Delete asks for confirmation, naming the item, then removes it from both the server and
        // the list.
        rule.onAllNodesWithContentDescription("Delete").onLast().performClick()
        waitFor("Delete \"mail\" from the vault?")
        rule.onAllNodesWithText("Delete").onLast().performClick()
        until { synchronized(state) { stub.settings.vaultItems.getValue(me).none { it.name == "mail" } } && !rule.shown("mail") }

        // A folder that failed to load is offered a retry
        ServerConfig.setApiUrl("http://127.0.0.1:9")
        click("Photos")
        waitFor("Error loading data")
        // Restoring the URL alone does not reload; the Try again tap fetches the folder, and the
        // photo returns.
        ServerConfig.setApiUrl(StubServer.sharedUrl)
        click("Try again")
        waitFor(photo.name)
    }

    @Test
    fun aVaultWithAPinOpensOnlyWithIt() {
        // With a vault PIN hash already stored, the vault opens on an Unlock form.
        synchronized(state) { stub.settings.vaultPins[me] = state.hash("1357") }
        settings("Vault") {
            waitFor("Unlock")
            listOf("1111", "1357").forEach { pin ->
                rule.onNode(hasSetTextAction()).performTextClearance()
                rule.onNode(hasSetTextAction()).performTextInput(pin)
                click("Unlock")
                if (pin == "1111") waitFor("Wrong PIN")
            }
            // A count of 0 shows the unlocked vault's empty list.
            waitFor("0 · ")
        }
    }
}
