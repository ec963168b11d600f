/*
 * Turns an ExportState into a one-off UI action. Ready opens the file-creation launcher with a
 * cleaned-up file name. Exporting and Error post snackbar text with no retry action, and Idle does
 * nothing. Only the Error branch resets the view model's export state.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.ExportState
import com.pandatalk.app.debug.R

/**
 * Запускает [exportLauncher] с предложенным именем файла при Ready и обновляет snackbar при Error/Exporting.
 */
internal suspend fun handleExportEffect(
    context: Context,
    exportState: ExportState,
    chatViewModel: ChatViewModel,
    exportLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    snackbarMessage: MutableState<String?>,
    snackbarRetry: MutableState<(() -> Unit)?>,
) {
    when (exportState) {
        is ExportState.Ready -> {
            // This removes every character that is not a Latin or Cyrillic letter, a digit, a
            // space, an underscore or a hyphen, then keeps at most 50 characters. For example,
            // "Team #1!" becomes "Team 1", and a name made only of symbols falls back to "chat".
            val suggestedName = exportState.chatName
                .replace(Regex("[^a-zA-Z0-9а-яА-ЯёЁ _-]"), "")
                .take(50)
                .ifEmpty { "chat" }
            val suggestedFileName = "mars_talk_$suggestedName.json"
            exportLauncher.launch(suggestedFileName)
        }
        is ExportState.Error -> {
            snackbarMessage.value =
                context.getString(R.string.export_chat_error, exportState.message)
            // Clearing the retry callback stops an earlier message's retry action from staying
            // attached to this one.
            snackbarRetry.value = null
            chatViewModel.resetExportState()
        }
        is ExportState.Exporting -> {
            snackbarMessage.value = context.getString(R.string.export_chat_exporting)
            snackbarRetry.value = null
        }
        is ExportState.Idle -> {
            // ничего не показываем
        }
    }
}
