/*
 * Builds the chat screen's modal dialogs as stateless AlertDialogs: a general confirmation,
 * message deletion, DM AES code entry and poll creation. Each dialog reports the user's choice
 * through callbacks. It keeps only its own text input in remembered state, and that state starts
 * fresh each time the dialog enters composition. The action buttons call onDismiss before the
 * action callback, so the caller hides the dialog first. Poll creation is the exception: it leaves
 * closing to the caller.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.lanlaro.app.data.model.Poll
import com.lanlaro.app.data.model.PollOption
import com.lanlaro.app.ui.components.ChatDialogsLambda1
import com.lanlaro.app.ui.components.ChatDialogsLambda3

/** A confirmation with a title, a text, a destructive confirm and cancel. */
@Composable
internal fun ChatConfirmDialog(title: @Composable () -> Unit, text: @Composable () -> Unit, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirm runs onDismiss before onConfirm, so the dialog has already been asked to close when
    // the action starts. Cancel and taps outside the dialog only dismiss it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = text,
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { ChatDialogsLambda1.INSTANCE(this) } },
        dismissButton = { TextButton(onClick = onDismiss) { ChatDialogsLambda1.INSTANCE2(this) } },
    )
}

/** Deleting one message: for me, or for everyone where that is allowed. */
@Composable
internal fun DeleteMessageDialog(canDeleteForEveryone: Boolean, onDeleteForMe: () -> Unit, onDeleteForEveryone: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ChatDialogsLambda3.INSTANCE1() },
        text = {
            Column {
                ChatDialogsLambda3.INSTANCE2()
                // Each delete button closes the dialog first and then acts. confirmButton is left
                // empty because the choices live in the text area.
                TextButton(onClick = { onDismiss(); onDeleteForMe() }) { Text("Delete for me", color = MaterialTheme.colorScheme.error) }
                if (canDeleteForEveryone) {
                    // Shown only when canDeleteForEveryone is true. Otherwise the dialog offers
                    // only delete-for-me and cancel.
                    TextButton(onClick = { onDismiss(); onDeleteForEveryone() }) { Text("Delete for everyone", color = MaterialTheme.colorScheme.error) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { ChatDialogsLambda1.INSTANCE3(this) } },
    )
}

/** The DM AES code of a direct chat; while the mode is on ([isOn]), confirming a blank code turns it off. */
@Composable
internal fun DmAesCodeDialog(isOn: Boolean, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // The code is masked by PasswordVisualTransformation and is passed to onConfirm untrimmed.
    var code by remember { mutableStateOf("") }
    // Confirm is enabled when the mode is on or the code has non-space text. With isOn false, a
    // code of "  " keeps it disabled. With isOn true, an empty code can be sent.
    AlertDialog(
        onDismissRequest = onDismiss,
        // The platform's default width keeps re-measuring text fields under Robolectric
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { ChatScreenLambda4.instance2() },
        text = {
            OutlinedTextField(
                value = code, onValueChange = { code = it }, label = { ChatScreenLambda4.instance3() },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
        },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm(code) }, enabled = isOn || code.isNotBlank()) { ChatScreenLambda33.INSTANCE9.invoke(this) } },
        dismissButton = { TextButton(onClick = onDismiss) { ChatScreenLambda33.INSTANCE10.invoke(this) } },
    )
}

/** A new poll: the question and two to ten options. */
@Composable
internal fun CreatePollDialog(isCreating: Boolean, error: String?, onCreate: (Poll) -> Unit, onDismiss: () -> Unit) {
    var question by remember { mutableStateOf("") }
    // The list starts with two empty option fields. The remove button appears only when there are
    // more than two options, and the add button only when there are fewer than ten. Together they
    // keep the count between 2 and 10.
    val options = remember { mutableStateListOf("", "") }
    // Confirm ignores blank options and trims the rest, so ["Red", " ", "Blue "] gives a poll with
    // Red and Blue. The button also needs a non-blank question, at least two filled options and
    // isCreating false. Create does not call onDismiss, so the dialog stays open to show
    // isCreating and error.
    AlertDialog(
        onDismissRequest = onDismiss,
        // The platform's default width keeps re-measuring text fields under Robolectric
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { ChatDialogsLambda3.INSTANCE8() },
        text = {
            Column {
                OutlinedTextField(value = question, onValueChange = { question = it }, placeholder = { ChatDialogsLambda3.INSTANCE9() }, modifier = Modifier.fillMaxWidth())
                options.forEachIndexed { index, option ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Writes the edit back into the state list by position. Labels follow the
                        // current index, so removing option 2 of 3 relabels the old third option
                        // as Option 2.
                        OutlinedTextField(value = option, onValueChange = { options[index] = it }, singleLine = true, label = { Text("Option ${index + 1}") }, modifier = Modifier.weight(1f).padding(top = 4.dp))
                        if (options.size > 2) IconButton(onClick = { options.removeAt(index) }) { ChatDialogsLambda3.INSTANCE10() }
                    }
                }
                if (options.size < 10) TextButton(onClick = { options.add("") }) { Text("Add option") }
                // The caller's error, such as a failed creation, appears under the options while
                // the inputs are kept.
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            val filled = options.filter { it.isNotBlank() }
            TextButton(
                onClick = { onCreate(Poll(question = question.trim(), options = filled.map { PollOption(text = it.trim()) })) },
                enabled = !isCreating && question.isNotBlank() && filled.size >= 2,
            ) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { ChatDialogsLambda1.INSTANCE4(this) } },
    )
}
