package com.lanlaro.app.ui.components

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.ui.navigation.routes.closeButtonContent
import com.lanlaro.app.ui.navigation.routes.placeholderSearchContactsContent
import java.io.File

/** Contact list with a search field; a pick calls [onContactSelected]. */
@Composable
fun ContactPickerPanel(
    contacts: List<ContactItem>,
    searchText: String,
    isLoading: Boolean,
    error: String?,
    onSearchChange: (String) -> Unit,
    onContactSelected: (ContactItem) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchChange,
            placeholder = { placeholderSearchContactsContent() },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        when {
            isLoading -> CircularProgressIndicator(Modifier.padding(16.dp))
            error != null -> Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
        }
        LazyColumn {
            items(contacts, key = { it.userId }) { contact ->
                Column(Modifier.fillMaxWidth().clickable { onContactSelected(contact) }.padding(vertical = 10.dp)) {
                    Text(contact.displayName, fontSize = 15.sp)
                    if (contact.username.isNotBlank()) Text("@${contact.username}", fontSize = 13.sp)
                }
            }
        }
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { closeButtonContent() }
    }
}

@Composable
fun ImagePreviewScreen(imageUris: List<Uri>, onSend: (String) -> Unit, onCancel: () -> Unit) {
    TODO("issue 6")
}

@Composable
fun LocationPreviewDialog(
    latitude: Double,
    longitude: Double,
    onSend: () -> Unit,
    onShareLive: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    TODO("issue 6")
}

@Composable
fun PaymentComposeSheet(onDismiss: () -> Unit, onSend: (String, String) -> Unit) {
    TODO("issue 6")
}

/** Records a round video note. ChatRouteContent takes the file alone, the media overlay also the length in seconds. */
@Composable
fun VideoNoteRecorder(
    onDismiss: () -> Unit,
    onRecorded: (File) -> Unit = {},
    onSend: (File, Int) -> Unit = { file, _ -> onRecorded(file) },
) {
    VideoNoteCapture(onDismiss, onSend)
}

@Composable
fun VoicePreviewBottomSheet(
    filePath: String,
    durationSeconds: Int,
    waveformData: List<Float>,
    isSending: Boolean,
    onSend: () -> Unit,
    onDiscard: () -> Unit,
    onDismiss: () -> Unit,
) {
    VoicePreviewSheet(filePath, durationSeconds, waveformData, isSending, onSend, onDiscard, onDismiss)
}
