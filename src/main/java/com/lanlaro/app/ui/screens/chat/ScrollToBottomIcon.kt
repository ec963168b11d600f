/*
 * Draws a 24dp downward arrow in the default content tint, labelled with the localized
 * scroll-to-bottom description for accessibility services; it holds no state and handles no
 * clicks.
 */
package com.lanlaro.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
internal fun ScrollToBottomIcon() {
    Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.content_desc_scroll_to_bottom), Modifier.size(24.dp))
}
