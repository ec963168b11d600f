package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lanlaro.app.viewmodel.ChatViewModel
import java.io.File

/** Closes the video note recorder. */
fun dismissVideoNoteRecorder(showVideoNoteRecorder: MutableState<Boolean>): () -> Unit = {
    showVideoNoteRecorder.value = false
}

/** Closes the recorder and sends the recorded note to [chatId] with the length the recorder measured. */
fun navigateToVideoNoteSend(
    chatViewModel: ChatViewModel,
    chatContext: Context,
    chatId: String,
    showVideoNoteRecorder: MutableState<Boolean>,
): (File, Int) -> Unit = { file, durationSec ->
    showVideoNoteRecorder.value = false
    chatViewModel.sendVideoNote(chatContext, chatId, file, durationSec)
}

/** Empties the selection, which closes the media preview. */
fun clearMediaPreview(state: MutableState<List<Uri>>): () -> Unit = { state.value = emptyList() }

/** Takes the selection back from the preview after an item was removed or replaced. */
fun changeMediaCaption(state: MutableState<List<Uri>>): (List<Uri>) -> Unit = { uris -> state.value = uris }
