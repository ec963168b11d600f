package com.lanlaro.app.ui.screens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import coil.util._Lifecycles
import kotlin.jvm.internal.Lambda

/** Text of one dropdown option; the selected option is drawn in the primary colour. */
class `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4$1$1`(
    @JvmField val option: String,
    @JvmField val index: Int,
    @JvmField val selectedIndex: Int,
    @JvmField val classId: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(compose: Composer, changed: Int) {
        val impl = compose as ComposerImpl
        when (classId) {
            0 -> {
                // Bits 0xb equal to 2 mean the inputs are unchanged, so while the composer is
                // skipping the previous text is kept as is.
                if ((changed and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val color: Long
                    if (index == selectedIndex) {
                        // Each branch has its own group key, so a change of selection swaps the
                        // group instead of reusing its slots.
                        impl.startReplaceableGroup(-1923619026)
                        color = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                    } else {
                        impl.startReplaceableGroup(-1923618987)
                        color = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onBackground
                    }
                    // Closes whichever of the two groups was opened above.
                    impl.end(false)
                    // Drawn at 15 sp. The other variant leaves the font size unset.
                    TextKt.Text__4IGK_g(
                        option, null, color, _Lifecycles.getSp(15), null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, compose, 3072, 0, 131058,
                    )
                }
            }
            else -> {
                if ((changed and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val color: Long
                    if (index == selectedIndex) {
                        impl.startReplaceableGroup(-892742438)
                        color = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                        impl.end(false)
                    } else {
                        impl.startReplaceableGroup(-892742339)
                        color = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onBackground
                        impl.end(false)
                    }
                    TextKt.Text__4IGK_g(
                        option, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, compose, 0, 0, 131066,
                    )
                }
            }
        }
    }
}
