package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lanlaro.app.crypto.DmAesMode
import com.pandatalk.app.debug.R

/**
 * Encryption keys of this device (the chats' codes): export them to a file sealed with a password, or reset them.
 * A reset also deletes the file last exported, since it holds the old keys.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EncryptionScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Up while the export runs: from the export button until the file is written or the export is cancelled.
    val exporting = remember { mutableStateOf<Any?>(false) }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val exportedUri = remember { mutableStateOf<Uri?>(null) }
    val showResetDialog = remember { mutableStateOf(false) }
    val saveFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) {
            context.contentResolver.openOutputStream(uri)?.use { it.write(DmAesMode.exportCodes(context, password.value).toByteArray()) }
            exportedUri.value = uri
        }
        exporting.value = false
        password.value = ""
        confirm.value = ""
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { DevicesScreenLambda9.INSTANCE5() },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsHelpScreenKtLambda1.INSTANCE_25() } }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Box(Modifier.weight(1f)) { `NewChatScreenKt$NewChatScreen$8$1$1`(exporting, 10).invoke(PaddingValues(0.dp)) }
            if (exporting.value == true) {
                EncryptionCard {
                    DevicesScreenLambda9.INSTANCE7()
                    listOf(password to DevicesScreenLambda9.INSTANCE8, confirm to DevicesScreenLambda9.INSTANCE9).forEach { (state, label) ->
                        OutlinedTextField(
                            state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { label() }, singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                    }
                    Row {
                        TextButton(onClick = { exporting.value = false }) { VaultScreenLambda4.instance2(this) }
                        Button(
                            onClick = { saveFile.launch("encryption-keys.txt") },
                            enabled = password.value.isNotEmpty() && password.value == confirm.value
                        ) { Text(stringResource(R.string.encryption_export_btn)) }
                    }
                }
            }
            TextButton(onClick = { showResetDialog.value = true }, Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(R.string.reset_encryption_title), color = MaterialTheme.colorScheme.error)
            }
        }
    }
    if (showResetDialog.value) {
        AlertDialog(
            onDismissRequest = { showResetDialog.value = false },
            title = { VaultScreenLambda1(9).Content() },
            text = { VaultScreenLambda1(10).Content() },
            confirmButton = {
                TextButton(onClick = ResetEncryptionDone(ClearResetEncryptionUri(context, { DmAesMode.clearCodes(context) }, exportedUri), context, showResetDialog)) {
                    VaultScreenLambda4.instance1(this)
                }
            },
            dismissButton = { TextButton(onClick = { showResetDialog.value = false }) { VaultScreenLambda4.instance2(this) } }
        )
    }
}
