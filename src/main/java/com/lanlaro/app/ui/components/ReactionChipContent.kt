/*
 * Draws the reaction chips for one message inside a flow row, using the first seven reactions in
 * list order. Each chip shows an emoji and a count, and tapping it passes the message and that
 * reaction to onReactionToggle. Chips for reactions by the current user get an accent tint behind
 * them, accent-colored text and a heavier count.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.Reaction
import com.lanlaro.app.ui.components.bubbles.EMOJI_MAP

/** Reaction chips shown under a channel post; at most seven are displayed. */
@OptIn(ExperimentalLayoutApi::class)
class ReactionChipContent(
    private val reactions: List<Reaction>,
    private val accentColor: Color,
    private val onReactionToggle: (Message, Reaction) -> Unit,
    private val message: Message,
    private val footerColor: Color,
) {
    @Composable
    operator fun invoke(rowScope: FlowRowScope) {
        // take(7) keeps list order and drops anything after the seventh reaction; with seven or
        // fewer, all of them are shown.
        reactions.take(7).forEach { reaction ->
            val emoji = EMOJI_MAP[reaction.emoji] ?: reaction.emoji
            val isMyReaction = reaction.reactedByMe
            val accent = accentColor
            // Clipping comes before the background, so the tint follows the rounded corners.
            // Clickable wraps the padding, so the whole padded chip responds to taps.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (isMyReaction) accent.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.06f))
                    .clickable { onReactionToggle(message, reaction) }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(text = emoji, fontSize = 14.sp)
                    // The count is shown as a plain decimal number. It is SemiBold in the accent
                    // color for the user's own reaction, otherwise Normal weight in footerColor.
                    Text(
                        text = reaction.count.toString(),
                        fontSize = 12.sp,
                        fontWeight = if (isMyReaction) FontWeight.SemiBold else FontWeight.Normal,
                        color = if (isMyReaction) accent else footerColor,
                    )
                }
            }
        }
    }
}
