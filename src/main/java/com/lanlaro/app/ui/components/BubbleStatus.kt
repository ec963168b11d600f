/*
 * Draws the small status pieces of a bubble: a round transfer ring over media, the footer row with
 * time and delivery marks, and the premium star. MessageStatusRow maps the status string to an
 * icon. A tap on that icon either cancels a send, keyed by the local client id when there is one,
 * or goes to onStatusClick. isPremiumTier decides from the tier string whether PremiumBadge is
 * drawn; the voice bubble uses it too.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.bubbles.TelegramProgressState
import com.pandatalk.app.debug.R

/**
 * Round transfer indicator over media: the progress arc (spinning while [progress] is unknown) with
 * a cancel button in the middle, or a retry glyph after a failure. A tap on the ring calls [onRetry].
 */
@Composable
fun TelegramProgressRing(
    progress: Float?,
    state: TelegramProgressState,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole ring is clickable and calls onRetry in every state. Outside the failed state, the
    // inner close glyph has its own clickable that takes the taps landing on it, so those go to
    // onCancel instead.
    Box(
        modifier = modifier.size(48.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.5f)).clickable(onClick = onRetry),
        contentAlignment = Alignment.Center,
    ) {
        // A failure replaces both the arc and the cancel button with the retry glyph.
        if (state == TelegramProgressState.FAILED) {
            Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.retry), tint = Color.White)
        } else {
            // A known progress draws an arc filled to that fraction; null draws the indeterminate
            // spinner.
            if (progress != null) {
                CircularProgressIndicator(progress = { progress }, modifier = Modifier.size(44.dp), color = Color.White, strokeWidth = 3.dp)
            } else {
                CircularProgressIndicator(modifier = Modifier.size(44.dp), color = Color.White, strokeWidth = 3.dp)
            }
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.cancel),
                tint = Color.White,
                modifier = Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onCancel).padding(4.dp),
            )
        }
    }
}

/**
 * Time, pin and edit marks of a message, and for own messages the delivery state: a clock while it
 * is being sent (a tap cancels the send), an error mark after a failure, one or two ticks after.
 */
@Composable
fun MessageStatusRow(
    createdAt: String,
    status: String,
    mine: Boolean,
    isPinned: Boolean,
    isEdited: Boolean,
    timeColor: Color,
    statusColor: Color,
    onStatusClick: ((String) -> Unit)?,
    messageId: String,
    onCancelSend: ((String) -> Unit)?,
    modifier: Modifier = Modifier,
    localClientId: String? = null,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The pin mark, then the edited label, both come before the time, in that order.
        if (isPinned) {
            Icon(Icons.Filled.PushPin, contentDescription = null, tint = timeColor, modifier = Modifier.size(11.dp))
            Spacer(Modifier.width(3.dp))
        }
        if (isEdited) {
            Text(stringResource(R.string.bubble_edited), color = timeColor, fontSize = 11.sp)
            Spacer(Modifier.width(4.dp))
        }
        Text(formatGridTime(createdAt), color = timeColor, fontSize = 11.sp)
        if (mine) {
            Spacer(Modifier.width(3.dp))
            // pending and sending count as in flight: they share the clock icon, and a tap on it
            // cancels the send instead of opening the status.
            val sending = status == "pending" || status == "sending"
            // Any status string not listed here falls through to the single tick.
            val icon = when (status) {
                "pending", "sending" -> Icons.Filled.Schedule
                "failed" -> Icons.Filled.ErrorOutline
                "delivered", "read" -> Icons.Filled.DoneAll
                else -> Icons.Filled.Done
            }
            Icon(
                icon,
                contentDescription = status,
                tint = if (status == "failed") MaterialTheme.colorScheme.error else statusColor,
                modifier = Modifier.size(14.dp).clickable {
                    // Cancelling uses localClientId when it is set and the message id otherwise;
                    // when the matching callback is null, the tap does nothing.
                    if (sending) onCancelSend?.invoke(localClientId ?: messageId) else onStatusClick?.invoke(messageId)
                },
            )
        }
    }
}

/** True for a paid plan; "free" and blank are not. */
fun String.isPremiumTier(): Boolean = isNotBlank() && this != "free"

/** Star badge of a paid plan, with the plan's name when [showLabel] is set. */
@Composable
fun PremiumBadge(tier: String, showLabel: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Star, contentDescription = stringResource(R.string.screen_premium), tint = Color(0xFFF5B400), modifier = Modifier.size(14.dp))
        if (showLabel) {
            Spacer(Modifier.width(2.dp))
            // The first character is uppercased for the label, so pro shows as Pro.
            Text(tier.replaceFirstChar { it.uppercase() }, color = Color(0xFFF5B400), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
