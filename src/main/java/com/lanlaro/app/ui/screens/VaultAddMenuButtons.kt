/*
 * Shared Compose controls for the vault screens: a dismiss text button, an icon button, a top bar
 * on the surface variant color, and a floating add button. The back-button top bar nests the icon
 * button inside the plain top bar's navigation slot, so the caller supplies only a title, an icon
 * and a back callback. The add button keeps a fixed blue and white look and draws nothing when it
 * has no action.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.lanlaro.app.ui.theme.InfoBlue

@Composable
internal fun VaultDismissTextButton(onDismiss: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // The content lambda runs in RowScope, so callers can lay out their label with row modifiers.
    TextButton(onClick = onDismiss, content = content)
}

@Composable
internal fun VaultNavigationIconButton(onClick: () -> Unit, icon: @Composable () -> Unit) {
    IconButton(onClick = onClick, content = icon)
}

// Top bar drawn on the surface variant color.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VaultSurfaceTopBar(title: @Composable () -> Unit, navigationIcon: @Composable () -> Unit) {
    TopAppBar(
        title = title,
        navigationIcon = navigationIcon,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
internal fun VaultSurfaceTopBarWithBack(
    title: @Composable () -> Unit,
    onBack: () -> Unit,
    icon: @Composable () -> Unit,
) {
    // The caller's icon becomes the content of a clickable IconButton, and tapping it calls
    // onBack.
    VaultSurfaceTopBar(title = title, navigationIcon = { VaultNavigationIconButton(onBack, icon) })
}

// The button is only shown when there is an action for it.
@Composable
internal fun VaultAddFab(onClick: (() -> Unit)?, icon: @Composable () -> Unit) {
    if (onClick != null) {
        // InfoBlue and white are set directly, so the button keeps these colors whatever the
        // Material theme is.
        FloatingActionButton(
            onClick = onClick,
            containerColor = InfoBlue,
            contentColor = Color.White,
            content = icon,
        )
    }
}
