/*
 * Draws a 20dp white reply icon labeled with the localized reply description for screen readers.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun ReplyIcon() {
    // The 20dp size overrides the Material 3 default of 24dp; the white tint stays fixed across
    // themes.
    Icon(
        Icons.Filled.Reply,
        contentDescription = stringResource(R.string.content_desc_reply),
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
