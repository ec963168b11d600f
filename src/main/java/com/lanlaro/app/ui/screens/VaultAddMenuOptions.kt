/*
 * Builds the add menu as a column of four options, photo, file, note and password, each given an
 * icon and a localized label through VaultAddOption. Choosing an option passes its fixed
 * VaultFolder to onAddItem, and the caller decides what follows.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun VaultAddMenuOptions(onAddItem: (VaultFolder) -> Unit) {
    Column {
        // Each lambda names its folder directly, so reordering these lines changes only the
        // display order.
        VaultAddOption(Icons.Default.Image, stringResource(R.string.vault_option_photo)) { onAddItem(VaultFolder.PHOTOS) }
        VaultAddOption(Icons.Default.InsertDriveFile, stringResource(R.string.vault_option_file)) { onAddItem(VaultFolder.FILES) }
        VaultAddOption(Icons.Default.StickyNote2, stringResource(R.string.vault_option_note)) { onAddItem(VaultFolder.NOTES) }
        VaultAddOption(Icons.Default.Key, stringResource(R.string.vault_option_password)) { onAddItem(VaultFolder.PASSWORDS) }
    }
}
