/*
 * Shows the localized heading for the clear-history confirmation in the theme's onBackground
 * color, while its description text uses the muted onSurfaceVariant.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun ConfirmClearHistoryTitle() {
    Text(
        stringResource(R.string.confirm_clear_history),
        color = MaterialTheme.colorScheme.onBackground
    )
}
