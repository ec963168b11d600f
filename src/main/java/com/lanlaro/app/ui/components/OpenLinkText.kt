/*
 * Shows the localized open-link label in fixed white, unaffected by the light or dark theme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun OpenLinkText() {
    Text(stringResource(R.string.context_open_link), color = Color.White)
}
