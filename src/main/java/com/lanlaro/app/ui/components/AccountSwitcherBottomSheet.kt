/*
 * Shows a modal sheet whose first row is the signed-in account, marked with a check and not
 * clickable. Below it comes every saved session for another user; tapping one switches to that
 * account, and each can be removed through AccountVault. While isSwitching is true, taps on
 * account rows are ignored and a progress indicator appears under the list. AccountRow lays out
 * avatar, name and @username with a trailing slot. ActionRow draws the icon-and-label rows for
 * adding an account and opening settings.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.AccountVault
import com.lanlaro.app.viewmodel.SavedSession
import com.pandatalk.app.debug.R

/** Bottom sheet listing the signed-in account and the saved ones to switch to, or to add another. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSwitcherBottomSheet(
    currentUserId: String,
    currentDisplayName: String,
    currentUsername: String,
    sessions: List<SavedSession>,
    isSwitching: Boolean,
    onSwitchAccount: (String) -> Unit,
    onAddAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Accounts removed while the sheet is open, hidden until the list is loaded again.
    var removed by remember { mutableStateOf(emptySet<String>()) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(bottom = 24.dp)) {
            // This row gets no avatar URL, so Avatar shows the initial on the colour from
            // currentUserId; onClick null keeps the row from being clickable.
            AccountRow(currentDisplayName, currentUsername, currentUserId, null, onClick = null) {
                Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
            }
            // The current user is filtered out so it never appears twice. Ids in removed are
            // skipped because sessions, which the caller owns, still holds them until it is
            // reloaded.
            sessions.filter { it.userId != currentUserId && it.userId !in removed }.forEach { session ->
                AccountRow(session.displayName, session.username, session.userId, session.avatarUrl,
                    onClick = { if (!isSwitching) onSwitchAccount(session.userId) }) {
                    // The removal is written to AccountVault at once, and the id is added to
                    // removed so the row disappears without waiting for a new sessions list.
                    IconButton(onClick = {
                        AccountVault.removeAccount(context, session.userId)
                        removed = removed + session.userId
                    }) { AccountSwitcherRemoveIcon() }
                }
            }
            if (isSwitching) CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            ActionRow(Icons.Default.Add, stringResource(R.string.account_switcher_add), onAddAccount)
            ActionRow(Icons.Default.Settings, stringResource(R.string.screen_settings), onOpenSettings)
        }
    }
}

@Composable
private fun AccountRow(
    name: String,
    username: String,
    userId: String,
    avatarUrl: String?,
    onClick: (() -> Unit)?,
    trailing: @Composable () -> Unit,
) {
    // clickable comes before padding, so the whole padded row is the touch target; rows without
    // onClick get no click handling at all.
    Row(
        Modifier.fillMaxWidth().let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(name, size = 40.dp, userId = userId, avatarUrl = avatarUrl)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take the leftover width, which pushes trailing to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            Text("@$username", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        trailing()
    }
}

@Composable
private fun ActionRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(16.dp))
        Text(label, color = MaterialTheme.colorScheme.onSurface)
    }
}
