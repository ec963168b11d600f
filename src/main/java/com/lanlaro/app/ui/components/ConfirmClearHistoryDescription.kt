/*
 * Shows the localized explanatory text for the clear-history confirmation in the muted
 * onSurfaceVariant color, set apart from the onBackground title.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun ConfirmClearHistoryDescription() {
    Text(
        stringResource(R.string.confirm_clear_history_desc),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
