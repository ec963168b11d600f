/*
 * Shows the dialog title as semibold text. requestSent is tested before isPending, so if both are
 * true the "sent" title wins. When neither is true, the generic join-by-link title is used.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.pandatalk.app.debug.R

internal class JoinByLinkDialog5(private val requestSent: Boolean, private val isPending: Boolean) {
    @Composable
    operator fun invoke() {
        // Only these two flags matter here; isJoining does not change the title.
        val title = if (requestSent) {
            stringResource(R.string.join_request_sent_title)
        } else if (isPending) {
            stringResource(R.string.join_request_pending_title)
        } else {
            stringResource(R.string.dialog_join_by_link_title)
        }
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.SemiBold
        )
    }
}
