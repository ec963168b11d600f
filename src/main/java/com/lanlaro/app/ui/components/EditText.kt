/*
 * Shows the localized edit label in fixed white, independent of the theme's color scheme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun EditText() {
    Text(stringResource(R.string.edit), color = Color.White)
}
