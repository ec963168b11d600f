package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Poll

/**
 * A poll under its system message: the question, one row per option with its share of the votes,
 * and for the creator the close and delete buttons. A tap on an option votes for it until the poll
 * is closed.
 */
@Composable
fun PollCard(
    poll: Poll,
    isCreator: Boolean,
    onVote: (pollId: String, optionId: String) -> Unit,
    onClose: (String) -> Unit,
    onDelete: (String) -> Unit
) {
    val total = poll.totalVotes
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 48.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(poll.question, Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (isCreator) {
                if (!poll.isClosed) {
                    IconButton(onClick = { onClose(poll.id) }) { PollCardLambda1.INSTANCE() }
                }
                IconButton(onClick = { onDelete(poll.id) }) { PollCardLambda1.INSTANCE7() }
            }
        }
        poll.options.forEach { option ->
            val share = if (total > 0) option.voteCount.toFloat() / total else 0f
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(enabled = !poll.isClosed) { onVote(poll.id, option.id) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = option.votedByMe, onClick = null, enabled = !poll.isClosed)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(option.text, fontSize = 14.sp, color = MaterialTheme.colorScheme.onBackground)
                    LinearProgressIndicator(progress = { share }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
                }
                Spacer(Modifier.width(8.dp))
                Text(option.voteCount.toString(), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
