/*
 * Adds the overflow-menu entries to a dropdown's column: an optional add-contact item, a show-QR
 * item, and a mute item whose label and switch follow isMuted. Each item closes the menu by
 * clearing showMoreMenu. The QR item only sets showQrDialog, so whoever owns that state has to
 * show the dialog.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pandatalk.app.debug.R

@Composable
internal fun ColumnScope.MoreMenuItems(
    isContact: Boolean,
    onAddContact: (() -> Unit)?,
    showMoreMenu: MutableState<Boolean>,
    showQrDialog: MutableState<Boolean>,
    onMuteToggle: (Boolean) -> Unit,
    isMuted: Boolean
) {
    // Shown only for non-contacts and only when an add handler is given, so onAddContact is
    // non-null inside the click.
    if (!isContact && onAddContact != null) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.btn_add_contact), color = MaterialTheme.colorScheme.onSurfaceVariant) },
            onClick = { showMoreMenu.value = false; onAddContact() },
            leadingIcon = { Icon(Icons.Default.PersonAdd, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
        )
    }
    DropdownMenuItem(
        text = { Text(stringResource(R.string.qr_show_qr), color = MaterialTheme.colorScheme.onSurfaceVariant) },
        onClick = { showMoreMenu.value = false; showQrDialog.value = true },
        leadingIcon = { Icon(Icons.Default.QrCode, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    )
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the label take the free width and pushes the switch to the row's
                // end.
                Text(if (isMuted) stringResource(R.string.action_unmute) else stringResource(R.string.action_mute), color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
                // With a null handler the switch only displays the state, so the whole item's
                // onClick does the toggling.
                MuteSwitch(isMuted = isMuted, onMuteToggle = null)
            }
        },
        onClick = { onMuteToggle(!isMuted); showMoreMenu.value = false },
        leadingIcon = { Icon(Icons.Default.VolumeOff, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant) }
    )
}
