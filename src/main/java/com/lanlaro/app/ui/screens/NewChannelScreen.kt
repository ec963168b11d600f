package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable

/** Creates a channel: name, description, public username and avatar. */
@Composable
fun NewChannelScreen(
    isCreating: Boolean,
    error: String?,
    onAvatarSelected: (Uri) -> Unit,
    onCreate: (String, String, String) -> Unit,
    onBack: () -> Unit,
) {
    TODO("issue 7")
}
