package com.lanlaro.app.ui.navigation.routes

import android.app.Activity
import android.content.Context
import androidx.navigation.NavController
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Acts on the link the activity was opened with, once someone is signed in: an invite link opens
 * the join-by-link screen for its code, a call link its join page, and a link-device link signs
 * that device in. The link is then cleared, so the next entry to the chat list does not act on it
 * again.
 */
fun handleDeepLink(context: Context, authViewModel: AuthViewModel, chatViewModel: ChatViewModel, navController: NavController) {
    val intent = (context as? Activity)?.intent ?: return
    val link = intent.dataString ?: return
    if (!authViewModel.state.value.isLoggedIn) return
    intent.data = null
    Regex("messenger\\.example/join/([\\w-]+)").find(link)?.let { navController.navigate(Screen.JoinByLink.createRoute(it.groupValues[1])) }
    Regex("messenger\\.example/call/([\\w-]+)").find(link)?.let { navController.navigate(Screen.CallLinkJoin.createRoute(it.groupValues[1])) }
    Regex("link-device\\?token=([\\w-]+)").find(link)?.let { chatViewModel.linkDeviceByToken(it.groupValues[1]) }
}
