package com.lanlaro.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Confirm action of the folder dialog: saves the edited folder, or creates a new one, from the
 * dialog's name, colour (a "#RRGGBB" preset) and emoji, then closes the dialog.
 */
class FolderDialogConfirmAction(
    val name: MutableState<String>,
    val editingFolderId: MutableState<String?>,
    val color: MutableState<String>,
    val emoji: MutableState<String>,
    val showFolderDialog: MutableState<Boolean>,
    val onCreateFolder: (String, Int, String) -> Unit,
    val onEditFolder: (String, String, Int, String) -> Unit,
    val isEditing: Boolean
) : () -> Unit {
    override fun invoke() {
        // A preset that doesn't parse is sent as 0
        val argb = runCatching { android.graphics.Color.parseColor(color.value) }.getOrDefault(0)
        val folderId = editingFolderId.value
        if (isEditing && folderId != null) {
            onEditFolder(folderId, name.value.trim(), argb, emoji.value)
        } else {
            onCreateFolder(name.value.trim(), argb, emoji.value)
        }
        showFolderDialog.value = false
    }
}
