/*
 * Composables that let the user pick or review content before it goes into a chat: a contact, a
 * set of pictures, a location, a payment request, a video note and a recorded voice clip. The
 * panels built here keep their UI state (caption, invoice, note, payment type) in remember and
 * pass results up only through their callbacks. The contact panel, image preview, location dialog
 * and payment sheet never call their dismiss or cancel callback after a send, so closing after a
 * send is up to the caller. The last two entries only forward their arguments to VideoNoteCapture
 * and VoicePreviewSheet.
 */
package com.lanlaro.app.ui.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.lanlaro.app.ui.screens.MediaSendPreviewItemContent
import com.lanlaro.app.ui.screens.NewChatScreenLambda1
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.pandatalk.app.debug.R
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
    // Draws row i of contacts instead of the plain row (the chat's picker passes ChatRoutesItemContent's contact row)
    contactRow: (@Composable LazyItemScope.(Int) -> Unit)? = null,
) {
    // Top to bottom: the search field, at most one status line, the results, then the close
    // button. The list is drawn even while loading or after an error, so stale results stay
    // visible under the status.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchChange,
            placeholder = { placeholderSearchContactsContent() },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Loading takes priority over an error. When neither is set, nothing is drawn here.
        when {
            isLoading -> CircularProgressIndicator(Modifier.padding(16.dp))
            error != null -> Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
        }
        LazyColumn {
            // Keys must be unique. Two contacts with the same userId would make the LazyColumn
            // throw.
            itemsIndexed(contacts, key = { _, it -> it.userId }) { index, contact ->
                if (contactRow != null) contactRow(index) else Column(Modifier.fillMaxWidth().clickable { onContactSelected(contact) }.padding(vertical = 10.dp)) {
                    // This plain row is used only when contactRow is null. A supplied contactRow
                    // gets just the index, so it must handle the tap itself, because
                    // onContactSelected is not wired to it.
                    Text(contact.displayName, fontSize = 15.sp)
                    // The handle line is skipped for a blank username. Otherwise it is prefixed
                    // with "@", so "abc" shows as "@abc".
                    if (contact.username.isNotBlank()) Text("@${contact.username}", fontSize = 13.sp)
                }
            }
        }
        // align(Alignment.End) works because this sits in the Column's scope. It pushes the button
        // to the trailing edge.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { closeButtonContent() }
    }
}

/** The picked pictures (swiped through) with a caption; they go out as one message. */
@Composable
fun ImagePreviewScreen(imageUris: List<Uri>, onSend: (String) -> Unit, onCancel: () -> Unit) {
    // Plain remember, not rememberSaveable, so the caption is lost when the activity is recreated.
    var caption by remember { mutableStateOf("") }
    // The page count is read from the lambda, so it follows imageUris.size. An empty list gives a
    // pager with no pages.
    val pagerState = rememberPagerState { imageUris.size }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        IconButton(onClick = onCancel, modifier = Modifier.padding(4.dp)) { NewChatScreenLambda1(4)() }
        // weight(1f) gives the pager all height left over after the close button and the caption
        // row, which keeps the row at the bottom.
        HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth()) { page -> MediaSendPreviewItemContent(imageUris)(this, page) }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextField(
                value = caption,
                onValueChange = { caption = it },
                placeholder = { NewChatScreenLambda1(6)() },
                modifier = Modifier.weight(1f),
            )
            // The caption is passed exactly as typed, untrimmed and possibly empty. The picture
            // list itself is not passed, so the caller must still hold it.
            IconButton(onClick = { onSend(caption) }) { NewChatScreenLambda1(7)() }
        }
    }
}

/**
 * Shows the point being shared and offers two actions: a one-time send through onSend, which
 * carries no coordinates because the caller already has them, or live sharing through onShareLive
 * with a duration in seconds.
 */
