package com.lanlaro.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

// Confirm button of the folder dialog; only enabled once a folder name has been entered
class ChatListScreen31(
	val `$folderDialogName`: MutableState<String>,
	val `$editingFolderId`: MutableState<String?>,
	val `$folderDialogColor`: MutableState<String>,
	val `$folderDialogEmoji`: MutableState<String>,
	val `$showFolderDialog`: MutableState<Boolean>,
	val `$onCreateFolder`: (String, Int, String) -> Unit,
	val `$onEditFolder`: (String, String, Int, String) -> Unit,
	val `$isEditing`: Boolean,
) {
	@Composable
	operator fun invoke() {
		// The callbacks are compared by instance identity, not by equality.
		// The click handler is rebuilt on first composition, when the slot holds
		// Composer.Empty, or when any captured state or callback changed. Otherwise the
		// remembered instance is reused, so Button keeps the same onClick.
		val current = remember(
			`$folderDialogName`, `$isEditing`, `$onEditFolder`, `$editingFolderId`,
			`$folderDialogColor`, `$folderDialogEmoji`, `$onCreateFolder`, `$showFolderDialog`
		) {
			FolderDialogConfirmAction(
				`$folderDialogName`,
				`$editingFolderId`,
				`$folderDialogColor`,
				`$folderDialogEmoji`,
				`$showFolderDialog`,
				`$onCreateFolder`,
				`$onEditFolder`,
				`$isEditing`
			)
		}
		// Recomputed on every recomposition, so a name of only whitespace keeps the button
		// disabled.
		val enabled = !`$folderDialogName`.value.isBlank()
		Button(
			current,
			enabled = enabled,
			colors = ButtonDefaults.buttonColors(
				MaterialTheme.colorScheme.primary
			)
		) {
			// Save when editing an existing folder, Create otherwise
			Text(stringResource(if (`$isEditing`) R.string.save else R.string.create))
		}
	}
}
