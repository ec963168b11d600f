package com.lanlaro.app.ui.navigation.routes

import androidx.navigation.NavController

import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.viewmodel.ChatViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Used as a (String) -> Unit callback. classId 0 handles scanned QR text, and any other value runs
 * an advanced search.
 */
internal class SocialRoutesTextHandler(
    private val navController: NavController,
    private val chatViewModel: ChatViewModel,
    private val classId: Int
) : (String) -> Unit {
    override fun invoke(text: String) {
        when (classId) {
            0 -> {
                // The scanner is popped before acting on the text.
                navController.popBackStack()

                // QR code text can be a link-device deep link, a /u/ or /join/ link, or plain text
                val deepLinkRegex = Regex("(?:messenger|msgr)://link-device\\?token=([\\w-]+)")
                val userIdMatchFn = Regex("messenger\\.example/u/@?(\\w+)")
                val joinCodeMatch = Regex("messenger\\.example/join/([\\w-]+)")
                val deepLinkMatch = deepLinkRegex.find(text)
                val userIdMatch = userIdMatchFn.find(text)
                val inviteCodeMatch = joinCodeMatch.find(text)
                val callLinkMatch = Regex("messenger\\.example/call/([\\w-]+)").find(text)

                // Order matters: the link-device match wins over a user link, which wins over a
                // join link. find matches anywhere in the text.
                when {
                    deepLinkMatch != null -> {
                        val token = deepLinkMatch.groupValues[1]
                        chatViewModel.linkDeviceByToken(token)
                        // The devices list shows the device just linked
                        navController.navigate(Screen.Devices.route)
                    }
                    userIdMatch != null -> {
                        val username = userIdMatch.groupValues[1]
                        CoroutineScope(Dispatchers.Main).launch {
                            resolveUsernameAndNavigate(chatViewModel, username, navController)
                        }
                    }
                    inviteCodeMatch != null -> {
                        val code = inviteCodeMatch.groupValues[1]
                        chatViewModel.joinByInviteCode(code)
                    }
                    callLinkMatch != null -> navController.navigate(Screen.CallLinkJoin.createRoute(callLinkMatch.groupValues[1]))
                    else -> {
                        // Hand the plain text back to the destination that opened the scanner.
                        // The scanner was popped above, so that destination is the current entry
                        // now; it receives the text under "qr_scan_result".
                        val prev = navController.currentBackStackEntry
                        prev?.savedStateHandle?.set("qr_scan_result", text)
                    }
                }
            }
            else -> {
                // Blank text leaves the query unchanged but still opens search.
                if (text.isNotBlank()) {
                    chatViewModel.onAdvancedSearchQueryChanged(text)
                }
                navController.navigate("search")
            }
        }
    }
}
