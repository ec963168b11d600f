/*
 * Shows the localized explanatory text for the delete-chat confirmation in the muted
 * onSurfaceVariant color, in contrast to ConfirmDeleteChatTitle's onBackground color.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun ConfirmDeleteChatDescription() {
    Text(
        stringResource(R.string.confirm_delete_chat_desc),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
