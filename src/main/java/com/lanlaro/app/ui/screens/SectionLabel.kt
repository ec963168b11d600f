package com.lanlaro.app.ui.screens

import androidx.compose.runtime.Composable

/** Title above a settings card; the same label the notification settings draw. */
@Composable
fun SectionLabel(text: String) = NotifSectionLabel(text)
