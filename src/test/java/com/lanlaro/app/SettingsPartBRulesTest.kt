/*
 * Unit tests, run under Robolectric so they get a real application and its shared preferences, for
 * the PIN hashing, PIN setup, unlock lockout, notification sound and file size helpers behind the
 * privacy and storage settings. The PIN tests call handlePinSetupInput and checkPinAndUnlock the
 * way a screen would: they set the pin state, call the handler once for each finished entry, then
 * read back the step, message, failure count and lockout state it left. Both PIN tests work on the
 * app-lock preferences, which prefs fetches again on each use.
 */
package com.lanlaro.app

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.lanlaro.app.ui.screens.SOUND_IDS
import com.lanlaro.app.ui.screens.appLockPrefs
import com.lanlaro.app.ui.screens.soundIdToLabel
import com.pandatalk.app.debug.R
import com.lanlaro.app.ui.screens.checkPinAndUnlock
import com.lanlaro.app.ui.screens.formatFileSize
import com.lanlaro.app.ui.screens.handlePinSetupInput
import com.lanlaro.app.ui.screens.hashPin
import com.lanlaro.app.ui.screens.verifyPin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under the privacy, notification and storage jobs: PIN hashes, PIN setup steps, unlock lockouts. */
@RunWith(RobolectricTestRunner::class)
class SettingsPartBRulesTest {
    /**
     * This is a getter rather than a stored value, so each use fetches the application of the test
     * that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = appLockPrefs(context)

    @Test
    fun pinHashesSaltedAndLegacy() {
        val salted = hashPin("1234")
        // The salted form contains a colon, and two hashes of the same PIN differ, so each call to
        // hashPin draws a new salt.
        assertTrue(':' in salted && salted != hashPin("1234"))
        assertTrue(verifyPin("1234", salted))
        assertFalse(verifyPin("1235", salted))
        // Legacy: unsalted SHA-256 hex, upper or lower case; a damaged hash never matches.
        val legacy = "03AC674216F3E15C761EE1A5E255F067953623C8B388B4459E13F978D7C846F4"
        assertTrue(verifyPin("1234", legacy))
        // This stored value has a colon, so it is read as salted, but its parts cannot match.
        // verifyPin returns false instead of throwing.
        assertFalse(verifyPin("1234", "zz:00"))
    }

    @Test
    fun pinSetupChecksCurrentThenConfirmsNew() {
        // A PIN is already stored, so entries at step 0 are checked against it first: 2222 is
        // rejected and 1111 lets setup continue.
        prefs.edit().putString("app_lock_pin_hash", hashPin("1111")).apply()
        val pin = mutableStateOf(""); val step = mutableIntStateOf(0); val error = mutableStateOf(false)
        val message = mutableStateOf<String?>(null); val first = mutableStateOf(""); var set: String? = null
        // Simulates one finished keypad entry: set the field, then let the handler read it and
        // move the step. set captures the PIN handed to the success callback.
        fun enter(digits: String) { pin.value = digits; handlePinSetupInput(prefs, context, { set = it }, pin, step, error, message, first) }
        // Three digits are not a full entry, so the handler leaves the step at 0.
        enter("123")
        assertEquals(0, step.intValue)
        enter("2222")
        assertEquals("Wrong PIN" to 0, message.value to step.intValue)
        // 1111 passes the current-PIN check, and 4321 becomes the first new entry, which leaves
        // the step at 2 while it waits for confirmation.
        enter("1111"); enter("4321")
        assertEquals(2, step.intValue)
        // A confirmation that does not match stays on step 2, so the next entry is compared with
        // the same first PIN again.
        enter("4322")
        assertEquals("PINs do not match" to 2, message.value to step.intValue)
        enter("4321")
        // Only a confirmation that matches calls the success callback, and the new PIN is its
        // argument.
        assertEquals("4321", set)
    }

    @Test
    fun unlockLocksOutAfterFiveFailuresLongerEachTime() {
        // This is the lowercase form of the unsalted hash of 1234. A correct unlock rewrites it in
        // salted form, which the last assertion checks.
        val hash = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4"
        val pin = mutableStateOf(""); val until = mutableStateOf(0L); val failed = mutableIntStateOf(0)
        val lockouts = mutableIntStateOf(0); val message = mutableStateOf<String?>(null); val error = mutableStateOf(false)
        var unlocked = false
        fun enter(digits: String) { pin.value = digits; checkPinAndUnlock(hash, prefs, { unlocked = true }, context, pin, until, failed, lockouts, message, error) }
        // Four failures only raise the counter. No lockout deadline is set yet.
        repeat(4) { enter("0000") }
        assertEquals(4 to 0L, failed.intValue to until.value)
        // The fifth failure starts the first lockout, with a deadline about 30 seconds from now.
        enter("0000")
        assertEquals(1, lockouts.intValue)
        assertTrue(until.value - System.currentTimeMillis() in 29_000..30_000)
        // While the deadline is in the future, even the correct PIN does not unlock.
        enter("1234")
        assertFalse(unlocked)
        // Clearing the deadline by hand ends the lockout. Five more failures then give the second
        // lockout, about 60 seconds, twice the first.
        until.value = 0
        repeat(5) { enter("0000") }
        assertTrue(until.value - System.currentTimeMillis() in 59_000..60_000)
        until.value = 0
        // With the deadline cleared, the correct PIN unlocks, resets both counters and stores a
        // salted hash with a colon in place of the unsalted one.
        enter("1234")
        assertTrue(unlocked)
        assertEquals(0 to 0, failed.intValue to lockouts.intValue)
        assertTrue(':' in prefs.getString("app_lock_pin_hash", "")!!)
    }

    @Test
    fun soundIdsHaveLabelsAndUnknownOnesFallBackToDefault() {
        // The number of distinct labels equals the number of ids, so every id maps to a label of
        // its own.
        assertEquals(SOUND_IDS.size, SOUND_IDS.map { soundIdToLabel(it) }.toSet().size)
        // An id that is not known falls back to the default sound label.
        assertEquals(R.string.notif_sound_default, soundIdToLabel("no_such_sound"))
    }

    @Test
    fun fileSizesUseBinaryUnitsUpToGigabytes() {
        // -5 shows as 0 B, 1023 stays in bytes, and 1536 / 1024 gives 1.5 KB. 2 shl 40 bytes is
        // 2048 GB, which shows that the units stop at GB.
        assertEquals(listOf("0 B", "1023 B", "1.5 KB", "2048.0 GB"),
            listOf(-5L, 1023L, 1536L, 2L shl 40).map { formatFileSize(it, context) })
    }
}
