/*
 * Runs a three-step PIN change, acting only when a full four-digit entry is present. Step 0 checks
 * the current PIN against the stored hash. Step 1 keeps the new PIN in firstPin, and step 2
 * compares the confirmation with it. The caller holds all the state between calls and advances by
 * reading step.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pandatalk.app.debug.R

fun handlePinSetupInput(
    securePrefs: SharedPreferences,
    context: Context,
    onPinSet: (String) -> Unit,
    currentPin: MutableState<String>,
    step: MutableIntState,
    error: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    firstPin: MutableState<String>
) {
    if (currentPin.value.length != 4) return
    when (step.intValue) {
        0 -> {
            val stored = securePrefs.getString("app_lock_pin_hash", null)
            // When no hash is stored, this counts as a wrong PIN and the flow stays at step 0.
            if (stored != null && verifyPin(currentPin.value, stored)) {
                currentPin.value = ""
                error.value = false
                errorMessage.value = null
                step.intValue = 1
            } else {
                error.value = true
                errorMessage.value = context.getString(R.string.lock_wrong_pin)
                currentPin.value = ""
            }
        }
        1 -> {
            firstPin.value = currentPin.value
            currentPin.value = ""
            error.value = false
            errorMessage.value = null
            step.intValue = 2
        }
        2 -> {
            if (currentPin.value == firstPin.value) {
                // On a match, onPinSet receives the plain digits and the state is left unchanged.
                // A mismatch keeps step 2 and firstPin, so only the confirmation has to be
                // re-entered.
                onPinSet(currentPin.value)
            } else {
                error.value = true
                errorMessage.value = context.getString(R.string.lock_pins_no_match)
                currentPin.value = ""
            }
        }
    }
}
