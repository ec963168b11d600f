/*
 * Checks a four-digit PIN entry against the stored hash and either unlocks or records a failed
 * attempt. Compose state holds the counters, the lockout deadline and the error flags, and both
 * branches write the counters and deadline to securePrefs. On success it resets everything, may
 * rewrite the hash and then calls onUnlocked.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pandatalk.app.debug.R

fun checkPinAndUnlock(
    storedPinHash: String?,
    securePrefs: SharedPreferences,
    onUnlocked: () -> Unit,
    context: Context,
    pin: MutableState<String>,
    lockedUntil: MutableState<Long>,
    failedAttempts: MutableIntState,
    lockoutCount: MutableIntState,
    lockoutMessage: MutableState<String?>,
    error: MutableState<Boolean>
) {
    // Does nothing until four digits are entered or when no hash is stored; during an active
    // lockout the entry is cleared without being checked.
    if (pin.value.length != 4 || storedPinHash == null) return
    if (System.currentTimeMillis() < lockedUntil.value) {
        pin.value = ""
        return
    }
    val isValid = verifyPin(pin.value, storedPinHash)
    if (isValid) {
        failedAttempts.intValue = 0
        lockoutCount.intValue = 0
        lockoutMessage.value = null
        // If stored hash is legacy (no ':'), upgrade to new format
        val editor = securePrefs.edit()
            .putInt("lock_failed_attempts", 0)
            .putLong("lock_locked_until", 0L)
            .putInt("lock_lockout_count", 0)
        // A hash without ':' is rewritten with hashPin in the same editor batch as the counter
        // reset.
        if (!storedPinHash.contains(':')) {
            editor.putString("app_lock_pin_hash", hashPin(pin.value))
        }
        editor.apply()
        onUnlocked()
    } else {
        failedAttempts.intValue++
        error.value = true
        pin.value = ""
        // On the fifth miss the lockout length grows with lockoutCount: 30 s, 60 s, 300 s, then
        // 900 s for every later lockout. For example, the second lockout sets lockedUntil to now
        // plus 60000 ms. failedAttempts restarts at 0, and lockoutCount is reset only by a correct
        // PIN.
        if (failedAttempts.intValue >= 5) {
            lockoutCount.intValue++
            val seconds = when (lockoutCount.intValue) {
                1 -> 30L
                2 -> 60L
                3 -> 300L
                else -> 900L
            }
            lockedUntil.value = System.currentTimeMillis() + seconds * 1000
            lockoutMessage.value = context.getString(R.string.lock_too_many_attempts)
            failedAttempts.intValue = 0
        }
        securePrefs.edit()
            .putInt("lock_failed_attempts", failedAttempts.intValue)
            .putLong("lock_locked_until", lockedUntil.value)
            .putInt("lock_lockout_count", lockoutCount.intValue)
            .apply()
    }
}
