/*
 * Draws one comment under a post: the sender's avatar, name and time, the text and a reply button,
 * plus a delete button on the viewer's own comments.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Comment
import com.pandatalk.app.debug.R

/** One comment under a channel post, with reply and, on the user's own comments, delete. */
@Composable
fun CommentItem(comment: Comment, isOwn: Boolean, onReply: () -> Unit, onDelete: (Comment) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.Top) {
        // A null senderId is passed as an empty string, and no avatar URL is given, so Avatar has
        // only the name and id to work with.
        Avatar(comment.senderName, size = 32.dp, userId = comment.senderId.orEmpty())
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(comment.senderName, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                // Two leading spaces separate the time from the name in the same row.
                Text("  " + formatGridTime(comment.createdAt), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(comment.content, fontSize = 14.sp)
            TextButton(onClick = onReply) { Text(stringResource(R.string.reply), fontSize = 12.sp) }
        }
        // Shown only when isOwn is true. The tap returns the whole comment so the caller can find
        // which one to delete.
        if (isOwn) IconButton(onClick = { onDelete(comment) }) { ChatDialogsLambda3.INSTANCE6() }
    }
}
