package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable
import com.lanlaro.app.ui.components.SectionHeader

/** Section title of the group info and settings lists. */
@Composable
fun GroupSectionHeader(text: String) {
    SectionHeader(text)
}
