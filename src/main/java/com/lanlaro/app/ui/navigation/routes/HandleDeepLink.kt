package com.lanlaro.app.ui.navigation.routes

import android.app.Activity
import android.content.Context
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Acts on the link the activity was opened with, once someone is signed in: an invite link joins
 * its chat and a link-device link signs that device in. The link is then cleared, so the next
 * entry to the chat list does not act on it again.
 */
fun handleDeepLink(context: Context, authViewModel: AuthViewModel, chatViewModel: ChatViewModel) {
    val intent = (context as? Activity)?.intent ?: return
    val link = intent.dataString ?: return
    if (!authViewModel.state.value.isLoggedIn) return
    intent.data = null
    Regex("messenger\\.example/join/([\\w-]+)").find(link)?.let { chatViewModel.joinByInviteCode(it.groupValues[1]) }
    Regex("link-device\\?token=([\\w-]+)").find(link)?.let { chatViewModel.linkDeviceByToken(it.groupValues[1]) }
}
