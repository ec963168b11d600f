/*
 * Shared rows for the privacy cards: a section label, an inset divider, a switch row and a
 * dropdown row, which all use the same private title and description block. Neither row holds the
 * selected value. The caller passes it in and must update it from onSelect or onCheckedChange. The
 * dropdown row keeps only its open flag and a pending choice. A pending choice either goes to
 * onSelect at once, when confirmWidening is off, or waits behind a dialog whose OK sends it and
 * whose cancel drops it.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

// Rows of the privacy settings cards.

@Composable
internal fun PrivacySectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 13.sp,
    )
}

@Composable
internal fun PrivacyDivider() {
    // The 16dp inset matches the horizontal padding of the rows, so the line starts under the text
    // and not at the card edge.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
    )
}

/** Title and optional description on the left, the current choice on the right; a tap opens the options. */
@Composable
internal fun PrivacyDropdownRow(
    title: String,
    description: String? = null,
    options: List<String>,
    selectedIndex: Int,
    // Off for rows whose options are not audiences (times): an earlier option then applies at once.
    confirmWidening: Boolean = true,
    onSelect: (Int) -> Unit,
) {
    // Set by tapping the row and cleared by the menu's dismiss request; the menu content also
    // receives it.
    val expanded = remember { mutableStateOf(false) }
    // An option that shows more than before waits here until the user confirms it.
    val pendingExpansionIndex = remember { mutableStateOf<Int?>(null) }
    Box {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded.value = true }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PrivacyRowTexts(title, description, Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // getOrElse shows empty text instead of throwing when selectedIndex falls outside the
            // options, e.g. a stored value that is not offered.
            Text(
                text = options.getOrElse(selectedIndex) { "" },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
            )
            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // The menu content gets the current index, the open flag, the pending state, the
            // options and onSelect.
            `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4`(selectedIndex, expanded, pendingExpansionIndex, options, onSelect)()
        }
    }
    // This block runs after the Box, so the dialog is composed apart from the menu.
    pendingExpansionIndex.value?.let { index ->
        if (!confirmWidening) {
            // The state write and onSelect run inside an effect keyed on the index, not during
            // composition, so they run once per pending index. The return then ends this pass
            // before any dialog is built.
            LaunchedEffect(index) { pendingExpansionIndex.value = null; onSelect(index) }
            return
        }
        // Tapping outside the dialog and pressing cancel both just clear the pending index; only
        // OK passes it to onSelect.
        AlertDialog(
            onDismissRequest = { pendingExpansionIndex.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingExpansionIndex.value = null
                    onSelect(index)
                }) { Text(stringResource(R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingExpansionIndex.value = null }) { Text(stringResource(R.string.cancel)) }
            },
            text = { Text(stringResource(R.string.confirm_expand_visibility)) },
        )
    }
}

@Composable
internal fun PrivacyToggleRow(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Tapping the row and flipping the switch both go through onCheckedChange. The switch shows
    // only the checked value passed in, so unless the caller updates it, the switch snaps back.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrivacyRowTexts(title, description, Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun PrivacyRowTexts(title: String, description: String?, modifier: Modifier) {
    Column(modifier = modifier) {
        Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
        // When there is no description, no second text line is drawn, so the row keeps only the
        // title height.
        if (description != null) {
            Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}
