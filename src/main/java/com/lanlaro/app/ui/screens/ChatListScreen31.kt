package com.lanlaro.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import kotlin.jvm.internal.Lambda

// Confirm button of the folder dialog; only enabled once a folder name has been entered
class ChatListScreen31(
	val `$folderDialogName`: MutableState<String>,
	val `$editingFolderId`: MutableState<String?>,
	val `$folderDialogColor`: MutableState<Long>,
	val `$folderDialogEmoji`: MutableState<String>,
	val `$showFolderDialog`: MutableState<Boolean>,
	val `$onCreateFolder`: (String, Int, String) -> Unit,
	val `$onEditFolder`: (String, String, Int, String) -> Unit,
	val `$isEditing`: Boolean,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		// The body is skipped only when the parameters are unchanged and the composer allows
		// skipping.
		if ((changed and 0xb) != 2 || !composer.skipping) {
			composer.startReplaceableGroup(
				2006261691
			)
			val nameChanged = composer.changed(`$folderDialogName`)
			val isEditingChanged = composer.changed(`$isEditing`)
			// The callbacks are compared by instance identity, not by equality.
			val onEditChanged = composer.changedInstance(`$onEditFolder`)
			val editingIdChanged = composer.changed(`$editingFolderId`)
			val colorChanged = composer.changed(`$folderDialogColor`)
			val emojiChanged = composer.changed(`$folderDialogEmoji`)
			val onCreateChanged = composer.changedInstance(`$onCreateFolder`)
			val showDialogChanged = composer.changed(`$showFolderDialog`)
			var current = composer.rememberedValue()
			// The click handler is rebuilt on first composition, when the slot holds
			// Composer.Empty, or when any captured state or callback changed. Otherwise the
			// remembered instance is reused, so Button keeps the same onClick.
			if ((nameChanged or isEditingChanged or onEditChanged or editingIdChanged or colorChanged or emojiChanged or onCreateChanged or showDialogChanged) || current == Composer.Empty) {
				current = NewGroupScreen91(
					`$folderDialogName`,
					`$editingFolderId`,
					`$folderDialogColor`,
					`$folderDialogEmoji`,
					`$showFolderDialog`,
					`$onCreateFolder`,
					`$onEditFolder`,
					`$isEditing`
				)
				composer.updateRememberedValue(current)
			}
			composer.endReplaceableGroup()
			// Recomputed on every recomposition, so a name of only whitespace keeps the button
			// disabled.
			val enabled = !`$folderDialogName`.value.isBlank()
			Button(
				current as Function0<Unit>,
				null,
				enabled,
				null,
				ButtonDefaults.buttonColors(
					composer.consume(LocalColorScheme).primary,
					0L,
					0L,
					0L,
					composer,
					14
				),
				null,
				null,
				null,
				null,
				composableLambda(composer, 944649005, LoginScreen3117(4, `$isEditing`)),
				composer,
				805306368,
				490
			)
		} else {
			composer.skipToGroupEnd()
		}
	}
}
