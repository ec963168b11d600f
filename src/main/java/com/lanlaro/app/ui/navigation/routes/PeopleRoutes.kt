package com.lanlaro.app.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.screens.LoadingMoreRow
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Opens the chat the view model has asked for (a direct chat it opened or created, a public chat opened from
 * Discover) once, then forgets it.
 */
@Composable
internal fun OpenRequestedChatEffect(chatViewModel: ChatViewModel, navController: NavHostController, popRoute: String? = null) {
    val chatId by chatViewModel.navigateToChatId.collectAsStateWithLifecycle()
    LaunchedEffect(chatId) {
        chatId?.let { id ->
            chatViewModel.clearNavigateToChat()
            navController.navigate(Screen.Chat.createRoute(id)) {
                popRoute?.let { popUpTo(it) { inclusive = true } }
            }
        }
    }
}

/** "direct_chat/{userId}": opens the direct chat with the user (the server creates it the first time) in its place. */
internal fun NavGraphBuilder.directChatRoute(navController: NavHostController, chatViewModel: ChatViewModel) {
    composable(Screen.DirectChat.route) { backStackEntry ->
        val userId = backStackEntry.arguments?.getString("userId") ?: return@composable
        LaunchedEffect(userId) { chatViewModel.openDirectChat(userId) }
        OpenRequestedChatEffect(chatViewModel, navController, Screen.DirectChat.route)
        LoadingMoreRow()
    }
}
