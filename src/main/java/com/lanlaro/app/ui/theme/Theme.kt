/*
 * Supplies the app's Compose theme: two fixed Material3 colour schemes built from the palette in
 * Color.kt, plus CompositionLocals for accent colour, dark mode, bubble corner radius and per-chat
 * bubble colours. LanlaroTheme wraps content first in the locals and then in MaterialTheme, so
 * anything inside can read both. ChatBackgroundOption is a separate wallpaper list that this file
 * itself never uses.
 */
package com.lanlaro.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Per-chat bubble colours; null means the theme default. */
data class ChatThemeColors(
    val mineBubble: Color? = null,
    val theirBubble: Color? = null,
    val mineText: Color? = null,
    val theirText: Color? = null,
    /** Opacity of custom bubble colours over the chat background. */
    val backplateAlpha: Float = 1f
)

/** Chat wallpaper choices; [colors] are the gradient stops, empty for the plain theme background. */
enum class ChatBackgroundOption(val colors: List<Color>) {
    DEFAULT(emptyList()),
    SKY(listOf(Color(0xFFD6E8FF), Color(0xFFEAF3FF))),
    MINT(listOf(Color(0xFFD4F3E6), Color(0xFFEFFAF5))),
    SUNSET(listOf(Color(0xFFFFD9C2), Color(0xFFFFEFE3))),
    LAVENDER(listOf(Color(0xFFE4DAFF), Color(0xFFF3EEFF))),
    NIGHT(listOf(Color(0xFF141B2D), Color(0xFF1F2A44)))
}

/**
 * Default and provided values are both Accent, so code outside LanlaroTheme sees the same accent
 * as code inside it.
 */
val LocalAccentColor = staticCompositionLocalOf { Accent }
/**
 * Outside LanlaroTheme this reads false even when the system is dark; inside, it follows the
 * darkTheme argument.
 */
val LocalIsDarkTheme = staticCompositionLocalOf { false }
/** Bubble corner radius in dp. */
val LocalBubbleCornerRadius = staticCompositionLocalOf { 18 }
/**
 * All colours null and alpha 1, so bubbles fall back to theme colours until a nested provider
 * supplies a chat's own colours.
 */
val LocalChatThemeColors = staticCompositionLocalOf { ChatThemeColors() }

/**
 * The secondary containers reuse the accent container, so secondary-toned components match primary
 * ones. Roles not listed here keep darkColorScheme's defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Accent,
    onPrimary = TextInverse,
    primaryContainer = AccentContainer,
    onPrimaryContainer = OnAccentContainer,
    secondaryContainer = AccentContainer,
    onSecondaryContainer = OnAccentContainer,
    secondary = InfoBlue,
    onSecondary = TextPrimaryLight,
    tertiary = Purple,
    background = BackgroundColor,
    onBackground = TextPrimary,
    surface = SurfaceColor,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceHigh,
    onSurfaceVariant = TextMuted,
    surfaceContainerLowest = BackgroundColor,
    surfaceContainerLow = SurfaceColor,
    surfaceContainer = SurfaceColor,
    surfaceContainerHigh = SurfaceHigh,
    surfaceContainerHighest = SurfaceHighest,
    outline = TextMuted,
    outlineVariant = DividerColor,
    error = ErrorRed,
    onError = TextInverse
)

/**
 * Unlike the dark scheme, surfaceVariant uses the highest surface rather than SurfaceHigh, and the
 * two lowest containers are both plain white.
 */
private val LightColors = lightColorScheme(
    primary = Accent,
    onPrimary = TextInverseLight,
    primaryContainer = AccentContainerLight,
    onPrimaryContainer = OnAccentContainerLight,
    secondaryContainer = AccentContainerLight,
    onSecondaryContainer = OnAccentContainerLight,
    secondary = InfoBlue,
    onSecondary = TextPrimaryLight,
    tertiary = Purple,
    background = BackgroundColorLight,
    onBackground = TextPrimaryLight,
    surface = SurfaceColorLight,
    onSurface = TextPrimaryLight,
    surfaceVariant = SurfaceHighestLight,
    onSurfaceVariant = TextMutedLight,
    surfaceContainerLowest = SurfaceColorLight,
    surfaceContainerLow = SurfaceColorLight,
    surfaceContainer = SurfaceHighLight,
    surfaceContainerHigh = SurfaceHighLight,
    surfaceContainerHighest = SurfaceHighestLight,
    outline = TextMutedLight,
    outlineVariant = DividerColorLight,
    error = ErrorRed,
    onError = TextInverseLight
)

/** App theme: Material3 colours plus the chat CompositionLocals with their defaults. */
@Composable
fun LanlaroTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // These locals are static, so a changed value recomposes the whole subtree rather than only
    // its readers. A nested CompositionLocalProvider can override any of them for a smaller part
    // of the tree.
    CompositionLocalProvider(
        LocalIsDarkTheme provides darkTheme,
        LocalAccentColor provides Accent,
        LocalBubbleCornerRadius provides 18,
        LocalChatThemeColors provides ChatThemeColors()
    ) {
        // Only the scheme switches with darkTheme; the accent and the bubble defaults above are
        // the same in both modes.
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}
