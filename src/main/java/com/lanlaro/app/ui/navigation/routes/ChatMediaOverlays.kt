package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanlaro.app.ui.components.VideoNoteRecorder
import com.lanlaro.app.ui.screens.MediaSendPreviewScreen
import com.lanlaro.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

@Composable
fun videoNoteRecorderContent(chatViewModel: ChatViewModel, chatContext: Context, chatId: String, showVideoNoteRecorder: MutableState<Boolean>) {
    val dismiss = remember(showVideoNoteRecorder) { dismissVideoNoteRecorder(showVideoNoteRecorder) }
    val onSend = navigateToVideoNoteSend(
        chatViewModel, chatContext, chatId, showVideoNoteRecorder
    )
    VideoNoteRecorder(
        onDismiss = { dismiss() },
        onSend = { file, durationSec -> onSend(file, durationSec) }
    )
}

@Composable
fun mediaSendPreviewContent(chatViewModel: ChatViewModel, chatContext: Context, chatId: String, state: MutableState<List<Uri>>) {
    MediaSendPreviewScreen(
        state.value,
        { caption, compress ->
            val uris = state.value.toList()
            // Snapshot first, then clear, so the preview closes at once and a repeated tap finds
            // an empty list and sends nothing.
            state.value = emptyList()
            val delegate = chatViewModel.uploadDelegate
            if (uris.isNotEmpty()) {
                if (caption.isBlank() && uris.size == 1) {
                    // No caption, single → send as single file
                    delegate.uploadAndSendFile(chatContext, chatId, uris[0], compress)
                } else {
                    // With caption or multiple → wait for uploads then send all with caption
                    // The message shows at once as sending, with the progress of all the uploads
                    val localId = delegate.showPending(chatContext, chatId, uris, caption, compress)
                    val job = delegate.scope.launch {
                        val results = mutableListOf<Pair<String, String>>()
                        for ((index, uri) in uris.withIndex()) {
                            // Items that fail to prepare are skipped, so results hold only the
                            // usable items, in their original order.
                            val file = delegate.prepareFile(chatContext, uri) ?: continue
                            val mimeType = delegate.resolveMimeType(chatContext.contentResolver, uri)
                            val processed = delegate.getOrCompressImage(file, uri, mimeType, compress)
                            val uploaded = delegate.uploadFile(processed.first, processed.second, { p -> delegate.showProgress(localId, (index + p) / uris.size) }, mimeType)
                            // A failed upload is left out of the message without stopping the
                            // others; a processed copy that differs from the source is deleted
                            // once its upload ends, whether or not it went through.
                            if (uploaded != null) {
                                results.add(uploaded.first to uploaded.second)
                            }
                            if (processed.first != file) processed.first.delete()
                            // So is the app's own copy of the picked file; a retry copies it anew
                            file.delete()
                        }
                        // Nothing is sent when every item failed, so no caption-only message goes
                        // out.
                        if (results.isNotEmpty()) {
                            delegate.sendMediaMessage(chatId, results, caption, localId)
                        }
                    }
                    delegate.uploadJobs.add(job)
                    delegate.track(localId, job)
                    // This runs on normal completion, failure or cancellation, so the job list
                    // never keeps finished jobs.
                    job.invokeOnCompletion { delegate.uploadJobs.remove(job) }
                    // Unless the server's message replaced it, it stays as failed for a retry
                    job.invokeOnCompletion { delegate.endPending(localId) }
                }
            }
        },
        remember(state) { clearMediaPreview(state) },
        remember(state) { changeMediaCaption(state) }
    )
}
