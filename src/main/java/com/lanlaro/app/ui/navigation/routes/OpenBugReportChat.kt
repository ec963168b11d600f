/*
 * Resolves the bug_report username through the view model, then either starts a chat with that
 * user or shows a generic error toast.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.widget.Toast
import com.lanlaro.app.viewmodel.ChatViewModel
import com.pandatalk.app.debug.R

/** Resolve @bug_report username and open a chat with that user. */
suspend fun openBugReportChat(settingsContext: Context, chatViewModel: ChatViewModel) {
    val resolved = chatViewModel.resolveUsername("bug_report")
    val targetId = resolved?.userId
    // A null result, a non-user type or a blank id each end in the toast.
    if (resolved?.type == "user" && !targetId.isNullOrBlank()) {
        chatViewModel.createChatWithUser(targetId)
    } else {
        Toast.makeText(settingsContext, settingsContext.getString(R.string.error_generic), Toast.LENGTH_SHORT).show()
    }
}
