package com.lanlaro.app.ui.components

import androidx.compose.runtime.Composable
import com.lanlaro.app.data.model.Comment

/** One comment under a channel post, with reply and, on the user's own comments, delete. */
@Composable
fun CommentItem(comment: Comment, isOwn: Boolean, onReply: () -> Unit, onDelete: (Comment) -> Unit) {
    TODO("issue 5")
}
