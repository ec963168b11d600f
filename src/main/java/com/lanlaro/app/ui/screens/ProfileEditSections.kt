package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.User
import com.pandatalk.app.debug.R

/** Email card of the profile editor: Save hands the edited address on (blank as null). */
@Composable
internal fun EmailSection(email: String?, onUpdateEmail: (String?) -> Unit) {
    val editEmail = remember(email) { mutableStateOf(email ?: "") }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(20.dp),
    ) {
        TextField(
            value = editEmail.value,
            onValueChange = { editEmail.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { RegisterScreenLambda1(3)() },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        TextButton(
            onClick = { onUpdateEmail(editEmail.value.trim().ifBlank { null }) },
            modifier = Modifier.align(Alignment.End),
            enabled = editEmail.value.trim() != (email ?: ""),
        ) {
            Text(stringResource(R.string.save))
        }
    }
}

/** The user's profile link, with copy and share; nothing is shown before the user has a username. */
@Composable
internal fun QrCodeCard(user: User?) {
    val username = user?.username?.takeIf { it.isNotBlank() } ?: return
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val link = "https://messenger.example/u/@$username"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.QrCode2,
            contentDescription = stringResource(R.string.qr_code),
            modifier = Modifier.size(40.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(link, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp)
            TextButton(onClick = { clipboard.setText(AnnotatedString(link)) }) {
                Text(stringResource(R.string.copy_link))
            }
        }
        IconButton(onClick = { shareQrCodeLink(context, username, link) }) {
            Icon(Icons.Filled.Share, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
    }
}
