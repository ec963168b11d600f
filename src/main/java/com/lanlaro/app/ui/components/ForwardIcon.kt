/*
 * Draws a 20dp white share-style icon labeled with the localized forward description for screen
 * readers.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun ForwardIcon() {
    // The description names forward rather than share, so assistive tech announces the action, not
    // the glyph.
    Icon(
        Icons.Filled.Share,
        contentDescription = stringResource(R.string.content_desc_forward),
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
