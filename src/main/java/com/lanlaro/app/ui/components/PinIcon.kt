/*
 * Draws a 20dp white push-pin icon with the localized pin description for screen readers.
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
internal fun PinIcon() {
    // UnpinIcon uses the same glyph, so this description is what tells assistive tech which action
    // the icon stands for.
    Icon(
        Icons.Filled.PushPin,
        contentDescription = stringResource(R.string.content_desc_pin),
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )
}
