/*
 * Draws the 20dp action icon for a file card, picking download, resume or pause from the download
 * state and tinting it for the card's owner.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pandatalk.app.debug.R

/**
 * The three flags are fixed at construction, so a changed download state needs a new instance.
 */
class FileCardActionLambda(
    val isDownloading: Boolean,
    val isPaused: Boolean,
    val isMine: Boolean
) {
    @Composable
    operator fun invoke() {
        // isPaused counts only while downloading: isDownloading=false with isPaused=true still
        // shows Download.
        val (icon, labelRes) = when {
            !isDownloading -> Icons.Filled.Download to R.string.download
            isPaused -> Icons.Filled.PlayArrow to R.string.download_resume
            else -> Icons.Filled.Pause to R.string.download_pause
        }

            Icon(
                imageVector = icon,
                contentDescription = stringResource(labelRes),
                modifier = Modifier.size(20.dp),
                tint = if (isMine) Color.White.copy(alpha = 0.8f)
                       else MaterialTheme.colorScheme.onSurfaceVariant
            )

    }
}
