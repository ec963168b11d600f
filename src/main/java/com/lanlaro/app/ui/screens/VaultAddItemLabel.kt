package com.lanlaro.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

// Label of the name field, chosen by the folder's position in VaultFolder.
@Composable
internal fun VaultAddItemLabel(folder: VaultFolder) {
    // Matches on declaration position, so reordering or inserting VaultFolder entries changes
    // which label appears. Every position other than 3 and 4 gets the filename label.
    val label = when (folder.ordinal) {
        3 -> stringResource(R.string.vault_label_service)
        4 -> stringResource(R.string.vault_label_title)
        else -> stringResource(R.string.vault_label_filename)
    }
    Text(label)
}

// Label of the value field: passwords get their own label, everything else shows content.
@Composable
internal fun VaultAddItemValueLabel(folder: VaultFolder) {
    val label = if (folder == VaultFolder.PASSWORDS)
        stringResource(R.string.vault_label_password)
    else
        stringResource(R.string.vault_label_content)
    Text(label)
}
