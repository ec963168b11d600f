/*
 * Turns a call link into a click action that either copies the link's web address to the clipboard
 * or opens a share chooser with a title and that address. Both paths build the address from the
 * link's slug, and sharing falls back to copying.
 */
package com.lanlaro.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.lanlaro.app.data.model.CallLink
import com.pandatalk.app.debug.R

/**
 * Implements () -> Unit, so an instance can be passed wherever a no-argument click callback is
 * expected.
 */
internal class CallLinkActions(
    private val kind: Int, // 0 = copy, otherwise share
    private val context: Context,
    private val link: CallLink,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val shareUrl = buildShareableUrl(link.slug)
                copyToClipboard(context, shareUrl)
            }
            else -> {
                val shareUrl = buildShareableUrl(link.slug)
                // A null or blank title is replaced by a default string: the video one when
                // callType is "video", the voice one otherwise.
                val title = link.title?.takeIf { it.isNotBlank() }
                    ?: context.getString(
                        if (link.callType == "video") R.string.call_links_default_video
                        else R.string.call_links_default_voice
                    )
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, title)
                    putExtra(Intent.EXTRA_TEXT, shareUrl)
                }
                try {
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.call_links_share)))
                } catch (_: Exception) {
                    copyToClipboard(context, shareUrl)
                }
            }
        }
    }
}

/** The web address a call link is shared under. */
internal fun buildShareableUrl(slug: String): String = "https://messenger.example/call/$slug"

internal fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The same text serves as both the clip's label and its content.
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}
