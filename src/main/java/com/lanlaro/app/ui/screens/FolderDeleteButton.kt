/*
 * Renders the confirm action of a folder delete prompt in one of three styles chosen by classId.
 * On tap, it runs onDeleteFolder with deleteFolderId and sets showDeleteFolderConfirm to false.
 * The caller owns that flag, so clearing it hides whatever the caller shows while the flag is
 * true. The first constructor fixes classId at 2, which falls to the else style; the second lets
 * the caller pick the style.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.lanlaro.app.ui.theme.ErrorRed
import com.pandatalk.app.debug.R

class FolderDeleteButton {
    /**
     * Selects the style: 0 gives a filled button in the theme's error color, 1 a text button with
     * ErrorRed text, and any other value a plain text button.
     */
    val classId: Int
    val showDeleteFolderConfirm: MutableState<Boolean>
    val onDeleteFolder: (String) -> Unit
    val deleteFolderId: String

    constructor(
        showDeleteFolderConfirm: MutableState<Boolean>,
        onDeleteFolder: (String) -> Unit,
        deleteFolderId: String
    ) {
        this.classId = 2
        this.showDeleteFolderConfirm = showDeleteFolderConfirm
        this.onDeleteFolder = onDeleteFolder
        this.deleteFolderId = deleteFolderId
    }

    constructor(
        onDeleteFolder: (String) -> Unit,
        deleteFolderId: String,
        showDeleteFolderConfirm: MutableState<Boolean>,
        classId: Int
    ) {
        this.classId = classId
        this.onDeleteFolder = onDeleteFolder
        this.deleteFolderId = deleteFolderId
        this.showDeleteFolderConfirm = showDeleteFolderConfirm
    }

    @Composable
    operator fun invoke() {
        val folderId = deleteFolderId
        val onDelete = onDeleteFolder
        val confirmState = showDeleteFolderConfirm
        when (classId) {
            0 -> {
                // The click lambda survives recompositions and is rebuilt only when the callback,
                // id or flag instance changes, so a changed folder id yields a fresh lambda
                // instead of one holding the old id.
                val confirm = remember(onDelete, folderId, confirmState) {
                    {
                        onDelete(folderId)
                        confirmState.value = false
                    }
                }
                Button(confirm,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) { ChatListScreenLambda20(23)(this) }
            }
            1 -> {
                val confirm = remember(onDelete, folderId, confirmState) {
                    {
                        onDelete(folderId)
                        confirmState.value = false
                    }
                }
                // The label text comes from the call_links_revoke_action string resource, tinted
                // ErrorRed.
                TextButton(confirm) { Text(stringResource(R.string.call_links_revoke_action), color = ErrorRed) }
            }
            else -> {
                // Unlike cases 0 and 1, this branch clears the flag before calling onDelete, so
                // the prompt is already marked hidden even if onDelete throws.
                val confirm = remember(confirmState, onDelete, folderId) {
                    {
                        confirmState.value = false
                        onDelete(folderId)
                    }
                }
                TextButton(confirm) { GroupInfoScreenLambda4.instance26(this) }
            }
        }
    }
}
