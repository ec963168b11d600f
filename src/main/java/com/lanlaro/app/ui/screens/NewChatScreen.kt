package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ContactInfo

/**
 * Starts a conversation: a contact (userId, display name), a new group or channel, a user found by
 * username, an invite link or a scanned QR code; also lists popular channels.
 */
@Composable
fun NewChatScreen(
    contacts: List<ContactInfo>,
    isLoadingContacts: Boolean,
    onContactClick: (String, String) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    onNewGroup: () -> Unit,
    onNewChannel: () -> Unit,
    onContactLongPress: (String) -> Unit,
    isJoining: Boolean,
    joinError: String?,
    joinErrorType: String?,
    pendingChatId: String?,
    pendingChatName: String?,
    requestSent: Boolean,
    onJoinByLink: (String) -> Unit,
    currentUsername: String?,
    popularChannels: List<Chat>,
    onLoadPopularChannels: () -> Unit,
    onClose: () -> Unit,
    onOpenQrScanner: () -> Unit,
    onScanQrFromGallery: () -> Unit,
    onSearchUser: (String) -> Unit,
    onPreviewInvite: (String) -> Unit,
) {
    TODO("issue 4")
}
