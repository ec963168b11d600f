/*
 * Sets up the app-lock PIN on a keypad of four dots. Each typed digit is appended to currentPin
 * and then handed, together with every setup state, to handlePinSetupInput. This composable only
 * holds those states and picks the title from the step. The step starts at 0 when the current PIN
 * must be entered first and at 1 otherwise. appLockPrefs opens the private preferences file that
 * the privacy screen also uses for the PIN hash and the lock settings.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

/**
 * Sets the app-lock PIN: the current PIN first when one is required, then the new PIN twice.
 * onPinSet gets the confirmed PIN.
 */
@Composable
fun PinSetupScreen(requiresCurrent: Boolean, onPinSet: (String) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val securePrefs = remember { appLockPrefs(context) }
    val currentPin = remember { mutableStateOf("") }
    // The title below tests only for step 0, so every later step shows the setup title.
    val step = remember { mutableIntStateOf(if (requiresCurrent) 0 else 1) }
    val error = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Nothing in this composable reads firstPin; it is only passed to handlePinSetupInput.
    val firstPin = remember { mutableStateOf("") }
    // The dot count follows the length of currentPin. Backspace uses dropLast, which leaves an
    // empty string unchanged, so pressing it with nothing typed does nothing.
    PinPad(
        title = stringResource(if (step.intValue == 0) R.string.lock_change_pin else R.string.btn_setup_pin),
        entered = currentPin.value.length,
        message = errorMessage.value,
        onDigit = { digit ->
            currentPin.value += digit
            handlePinSetupInput(securePrefs, context, onPinSet, currentPin, step, error, errorMessage, firstPin)
        },
        onBackspace = { currentPin.value = currentPin.value.dropLast(1) },
        onCancel = onDismiss
    )
}

/** A full-screen PIN keypad: [entered] of four dots filled, an optional [message] below them. */
@Composable
internal fun PinPad(title: String, entered: Int, message: String?, onDigit: (Char) -> Unit, onBackspace: () -> Unit, onCancel: (() -> Unit)?) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.label_pin_code), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(16.dp))
            // coerceAtLeast(0) keeps the empty-dot count from going negative, which would make
            // repeat throw. For example, entered 6 gives six filled dots and no empty ones.
            Text("●".repeat(entered) + "○".repeat((4 - entered).coerceAtLeast(0)), fontSize = 24.sp, letterSpacing = 8.sp)
            Text(message.orEmpty(), Modifier.height(24.dp), color = MaterialTheme.colorScheme.error)
            // Each character is one key. The last row "<0" yields the backspace key and then the
            // zero key.
            listOf("123", "456", "789", "<0").forEach { row ->
                Row {
                    // '<' is the only key that is not a digit; every other character goes to
                    // onDigit as it is.
                    row.forEach { key ->
                        TextButton(onClick = { if (key == '<') onBackspace() else onDigit(key) }, Modifier.size(72.dp)) {
                            Text(if (key == '<') "⌫" else key.toString(), fontSize = 24.sp)
                        }
                    }
                }
            }
            // The cancel button is drawn only when a cancel action is given.
            onCancel?.let { TextButton(onClick = it) { Text(stringResource(R.string.cancel)) } }
        }
    }
}

/** Where the app-lock PIN hash ("app_lock_pin_hash") and the lock counters are kept. */
internal fun appLockPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("mars_secure", Context.MODE_PRIVATE)
