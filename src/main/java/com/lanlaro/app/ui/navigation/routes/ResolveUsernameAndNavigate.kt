/*
 * Looks up a username through the chat view model and opens the matching screen: a profile for
 * users, or the chat for groups and channels. Any other type, a missing id or a failed lookup
 * shows a short not-found toast instead.
 */
package com.lanlaro.app.ui.navigation.routes

import android.widget.Toast
import androidx.navigation.NavController
import com.lanlaro.app.data.model.ResolveResult
import com.lanlaro.app.viewmodel.ChatViewModel
import com.pandatalk.app.debug.R

suspend fun resolveUsernameAndNavigate(chatViewModel: ChatViewModel, username: String, navController: NavController) {
    val result: ResolveResult? = chatViewModel.resolveUsername(username)
    if (result != null) {
        // Routes are built from the returned id. For example, userId 42 gives "user_profile/42".
        when (result.type) {
            "user" -> result.userId?.let { navController.navigate("user_profile/$it") }
                ?: Toast.makeText(navController.context, navController.context.getString(R.string.msg_user_not_found), Toast.LENGTH_SHORT).show()
            "group", "channel" -> result.chatId?.let { navController.navigate("chat/$it") }
                ?: Toast.makeText(navController.context, navController.context.getString(R.string.msg_user_not_found), Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(navController.context, navController.context.getString(R.string.msg_user_not_found), Toast.LENGTH_SHORT).show()
        }
    } else {
        // A null lookup result ends here, with the same toast as the unmatched cases.
        Toast.makeText(navController.context, navController.context.getString(R.string.msg_user_not_found), Toast.LENGTH_SHORT).show()
    }
}
