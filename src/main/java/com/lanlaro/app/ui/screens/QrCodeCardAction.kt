package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.Intent
import android.util.Log
import com.lanlaro.app.data.repository.OfflineQueue
import com.lanlaro.app.data.repository.PendingMessage
import com.pandatalk.app.debug.R

internal fun shareQrCodeLink(context: Context, quickLinkUsername: String?, quickLinkUrl: String) {
    // A non-null username gives the formatted share string; a null one falls back to the raw URL.
    val shareText = quickLinkUsername?.let { context.getString(R.string.share_username_text, it) } ?: quickLinkUrl
    // The share is sent as plain text through the system chooser, with no chooser title.
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, shareText)
    }
    context.startActivity(Intent.createChooser(shareIntent, null))
}

/**
 * Puts the link into the offline queue as a pending message for the given chat. Any exception is
 * caught and logged, so the caller never sees a failure.
 */
private fun enqueueQrReply(context: Context, quickLinkUsername: String?, quickLinkUrl: String) {
    try {
        OfflineQueue(context).enqueue(
            PendingMessage(
                chatId = quickLinkUsername,
                content = quickLinkUrl
            )
        )
        Log.w("QuickReplyReceiver", "Quick reply not delivered — queued offline for chat=$quickLinkUsername")
    } catch (e: Exception) {
        Log.w("QuickReplyReceiver", "Quick reply enqueue failed: ${e.message}")
    }
}
