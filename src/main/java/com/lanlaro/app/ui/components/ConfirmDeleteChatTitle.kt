/*
 * Shows the localized delete-chat confirmation heading in the theme's onBackground color, stronger
 * than the onSurfaceVariant used by its description text.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun ConfirmDeleteChatTitle() {
    Text(
        stringResource(R.string.confirm_delete_chat),
        color = MaterialTheme.colorScheme.onBackground
    )
}
