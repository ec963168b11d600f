/*
 * Shows the localized close label. The RowScope receiver limits use to row slots such as a
 * button's content.
 */
package com.lanlaro.app.ui.navigation.routes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pandatalk.app.debug.R

/**
 * Label for a close text button.
 */
@Composable
internal fun RowScope.closeButtonContent() {
    Text(androidx.compose.ui.res.stringResource(R.string.close))
}
