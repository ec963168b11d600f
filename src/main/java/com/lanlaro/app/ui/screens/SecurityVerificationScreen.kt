/*
 * Shows a contact's safety number both as a QR image and as monospace groups of digits, and lets
 * the user mark the contact verified by pressing a button or by scanning the contact's code. A
 * scan result arrives from outside through scannedQr. A LaunchedEffect compares its digits with
 * the fingerprint's through matchesSafetyNumber, calls onVerify on a match, and then calls
 * onConsumeQr so the scan is handed back. The only local state is the mismatch flag: the effect
 * sets it, and the scan button clears it before a new scan starts.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.FingerprintData
import com.pandatalk.app.debug.R

/** Whether a scanned code is this safety number; spacing and line breaks don't count. */
internal fun matchesSafetyNumber(scanned: String, fingerprint: String) =
    scanned.filter(Char::isDigit).let { it.isNotEmpty() && it == fingerprint.filter(Char::isDigit) }

/**
 * Compares the encryption fingerprint with a contact, by sight or by scanning their QR code;
 * [scannedQr] is a scan handed back by the scanner, to be consumed once with [onConsumeQr].
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    // Remembered across recompositions, so the mismatch message stays up after the scan is
    // consumed. It is reset only when the user starts another scan.
    val mismatch = remember { mutableStateOf(false) }
    // A scan is checked once the safety number it is compared with is in; a match verifies the contact
    LaunchedEffect(scannedQr, fingerprint) {
        // The effect is keyed on both values. A scan that arrives before the fingerprint has
        // loaded waits here unconsumed, and the effect runs again once the fingerprint appears.
        if (scannedQr == null || fingerprint == null) return@LaunchedEffect
        // Only digits are compared, so a scanned "12345 67890" matches a fingerprint of
        // "1234567890". A scan with no digits never matches, even a fingerprint that also has
        // none.
        mismatch.value = !matchesSafetyNumber(scannedQr, fingerprint.fingerprint)
        // A contact who is already verified gets no second onVerify call, so repeated matching
        // scans send nothing.
        if (!mismatch.value && !fingerprint.isVerified) onVerify(fingerprint.userId)
        // Called after a match and after a mismatch alike, so each scan is handed back exactly
        // once.
        onConsumeQr()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsSearchScreenLambda1(7)() },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsSearchScreenLambda1(8)() } },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The loading row is added above the content rather than replacing it, so the name and
            // fingerprint stay on screen while loading.
            if (isLoading) LoadingMoreRow()
            Text(contactName, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            // The @handle line is left out when the username is blank.
            if (contactUsername.isNotBlank()) Text("@$contactUsername", color = MaterialTheme.colorScheme.onSurfaceVariant)
            fingerprint?.let { fp ->
                // Their phone shows the same code: scanning it, or reading the digits, compares the two
                Image(qrBitmap(fp.fingerprint, 480).asImageBitmap(), stringResource(R.string.qr_code), Modifier.size(200.dp))
                // The fingerprint is split on single spaces and the groups are laid out four per
                // line, two spaces apart. Twelve groups give three lines of four.
                fp.fingerprint.split(" ").chunked(4).forEach { line ->
                    Text(line.joinToString("  "), fontFamily = FontFamily.Monospace, fontSize = 18.sp)
                }
                if (fp.isVerified) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Verified, null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.label_verified), color = MaterialTheme.colorScheme.primary)
                    }
                } else {
                    // Disabled while isVerifying is true, so further taps don't call onVerify
                    // again until it turns false.
                    Button(onClick = { onVerify(fp.userId) }, enabled = !isVerifying) { Text(stringResource(R.string.btn_verify)) }
                }
                // Clears any earlier mismatch message before asking the caller to open the
                // scanner.
                OutlinedButton(onClick = { mismatch.value = false; onScanQr() }) { Text(stringResource(R.string.content_desc_scan_qr)) }
            }
            // Sits outside the fingerprint block, so the mismatch message and the caller's error
            // can show together, one under the other.
            if (mismatch.value) Text(stringResource(R.string.verify_qr_mismatch), color = MaterialTheme.colorScheme.error)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
