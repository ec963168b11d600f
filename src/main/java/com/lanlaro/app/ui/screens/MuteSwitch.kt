/*
 * Draws a switch whose checked state is isMuted, with colours from the theme. When muted it has a
 * primary thumb on a primary track at 0.3 alpha; otherwise it uses surface-variant tones.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable

@Composable
internal fun MuteSwitch(
    isMuted: Boolean,
    onMuteToggle: ((Boolean) -> Unit)?
) {
    Switch(
        checked = isMuted,
        onCheckedChange = onMuteToggle,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colorScheme.primary,
            checkedTrackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
            uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
            uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant
        )
    )
}
