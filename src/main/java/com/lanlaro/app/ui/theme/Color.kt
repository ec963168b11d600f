package com.lanlaro.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand accent: own bubbles, links, primary actions. White text on it reads at 4.8:1.
val Accent = Color(0xFF2A6FDB)
val AccentContainer = Color(0xFF1D3F73)
val AccentContainerLight = Color(0xFFD9E6FB)
val OnAccentContainer = Color(0xFFD9E6FB)
val OnAccentContainerLight = Color(0xFF0B2A5C)

// Status colours, shared by both themes.
val ErrorRed = Color(0xFFDC3A3F)
val SuccessGreen = Color(0xFF1E9E52)
val InfoBlue = Color(0xFF2F8FE0)
val WarningYellow = Color(0xFFE5A000)
val Purple = Color(0xFF8A5CF0)

// Dark theme (no suffix) and light theme (Light suffix).
val BackgroundColor = Color(0xFF0F1419)
val BackgroundColorLight = Color(0xFFEEF2F6)
val SurfaceColor = Color(0xFF1A2129)
val SurfaceColorLight = Color(0xFFFFFFFF)
// Raised surfaces (menus, dialogs, filled fields).
val SurfaceHigh = Color(0xFF232C36)
val SurfaceHighLight = Color(0xFFF3F6F9)
val SurfaceHighest = Color(0xFF2C3640)
val SurfaceHighestLight = Color(0xFFE6EBF1)
val ReceivedBubble = SurfaceHigh
val ReceivedBubbleLight = Color(0xFFFFFFFF)
val DividerColor = SurfaceHighest
val DividerColorLight = Color(0xFFDDE3EA)

val TextPrimary = Color(0xFFE8EDF2)
val TextPrimaryLight = Color(0xFF111827)
val TextMuted = Color(0xFF8B98A8)
val TextMutedLight = Color(0xFF5F6B7A)
// Text on accent-coloured surfaces (own bubbles).
val TextInverse = Color(0xFFFFFFFF)
val TextInverseLight = Color(0xFFFFFFFF)