@Composable
fun LocationPreviewDialog(
    latitude: Double,
    longitude: Double,
    onSend: () -> Unit,
    onShareLive: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.padding(24.dp)) {
        Column(Modifier.padding(20.dp)) {
            Text(stringResource(R.string.attach_location), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // String.format uses the default locale, so the decimal separator can be a comma.
            // Values are rounded to five places, so 52.520008 shows as 52.52001.
            Text("%.5f, %.5f".format(latitude, longitude), fontSize = 15.sp, modifier = Modifier.padding(vertical = 12.dp))
            Button(onClick = onSend, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.send_location_btn)) }
            // The buttons below pass 3600, 28800 or 86400 seconds (1, 8 or 24 hours) to
            // onShareLive.
            Text(stringResource(R.string.live_location_share), fontSize = 13.sp, modifier = Modifier.padding(top = 16.dp))
            // Live sharing lasts one of these spans, or until it is stopped
            listOf(R.string.mute_1h to 3600, R.string.mute_8h to 8 * 3600, R.string.mute_24h to 24 * 3600).forEach { (label, seconds) ->
                TextButton(onClick = { onShareLive(seconds) }) { Text(stringResource(label)) }
            }
            // align(Alignment.End) right-aligns Cancel inside the Column.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text(stringResource(R.string.cancel)) }
        }
    }
}

/** A payment request: its type (sent as its currency), the invoice (required) and a description. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentComposeSheet(onDismiss: () -> Unit, onSend: (String, String, String) -> Unit) {
    // The invoice text. Only this field is validated on send.
    var invoice by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Set when a send is tried with a blank invoice. Cleared by the next edit of the invoice.
    var missing by remember { mutableStateOf(false) }
    // Holds a string resource id, not text. The id also decides which chip shows as selected.
    var type by remember { mutableStateOf(R.string.payment_type_lightning) }
    // Resolved on every recomposition, so the currency passed to onSend is the chosen resource's
    // text in the current locale.
    val currency = stringResource(type)
    ModalBottomSheet(onDismissRequest = onDismiss, dragHandle = { PollCardLambda1.INSTANCE1() }) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(Modifier.padding(bottom = 8.dp)) {
                // Each pair maps a type resource id to its label content. Tapping a chip stores
                // that id in type.
                listOf(R.string.payment_type_lightning to PollCardLambda1.INSTANCE2, R.string.payment_type_monero to PollCardLambda1.INSTANCE3).forEach { (id, label) ->
                    FilterChip(selected = type == id, onClick = { type = id }, label = { label() }, modifier = Modifier.padding(end = 8.dp))
                }
            }
            OutlinedTextField(
                value = invoice,
                onValueChange = { invoice = it; missing = false },
                placeholder = { PollCardLambda1.INSTANCE5() },
                isError = missing,
                modifier = Modifier.fillMaxWidth(),
            )
            // The error hint is drawn only while missing is true, directly under the invoice
            // field.
            if (missing) ProvideTextStyle(TextStyle(color = MaterialTheme.colorScheme.error, fontSize = 12.sp)) { PollCardLambda1.INSTANCE4() }
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                placeholder = { PollCardLambda1.INSTANCE6() },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            // isBlank also counts whitespace-only text as missing. A valid send trims both fields,
            // so "  abc " goes out as "abc", and the order is invoice, note, currency.
            Button(
                onClick = { if (invoice.isBlank()) missing = true else onSend(invoice.trim(), note.trim(), currency) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            ) { ChatDialogsLambda1.INSTANCE22(this) }
        }
    }
}

/** Records a round video note. ChatRouteContent takes the file alone, the media overlay also the length in seconds. */
@Composable
fun VideoNoteRecorder(
    onDismiss: () -> Unit,
    onRecorded: (File) -> Unit = {},
    onSend: (File, Int) -> Unit = { file, _ -> onRecorded(file) },
) {
    // With only onRecorded given, the default onSend drops the length and forwards the file. A
    // caller that gives onSend bypasses onRecorded entirely.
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
    // Pure pass-through with the same argument order. All behaviour lives in VoicePreviewSheet.
    VoicePreviewSheet(filePath, durationSeconds, waveformData, isSending, onSend, onDiscard, onDismiss)
}
