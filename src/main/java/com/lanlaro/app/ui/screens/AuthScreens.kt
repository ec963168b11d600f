package com.lanlaro.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.api.QuickRegisterData
import com.lanlaro.app.viewmodel.AuthViewModel
import com.pandatalk.app.debug.R

/** Sign in with username and password; the server's message shows under the form when it refuses. */
@Composable
fun LoginScreen(state: AuthViewModel.AuthState, onLogin: (String, String) -> Unit, onOpenRegister: () -> Unit) {
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    AuthForm(state) {
        Text(stringResource(R.string.app_name), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { ComposableSingletonsHelpScreenKtLambda1.INSTANCE_28() }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { ComposableSingletonsHelpScreenKtLambda1.INSTANCE_29() },
            visualTransformation = PasswordVisualTransformation(), singleLine = true
        )
        Button({ onLogin(username, password) }, Modifier.fillMaxWidth(), enabled = username.isNotBlank() && password.isNotEmpty() && !state.isLoading) {
            VaultScreenLambda4.instance17(this)
        }
        TextButton(onOpenRegister) { VaultScreenLambda4.instance16(this) }
    }
}

/**
 * Registration: name, username and a password typed twice; or a quick registration in which the server
 * picks the username and password and shows them once to copy or save.
 */
@Composable
fun RegisterScreen(
    state: AuthViewModel.AuthState,
    onRegister: (username: String, password: String, displayName: String) -> Unit,
    onQuickRegister: (displayName: String) -> Unit,
    onQuickRegisterDone: () -> Unit,
    onOpenLogin: () -> Unit,
) {
    state.quickCredentials?.let { return QuickRegisterCredentials(it, onQuickRegisterDone) }
    var firstName by rememberSaveable { mutableStateOf("") }
    var lastName by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    val displayName = "$firstName $lastName".trim()
    AuthForm(state) {
        OutlinedTextField(firstName, { firstName = it }, Modifier.fillMaxWidth(), label = { RegisterScreenLambda1.instance11() },
            placeholder = { RegisterScreenLambda1.instance12() }, singleLine = true)
        OutlinedTextField(lastName, { lastName = it }, Modifier.fillMaxWidth(), label = { RegisterScreenLambda1.instance13() },
            placeholder = { RegisterScreenLambda1.instance14() }, singleLine = true)
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { ComposableSingletonsHelpScreenKtLambda1.INSTANCE_28() },
            leadingIcon = { RegisterScreenLambda1.instance2() }, singleLine = true)
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { RegisterScreenLambda1.instance16() },
            leadingIcon = { RegisterScreenLambda1.instance17() }, visualTransformation = PasswordVisualTransformation(), singleLine = true)
        OutlinedTextField(confirm, { confirm = it }, Modifier.fillMaxWidth(), label = { RegisterScreenLambda1.instance18() },
            leadingIcon = { RegisterScreenLambda1.instance19() }, visualTransformation = PasswordVisualTransformation(),
            isError = confirm.isNotEmpty() && confirm != password, singleLine = true)
        Button(
            { onRegister(username, password, displayName) }, Modifier.fillMaxWidth(),
            enabled = firstName.isNotBlank() && username.isNotBlank() && password.isNotEmpty() && confirm == password && !state.isLoading
        ) { VaultScreenLambda4.instance16(this) }
        TextButton({ onQuickRegister(displayName) }, enabled = !state.isLoading) { RegisterScreenLambda1.instance15() }
        TextButton(onOpenLogin) { VaultScreenLambda4.instance17(this) }
    }
}

@Composable
private fun QuickRegisterCredentials(credentials: QuickRegisterData, onContinue: () -> Unit) {
    val context = LocalContext.current
    var copied by rememberSaveable { mutableStateOf("") }
    var saved by rememberSaveable { mutableStateOf(false) }
    val both = "${credentials.username}\n${credentials.password}"
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        saved = runCatching { context.contentResolver.openOutputStream(uri)!!.use { it.write(both.toByteArray()) } }.isSuccess
    }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        RegisterScreenLambda1.instance15()
        listOf("username" to credentials.username, "password" to credentials.password).forEach { (field, value) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(value, Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                IconButton({ copy(context, value); copied = field }) {
                    Icon(Icons.Outlined.ContentCopy, stringResource(R.string.content_desc_copy),
                        tint = if (copied == field) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        Row {
            TextButton({ copy(context, both); copied = "all" }) {
                Text(stringResource(if (copied == "all") R.string.quick_register_copied else R.string.quick_register_copy_all))
            }
            TextButton({ saveLauncher.launch("${credentials.username}.txt") }) {
                Text(stringResource(if (saved) R.string.quick_register_saved else R.string.quick_register_save_file))
            }
        }
        Button(onContinue, Modifier.fillMaxWidth()) { VaultScreenLambda4.instance18(this) }
    }
}

private fun copy(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("credentials", text))
}

@Composable
private fun AuthForm(state: AuthViewModel.AuthState, content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
            if (state.isLoading) CircularProgressIndicator()
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

