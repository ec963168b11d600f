/*
 * Shows the form for creating a channel and decides when its create button may be pressed. Name,
 * description, username and the picked avatar are kept as local remembered state. The avatar is
 * reported at once through onAvatarSelected, while the three texts reach onCreate only when the
 * button is tapped. The button is enabled when the name is not blank, the username is blank or
 * fits PUBLIC_USERNAME, and no creation is running. isCreating and error come from the caller and
 * show as a loading row and as red text.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

/** The form a public username must have: 5 to 32 letters, digits or underscores, starting with a letter. */
internal val PUBLIC_USERNAME = Regex("[A-Za-z][A-Za-z0-9_]{4,31}")

/** Creates a channel: name, description, public username and avatar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewChannelScreen(
    isCreating: Boolean,
    error: String?,
    onAvatarSelected: (Uri) -> Unit,
    onCreate: (String, String, String) -> Unit,
    onBack: () -> Unit,
) {
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // onCreate receives the username exactly as typed, while the check trims it and drops one
    // leading @. For example, " @news_bot" becomes "news_bot" and passes, but "@ab" becomes "ab",
    // which is too short for the 5 to 32 range.
    val username = remember { mutableStateOf("") }
    val avatar = remember { mutableStateOf<Uri?>(null) }
    // A blank username makes a private channel
    val usernameValid = username.value.isBlank() || PUBLIC_USERNAME.matches(username.value.trim().removePrefix("@"))
    Scaffold(
        topBar = {
            TopAppBar(
                title = { NewChatScreenLambda1(14)() },
                navigationIcon = { IconButton(onClick = onBack) { NewChatScreenLambda1(15)() } },
                actions = {
                    TextButton(
                        onClick = { onCreate(name.value, description.value, username.value) },
                        enabled = name.value.isNotBlank() && usernameValid && !isCreating,
                    ) { Text(stringResource(R.string.create)) }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The picked image is shown and reported right away, independent of Create.
            AvatarPicker(avatar, onAvatarSelected)
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), placeholder = { NewChatScreenLambda1(16)() }, singleLine = true)
            OutlinedTextField(description.value, { description.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp), placeholder = { NewChatScreenLambda1(17)() })
            // The field turns red and shows its supporting text only while the username is
            // invalid, so a blank username is never marked.
            OutlinedTextField(
                username.value, { username.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp),
                label = { NewChatScreenLambda1(28)() }, placeholder = { NewChatScreenLambda1(29)() },
                isError = !usernameValid, singleLine = true,
                supportingText = { if (!usernameValid) NewChatScreenLambda1(27)() },
            )
            // While isCreating is true, the loading row shows and the create button is disabled,
            // so a second tap cannot send again.
            if (isCreating) LoadingMoreRow()
            // The caller's error text is shown as given, below the fields.
            error?.let { Text(it, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error) }
        }
    }
}
