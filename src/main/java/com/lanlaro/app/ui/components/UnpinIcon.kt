/*
 * Draws a 20dp white push-pin icon labeled with the localized unpin description.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun UnpinIcon() {
    // The glyph matches PinIcon, so only this description tells screen-reader users the icon means
    // unpin rather than pin.
    Icon(
        Icons.Filled.PushPin,
        contentDescription = stringResource(R.string.content_desc_unpin),
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
