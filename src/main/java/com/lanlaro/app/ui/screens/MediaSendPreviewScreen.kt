package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable

/** Preview of picked media before sending, with a caption and a compress choice. */
@Composable
fun MediaSendPreviewScreen(
    uris: List<Uri>,
    onSend: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
    onMediaChange: (List<Uri>) -> Unit,
) {
    TODO("issue 6")
}
