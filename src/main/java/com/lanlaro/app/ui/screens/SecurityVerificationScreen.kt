package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.FingerprintData

/**
 * Compares the encryption fingerprint with a contact, by sight or by scanning their QR code;
 * [scannedQr] is a scan handed back by the scanner, to be consumed once with [onConsumeQr].
 */
@Composable
fun SecurityVerificationScreen(
    fingerprint: FingerprintData?,
    contactName: String,
    contactUsername: String,
    isLoading: Boolean,
    isVerifying: Boolean,
    error: String?,
    onVerify: (String) -> Unit,
    onBack: () -> Unit,
    scannedQr: String?,
    onConsumeQr: () -> Unit,
    onScanQr: () -> Unit,
) {
    TODO("issue 7")
}
