/*
 * Shows the avatar dimensions error text as a snackbar, suspending until the host state dismisses
 * it.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.pandatalk.app.debug.R

internal suspend fun showAvatarDimensionsErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(context.getString(R.string.avatar_error_dimensions))
}
