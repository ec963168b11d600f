package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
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
    val step = remember { mutableIntStateOf(if (requiresCurrent) 0 else 1) }
    val error = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val firstPin = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (step.intValue == 0) R.string.lock_change_pin else R.string.btn_setup_pin)) },
        text = {
            OutlinedTextField(
                value = currentPin.value,
                onValueChange = { input ->
                    if (input.length <= 4 && input.all { it.isDigit() }) {
                        currentPin.value = input
                        handlePinSetupInput(securePrefs, context, onPinSet, currentPin, step, error, errorMessage, firstPin)
                    }
                },
                label = { Text(stringResource(R.string.label_pin_code)) },
                supportingText = errorMessage.value?.let { message -> { Text(message) } },
                isError = error.value,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** Where the app-lock PIN hash ("app_lock_pin_hash") and the lock counters are kept. */
internal fun appLockPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("mars_secure", Context.MODE_PRIVATE)
