/*
 * Shows the localized action_disappearing label in the theme's onBackground color, which keeps it
 * legible against the screen background in either theme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

@Composable
internal fun DisappearingText() {
    Text(
        stringResource(R.string.action_disappearing),
        color = MaterialTheme.colorScheme.onBackground
    )
}
