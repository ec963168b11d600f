/*
 * Shows the localized unpin label in fixed white text, independent of the theme's color scheme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun UnpinText() {
    Text(stringResource(R.string.context_unpin), color = Color.White)
}
