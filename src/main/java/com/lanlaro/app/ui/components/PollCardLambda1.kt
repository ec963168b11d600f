/*
 * Renders one of fifteen small fixed composables, chosen by the integer given at construction:
 * poll-card icons, a drag handle, payment-type labels and hints, a thread reply placeholder, and
 * video-note cancel, retake and send controls. The companion object holds one ready instance for
 * each id from 0 to 14, so callers reuse those shared objects rather than build new ones. invoke
 * takes no arguments and branches on classId each time it is composed. No click handling or outer
 * layout is applied here, so the caller supplies them around whatever is drawn.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

// classId picks which of the shared composable snippets this instance draws.
class PollCardLambda1(private val classId: Int) {
    /**
     * INSTANCE holds id 0. Each INSTANCE1 to INSTANCE14 holds the id matching its suffix, so there
     * is one instance per branch.
     */
    companion object {
        @JvmField val INSTANCE1: PollCardLambda1 = PollCardLambda1(1)
        @JvmField val INSTANCE2: PollCardLambda1 = PollCardLambda1(2)
        @JvmField val INSTANCE3: PollCardLambda1 = PollCardLambda1(3)
        @JvmField val INSTANCE4: PollCardLambda1 = PollCardLambda1(4)
        @JvmField val INSTANCE5: PollCardLambda1 = PollCardLambda1(5)
        @JvmField val INSTANCE6: PollCardLambda1 = PollCardLambda1(6)
        @JvmField val INSTANCE: PollCardLambda1 = PollCardLambda1(0)
        @JvmField val INSTANCE7: PollCardLambda1 = PollCardLambda1(7)
        @JvmField val INSTANCE8: PollCardLambda1 = PollCardLambda1(8)
        @JvmField val INSTANCE9: PollCardLambda1 = PollCardLambda1(9)
        @JvmField val INSTANCE10: PollCardLambda1 = PollCardLambda1(10)
        @JvmField val INSTANCE11: PollCardLambda1 = PollCardLambda1(11)
        @JvmField val INSTANCE12: PollCardLambda1 = PollCardLambda1(12)
        @JvmField val INSTANCE13: PollCardLambda1 = PollCardLambda1(13)
        @JvmField val INSTANCE14: PollCardLambda1 = PollCardLambda1(14)
    }

    @Composable
    operator fun invoke() {
        // The match runs on every composition. An id outside 0–13 falls to the else branch and
        // draws the send button; this covers 14 and any id not created by the companion.
        when (classId) {
            0 -> {

                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = stringResource(R.string.close_poll),
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )

            }
            1 -> {

                    // This draws a 40×4dp bar at 40% alpha of onSurfaceVariant, with 12dp of space
                    // above and below. The 2dp corner radius is half the 4dp height, so both ends
                    // are fully rounded.
                    Box(
                        modifier = Modifier
                            .padding(vertical = 12.dp)
                            .size(width = 40.dp, height = 4.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                                shape = RoundedCornerShape(2.dp)
                            )
                    )

            }
            2 -> {

                    // The emoji prefix is a literal, so the string resource supplies only the
                    // label after it.
                    Text(
                        text = "⚡ ${stringResource(R.string.payment_type_lightning)}",
                        fontSize = 14.sp
                    )

            }
            3 -> {

                    Text(
                        text = "🔒 ${stringResource(R.string.payment_type_monero)}",
                        fontSize = 14.sp
                    )

            }
            4 -> {

                    // Branches 4 to 6 keep Text's default size and colour, unlike the 14sp labels
                    // in branches 2, 3 and 9.
                    Text(text = stringResource(R.string.payment_invoice_required))

            }
            5 -> {

                    Text(text = stringResource(R.string.payment_invoice_hint))

            }
            6 -> {

                    Text(text = stringResource(R.string.payment_description_hint))

            }
            7 -> {

                    // The error tint marks delete as a destructive action, unlike the neutral lock
                    // icon in branch 0.
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.delete_poll),
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.error
                    )

            }
            8 -> {

                    // With no size modifier, this icon takes Icon's default 24dp. The
                    // outlineVariant tint gives lower contrast than the white close icons below.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.content_desc_close),
                        tint = MaterialTheme.colorScheme.outlineVariant
                    )

            }
            9 -> {

                    Text(
                        text = stringResource(R.string.thread_reply_placeholder),
                        fontSize = 14.sp
                    )

            }
            10 -> {

                    // Branches 10 to 12 draw the same white cancel icon at 40, 32 and 28dp, so a
                    // caller picks the size by picking the instance.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.video_note_cancel),
                        modifier = Modifier.size(40.dp),
                        tint = Color.White
                    )

            }
            11 -> {

                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.video_note_cancel),
                        modifier = Modifier.size(32.dp),
                        tint = Color.White
                    )

            }
            12 -> {

                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = stringResource(R.string.video_note_cancel),
                        modifier = Modifier.size(28.dp),
                        tint = Color.White
                    )

            }
            13 -> {

                    // The retake icon matches the 28dp size of branch 12, so the two can sit side
                    // by side at equal weight.
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = stringResource(R.string.video_note_retake),
                        modifier = Modifier.size(28.dp),
                        tint = Color.White
                    )

            }
            else -> {

                    // clip comes before background, so the primary fill is cut to the circle. The
                    // 24dp white send icon is centred in the 56dp disc, leaving 16dp on each side.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Send,
                            contentDescription = stringResource(R.string.video_note_send),
                            modifier = Modifier.size(24.dp),
                            tint = Color.White
                        )
                    }

            }
        }
    }
}
