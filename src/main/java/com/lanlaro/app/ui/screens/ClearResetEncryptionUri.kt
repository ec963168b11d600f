/*
 * Deletes the content at the URI held in uriState, if there is one, and then always calls
 * onResetEncryption. A failed delete is swallowed, so the reset still runs.
 */
package com.lanlaro.app.ui.screens

internal class ClearResetEncryptionUri(
    private val context: android.content.Context,
    private val onResetEncryption: () -> Unit,
    private val uriState: androidx.compose.runtime.MutableState<android.net.Uri?>
) : () -> Unit {
    override fun invoke() {
        val uri = uriState.value
        if (uri != null) {
            try {
                context.contentResolver.delete(uri, null, null)
            } catch (e: Exception) {
                // Deleting the file is best-effort
            }
        }
        onResetEncryption()
    }
}
