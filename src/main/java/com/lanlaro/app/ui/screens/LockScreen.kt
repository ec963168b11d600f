package com.lanlaro.app.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.pandatalk.app.debug.R

/** App-lock keys of [appLockPrefs]: the lock is on, and how long (seconds) the app may stay in the background unlocked. */
internal const val APP_LOCK_ENABLED = "app_lock_enabled"
internal const val APP_LOCK_TIMEOUT = "app_lock_timeout"

internal fun appLockOn(context: Context): Boolean = appLockPrefs(context).let {
    it.getBoolean(APP_LOCK_ENABLED, false) && it.getString("app_lock_pin_hash", null) != null
}

/**
 * Covers the app with [LockScreen] while the app lock is on: when the app starts, and when it comes back after more
 * than the lock timeout in the background.
 */
@Composable
fun AppLockGate() {
    val context = LocalContext.current
    var locked by rememberSaveable { mutableStateOf(appLockOn(context)) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        var stoppedAt = 0L
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) stoppedAt = System.currentTimeMillis()
            if (event == Lifecycle.Event.ON_START && stoppedAt > 0 && appLockOn(context)) {
                val timeout = appLockPrefs(context).getInt(APP_LOCK_TIMEOUT, 0)
                if (System.currentTimeMillis() - stoppedAt >= timeout * 1000L) locked = true
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    if (locked) LockScreen(onUnlocked = { locked = false })
}

/** The PIN entry of the locked app; the lockout counters come from and go back to [appLockPrefs]. */
@Composable
fun LockScreen(onUnlocked: () -> Unit) {
    val context = LocalContext.current
    val securePrefs = remember { appLockPrefs(context) }
    val pin = remember { mutableStateOf("") }
    val lockedUntil = remember { mutableStateOf(securePrefs.getLong("lock_locked_until", 0L)) }
    val failedAttempts = remember { mutableIntStateOf(securePrefs.getInt("lock_failed_attempts", 0)) }
    val lockoutCount = remember { mutableIntStateOf(securePrefs.getInt("lock_lockout_count", 0)) }
    val lockoutMessage = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf(false) }
    PinPad(
        title = stringResource(R.string.app_lock_title),
        entered = pin.value.length,
        message = lockoutMessage.value ?: if (error.value) stringResource(R.string.lock_wrong_pin) else null,
        onDigit = { digit ->
            pin.value += digit
            error.value = false
            checkPinAndUnlock(
                securePrefs.getString("app_lock_pin_hash", null), securePrefs, onUnlocked, context,
                pin, lockedUntil, failedAttempts, lockoutCount, lockoutMessage, error
            )
        },
        onBackspace = { pin.value = pin.value.dropLast(1) },
        onCancel = null
    )
}
