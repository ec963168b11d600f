/*
 * Draws a 20dp close icon for removing an entry in the account switcher, tinted with the theme's
 * onSurfaceVariant color so it follows light and dark schemes.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun AccountSwitcherRemoveIcon() {
    // The localized description lets screen readers announce the removal action instead of just
    // the glyph.
    Icon(
        Icons.Filled.Close,
        contentDescription = stringResource(R.string.account_switcher_remove),
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
