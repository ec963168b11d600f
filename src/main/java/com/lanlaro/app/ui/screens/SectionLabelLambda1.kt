/*
 * Acts as a composable restart lambda for a group of label and header composables. Most branches
 * re-invoke a target composable with the captured text and captured changed flags, after setting
 * the lowest bit and passing the result through updateChangedFlags. Branches 15 and 16 draw a
 * character counter instead, and there the captured int is read as a limit. The flags argument of
 * invoke matters only in those two branches.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.EffectsKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import coil.ImageLoaders
import coil.request.Gifs
import coil.util._Lifecycles
import coil.util._Logs
import com.lanlaro.app.ui.components.MessageBubbleKt
import com.lanlaro.app.ui.theme.ColorKt
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

class `DevicesScreenKt$SectionLabel$1`(
    @JvmField val text: String,
    @JvmField val changed: Int,
    @JvmField val classId: Int
) : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {

    /**
     * The delegating branches ignore flags and rebuild their change bits from the captured changed
     * value instead.
     */
    override fun invoke(composer: Composer?, flags: Int) {
        when (classId) {
            // Every delegating branch passes the same three arguments in the same order; only the
            // target composable differs.
            0 -> _Logs.SectionLabel(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            1 -> ResultKt.DateSeparator(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            2 -> TuplesKt.`_access$SectionHeader`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            3 -> MessageBubbleKt.StickerMessageContent(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            4 -> _Logs.ViewOnceConsumedPlaceholder(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            5 -> TuplesKt.GroupSectionHeader(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            6 -> _Lifecycles.`_access$SectionLabel`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            7 -> _Logs.`_access$SectionHeader`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            8 -> Gifs.`_access$ChannelSectionHeader`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            9 -> DataStorageScreenKt.SectionTitle(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            10 -> ImageLoaders.`_access$SectionLabel`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            11 -> NotificationSettingsScreenKt.`_access$NotifSectionLabel`(
                EffectsKt.updateChangedFlags(changed or 1), composer, text
            )
            12 -> OnboardingScreenKt.`_access$OnboardingIcon`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            13 -> Gifs.`_access$SectionLabel`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            14 -> ResultKt.`_access$PrivacySectionLabel`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            15 -> {
                // Skip when the caller reports no changes and the composer allows it.
                if ((flags and 0xb) == 2) {
                    val impl = composer as ComposerImpl
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // Here the captured int is the character limit.
                val charCount = "${text.length}/$changed"
                val impl = composer as ComposerImpl
                // This group brackets only the colour choice and is closed before Text is emitted.
                impl.startReplaceableGroup(415293004)
                // Turns red within five characters of the limit.
                val color = if (text.length >= changed - 5) ColorKt.ErrorRed
                    else (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outlineVariant
                impl.end(false)
                // The counter uses a fixed 12 sp font size.
                val fontSize = _Lifecycles.getSp(12)
                // The full-width modifier combined with TextAlign.End places the counter at the
                // right edge of its row.
                TextKt.Text__4IGK_g(
                    charCount, Modifier.fillMaxWidth(1.0f), color, fontSize, null, null, null, 0L, null,
                    TextAlign.End, 0L, 0, false, 0, 0, null, null, impl, 3120, 0, 130544
                )
            }
            16 -> {
                // Skip when the caller reports no changes and the composer allows it.
                if ((flags and 0xb) == 2) {
                    val impl = composer as ComposerImpl
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // Here the captured int is the character limit.
                val charCount = "${text.length}/$changed"
                val impl = composer as ComposerImpl
                impl.startReplaceableGroup(415294266)
                // Turns red within five characters of the limit.
                val color = if (text.length >= changed - 5) ColorKt.ErrorRed
                    else (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).outlineVariant
                impl.end(false)
                val fontSize = _Lifecycles.getSp(12)
                TextKt.Text__4IGK_g(
                    charCount, Modifier.fillMaxWidth(1.0f), color, fontSize, null, null, null, 0L, null,
                    TextAlign.End, 0L, 0, false, 0, 0, null, null, impl, 3120, 0, 130544
                )
            }
            // Like the other delegating branches, it re-invokes its target with the captured text
            // and adjusted flags, and the else branch below does the same for every classId above
            // 17.
            17 -> ResultKt.NoResultsState(EffectsKt.updateChangedFlags(changed or 1), composer, text)
            else -> ResultKt.`_access$SectionHeader`(EffectsKt.updateChangedFlags(changed or 1), composer, text)
        }
    }
}
