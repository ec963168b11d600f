package com.lanlaro.app.ui.navigation.routes

import com.lanlaro.app.ui.navigation.Screen

/** Route names used by the social routes; each equals the matching [Screen] route. */
object Routes {
    val NEW_CHAT = Screen.NewChat.route
    val NEW_GROUP = Screen.NewGroup.route
    val NEW_CHANNEL = Screen.CreateChannel.route
    val QR_SCANNER = Screen.QrScanner.route
    val QR_SCANNER_GALLERY = Screen.QrScannerGallery.route
    val SETTINGS = Screen.Settings.route
    val ARCHIVE_LIST = Screen.ArchiveList.route
    val MASKS_SETTINGS = Screen.MasksSettings.route
    val MESSAGE_SEARCH = Screen.Search.route
    val CREATE_STATUS = Screen.CreateStatus.route
}
