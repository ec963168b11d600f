/*
 * Shows the localized copy-link label in fixed white, which does not follow the theme's color
 * scheme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun CopyLinkText() {
    Text(stringResource(R.string.copy_link), color = Color.White)
}
