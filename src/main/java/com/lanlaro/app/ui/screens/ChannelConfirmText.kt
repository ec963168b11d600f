/*
 * Shows the message of a confirmation dialog by filling the channel name into one of two string
 * resources, chosen by variant. The leave message uses the onBackground color and the delete
 * message uses onSurfaceVariant.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlaro.app.data.model.ChannelDetails
import com.pandatalk.app.debug.R

/**
 * Dialog body text: the leave-channel confirmation for variant 0,
 * the delete confirmation for any other variant.
 */
class ChannelConfirmText(
    val channelDetails: ChannelDetails,
    val variant: Int
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Only 0 selects the leave text; 1, 2 or any other value selects the delete text.
        if (variant == 0) {
            val message = stringResource(R.string.confirm_leave_channel, channelDetails.name)
            Text(message, color = MaterialTheme.colorScheme.onBackground)
        } else {
            val message = stringResource(R.string.confirm_delete_group_desc, channelDetails.name)
            Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
