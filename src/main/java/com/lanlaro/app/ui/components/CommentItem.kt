package com.lanlaro.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
    Row(Modifier.fillMaxWidth().clickable(onClick = onReply).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(name = comment.senderName, size = 32.dp, userId = comment.senderId.orEmpty())
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(comment.senderName, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
            Text(comment.content, fontSize = 15.sp)
        }
        if (isOwn) IconButton(onClick = { onDelete(comment) }) { Icon(Icons.Default.Delete, stringResource(R.string.cd_delete)) }
    }
}
