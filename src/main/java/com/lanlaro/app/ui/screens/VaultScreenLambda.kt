/*
 * Draws the small pieces of the vault screen from one MutableState<Any?>: cancel buttons, a
 * message text, show/hide icons with their toggle buttons, and copy icons, picked by classId. The
 * type held in the state depends on the branch. It is a nullable String for 1, 8 and the else
 * branch, a Boolean for 2 to 7, and a VaultItemDto for DeleteConfirmText, while branch 0 only
 * writes null. An instance built with a state of the wrong type throws ClassCastException at the
 * cast. Buttons write the state and icons read it, so branches 5 and 7 build a second instance
 * over the same state to draw their icon.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.api.VaultItemDto
import com.pandatalk.app.debug.R

// classId selects which content is drawn; state is used as String? or Boolean depending on the branch.
class VaultScreenLambda(
    private val state: MutableState<Any?>,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                // Keying remember on state keeps the same click lambda across recompositions until
                // a different state object is passed in. A click clears the held value to null.
                val onClick = remember(state) { { state.value = null } }
                TextButton(
                    onClick = onClick,
                    content = { Text(stringResource(R.string.cancel)) },
                )
            }

            1 -> {
                // A null value is shown as an empty string.
                Text(
                    text = (state.value as String?) ?: "",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 15.sp,
                )
            }

            2 -> {
                // A click sets the flag to false.
                val onClick = remember(state) { { state.value = false } }
                TextButton(
                    onClick = onClick,
                    content = { Text(stringResource(R.string.cancel)) },
                )
            }

            3 -> {
                // When the flag is true, the VisibilityOff icon is drawn. When it is false,
                // Visibility is drawn.
                Icon(
                    if (state.value as Boolean) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = stringResource(R.string.content_desc_toggle_password),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            4 -> {
                // The content description follows the same flag: true gives vault_hide and false
                // gives vault_show.
                Icon(
                    if (state.value as Boolean) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (state.value as Boolean) stringResource(R.string.vault_hide) else stringResource(R.string.vault_show),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            5 -> {
                // Each click flips the Boolean. For example, false becomes true, which switches
                // the icon drawn by branch 4 to VisibilityOff on the next recomposition.
                val onClick = remember(state) { { state.value = !(state.value as Boolean) } }
                IconButton(onClick = onClick) {
                    // The nested instance shares this state, so the icon always reflects the value
                    // this button just toggled.
                    VaultScreenLambda(state, 4).invoke()
                }
            }

            6 -> {
                // Identical to branch 4. This branch is the icon drawn inside branch 7's button.
                Icon(
                    if (state.value as Boolean) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = if (state.value as Boolean) stringResource(R.string.vault_hide) else stringResource(R.string.vault_show),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            7 -> {
                val onClick = remember(state) { { state.value = !(state.value as Boolean) } }
                IconButton(onClick = onClick) {
                    VaultScreenLambda(state, 6).invoke()
                }
            }

            8 -> {
                // The tint is primary only when the state equals exactly "username". Null or any
                // other string gives onSurfaceVariant.
                Icon(
                    Icons.Outlined.ContentCopy, stringResource(R.string.quick_register_copy_all),
                    modifier = Modifier.size(16.dp),
                    tint = if ((state.value as String?) == "username") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            else -> {
                // The else branch also catches every classId above 8 and any negative one. It
                // highlights only when the state equals "password".
                Icon(
                    Icons.Outlined.ContentCopy, stringResource(R.string.quick_register_copy_all),
                    modifier = Modifier.size(16.dp),
                    tint = if ((state.value as String?) == "password") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    /**
     * The text of the delete confirmation, naming the item held in state (the item about to be
     * deleted, whose dismiss button is branch 0).
     */
    @Composable
    fun DeleteConfirmText() {
        // Passes the item's name as the only format argument of the confirmation string. The state
        // must hold a VaultItemDto when this is composed. If branch 0 has already set it to null,
        // the cast throws.
        val s = stringResource(
            R.string.vault_delete_item_confirm, *arrayOf(
                (this.state.value as VaultItemDto).name
            )
        )
        Text(
            text = s,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
