/*
 * Runs when an encryption reset finishes: it hides the reset dialog, calls the optional callback,
 * then shows a long toast reporting success.
 */
package com.lanlaro.app.ui.screens

import android.widget.Toast

import com.pandatalk.app.debug.R

internal class ResetEncryptionDone(
    private val onResetEncryption: (() -> Unit)?,
    private val context: android.content.Context,
    private val showResetEncryptionDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showResetEncryptionDialog.value = false
        // Skipped when no callback was given; the toast still shows.
        onResetEncryption?.invoke()
        Toast.makeText(
            context,
            context.getString(R.string.reset_encryption_success),
            Toast.LENGTH_LONG
        ).show()
    }
}
