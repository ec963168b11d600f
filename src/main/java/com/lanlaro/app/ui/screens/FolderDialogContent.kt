/*
 * Lays out the body of a folder dialog as one column with 12dp gaps: a name field, an emoji field,
 * a row of color swatches, a free-tier note for non-Plus users and, when editing, a delete action.
 * Every input reads and writes the MutableState objects passed in, so the caller holds the current
 * name, emoji and chosen color and sees edits at once. Tapping a swatch stores that preset's
 * string in folderDialogColor. The delete action deletes nothing itself: it closes this dialog and
 * raises showDeleteFolderConfirm, the same kind of flag FolderDeleteButton clears on confirm.
 */
package com.lanlaro.app.ui.screens

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

/**
 * presetColors holds strings fed to android.graphics.Color.parseColor, such as "#RRGGBB", and
 * folderDialogColor is matched against them as plain strings.
 */
class FolderDialogContent(
    val folderDialogName: MutableState<String>,
    val folderDialogEmoji: MutableState<String>,
    val isPlusUser: Boolean,
    val isEditing: Boolean,
    val showFolderDialog: MutableState<Boolean>,
    val showDeleteFolderConfirm: MutableState<Boolean>,
    val editingFolderId: MutableState<String?>,
    val presetColors: List<String>,
    val folderDialogColor: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        val columnArrangement = Arrangement.spacedBy(12.dp)
        val companion = Modifier.Companion
        // Emits the Column layout node.
        Column(companion, columnArrangement, Alignment.Start) {

            val nameState = folderDialogName
            val value = nameState.value
            val nameModifier = companion.fillMaxWidth()
            val namePrimary = MaterialTheme.colorScheme.primary
            val nameColors = OutlinedTextFieldDefaults.colors(
                cursorColor = MaterialTheme.colorScheme.primary, focusedBorderColor = namePrimary)
            // The setter is kept in the composition. It is rebuilt only on first composition or
            // when nameState changes, so the text field gets the same callback instance on later
            // recompositions.
            val onNameChange: (String) -> Unit = remember(nameState) {
                val created: (String) -> Unit = { newValue -> nameState.value = newValue }
                created
            }
            OutlinedTextField(value, onNameChange, nameModifier,
                label = { ChatListScreenLambda1(29)() }, placeholder = { ChatListScreenLambda4.instance1() },
                singleLine = true, colors = nameColors)

            val emojiState = folderDialogEmoji
            val value1 = emojiState.value
            val emojiModifier = companion.fillMaxWidth()
            val emojiPrimary = MaterialTheme.colorScheme.primary
            val emojiColors = OutlinedTextFieldDefaults.colors(
                cursorColor = MaterialTheme.colorScheme.primary, focusedBorderColor = emojiPrimary)
            // Same pattern as the name field: the setter is keyed to emojiState only, and nothing
            // here limits the text to a single emoji or checks its length.
            val onEmojiChange: (String) -> Unit = remember(emojiState) {
                val created: (String) -> Unit = { newValue -> emojiState.value = newValue }
                created
            }
            OutlinedTextField(value1, onEmojiChange, emojiModifier,
                label = { ChatListScreenLambda4.instance2() },
                singleLine = true, colors = emojiColors)

            val colorLabel = stringResource(R.string.folder_color_label)
            val labelMedium = MaterialTheme.typography.labelMedium
            Text(colorLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = labelMedium)

            val rowArrangement = Arrangement.spacedBy(8.dp)
            val rowFillModifier = companion.fillMaxWidth()
            // Emits the Row layout node holding the color swatches.
            Row(rowFillModifier, rowArrangement, Alignment.Top) {
            for (element in presetColors) {
                // A string parseColor rejects makes it throw, and the swatch then falls back to
                // the theme primary color instead of failing the composition; "#FF0000" parses to
                // opaque red, while a malformed entry shows as primary.
                val color = try {
                    androidx.compose.ui.graphics.Color(Color.parseColor(element))
                } catch (e: Exception) {
                    MaterialTheme.colorScheme.primary
                }
                val colorState = folderDialogColor
                // Selection is an exact string compare, so a stored "#ff0000" does not mark a
                // preset "#FF0000", and duplicate presets both show as selected.
                val isSelected = colorState.value == element
                val sizeModifier = companion.size(32.dp)
                val shape = CircleShape
                val backgroundModifier = sizeModifier.background(color, shape)
                // The border is chained after the background, so the 2dp ring is drawn on the 32dp
                // circle's edge without changing the swatch size.
                val borderModifier: Modifier = if (isSelected) {
                    companion.border(2.dp,
                        MaterialTheme.colorScheme.onSurface, shape)
                } else {
                    companion
                }
                val swatchModifier = backgroundModifier.then(borderModifier)
                // Each swatch remembers its own setter keyed by its element, so changing the
                // preset at a position rebuilds that callback instead of keeping one that writes
                // the old string.
                val selectColor = remember(colorState, element) { { colorState.value = element } }
                Box(swatchModifier.clickable(onClick = selectColor))
            }
            }

            // Only the note is shown to non-Plus users; this composable enforces no limit itself.
            if (!isPlusUser) {
                val freeLimit = stringResource(R.string.folder_free_limit)
                val bodySmall = MaterialTheme.typography.bodySmall
                Text(freeLimit,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = bodySmall)
            }

            if (isEditing) {
                val dialogState = showFolderDialog
                val confirmState = showDeleteFolderConfirm
                val folderIdState = editingFolderId
                // Hiding the dialog and raising the confirm flag in one handler swaps one prompt
                // for the other on the next recomposition; no folder is deleted here.
                val requestDelete = remember(dialogState, confirmState, folderIdState) {
                    {
                        dialogState.value = false
                        confirmState.value = true
                    }
                }
                TextButton(requestDelete, companion.fillMaxWidth()) { ChatListScreenLambda20(22)(this) }
            }
        }
    }
}
