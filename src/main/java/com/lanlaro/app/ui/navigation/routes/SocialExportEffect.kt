/*
 * Turns the chat export state into one UI action: Ready opens the save-file launcher, Error shows
 * a short toast and resets the export state, and any other state does nothing.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State

import com.lanlaro.app.viewmodel.ChatViewModel
import com.lanlaro.app.viewmodel.ExportState
import com.pandatalk.app.debug.R

import java.util.regex.Pattern

internal suspend fun socialExportEffect(
    groupExportLauncher: ManagedActivityResultLauncher<String, *>,
    groupContext: Context,
    chatViewModel: ChatViewModel,
    groupExportState: State<Any?>,
) {
    when (val state = groupExportState.value) {
        is ExportState.Ready -> {
            // Removes every character except ASCII and Cyrillic letters, digits, space, underscore
            // and hyphen, then keeps at most 50 characters. For example, "Team #1!" becomes "Team
            // 1", and a name left empty becomes "chat".
            val safeName = Pattern.compile("[^a-zA-Z0-9а-яА-ЯёЁ _-]")
                .matcher(state.chatName).replaceAll("").take(50).ifEmpty { "chat" }
            groupExportLauncher.launch("mars_talk_$safeName.json")
        }
        is ExportState.Error -> {
            Toast.makeText(
                groupContext,
                groupContext.getString(R.string.export_chat_error, state.message),
                Toast.LENGTH_SHORT,
            ).show()
            chatViewModel.resetExportState()
        }
        else -> {}
    }
}
