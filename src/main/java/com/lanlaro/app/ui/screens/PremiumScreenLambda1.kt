/*
 * Renders one of thirty branches of small fixed UI, each a single Text or Icon call, chosen by the
 * integer classId given at construction. Callers hold one of the companion instances and invoke it
 * with a Composer and a changed bitmask, either through the untyped Function2 entry or through the
 * typed overload it forwards to. Every branch first tests the mask and may skip drawing. Otherwise
 * it reads the current color scheme from the composer and passes fixed strings, colors, sizes and
 * weights to the call. classId is a val and nothing else is stored, so one instance draws the same
 * thing every time it is invoked.
 */
package com.lanlaro.app.ui.screens

import _COROUTINE._BOUNDARY

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import coil.ImageLoaders
import coil.size.Dimension
import coil.util._Lifecycles

import com.pandatalk.app.debug.R

import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

import okhttp3.logging.Utf8Kt

// Shared composable lambdas (titles, labels, icons); classId picks which one runs.
class PremiumScreenLambda1(@JvmField val classId: Int) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    /**
     * Holds one instance for each classId from 0 through 29, so callers can share them instead of
     * constructing their own. Because every branch reads only classId and its arguments, sharing
     * one instance across screens or recompositions carries no state between calls.
     */
    companion object {
        /**
         * The unsuffixed INSTANCE has classId 0, and every suffixed INSTANCEn has classId n.
         */
        @JvmField public val INSTANCE: PremiumScreenLambda1 = PremiumScreenLambda1(0)
        @JvmField public val INSTANCE1: PremiumScreenLambda1 = PremiumScreenLambda1(1)
        @JvmField public val INSTANCE2: PremiumScreenLambda1 = PremiumScreenLambda1(2)
        @JvmField public val INSTANCE3: PremiumScreenLambda1 = PremiumScreenLambda1(3)
        @JvmField public val INSTANCE4: PremiumScreenLambda1 = PremiumScreenLambda1(4)
        @JvmField public val INSTANCE5: PremiumScreenLambda1 = PremiumScreenLambda1(5)
        @JvmField public val INSTANCE6: PremiumScreenLambda1 = PremiumScreenLambda1(6)
        @JvmField public val INSTANCE7: PremiumScreenLambda1 = PremiumScreenLambda1(7)
        @JvmField public val INSTANCE8: PremiumScreenLambda1 = PremiumScreenLambda1(8)
        @JvmField public val INSTANCE9: PremiumScreenLambda1 = PremiumScreenLambda1(9)
        @JvmField public val INSTANCE10: PremiumScreenLambda1 = PremiumScreenLambda1(10)
        @JvmField public val INSTANCE11: PremiumScreenLambda1 = PremiumScreenLambda1(11)
        @JvmField public val INSTANCE12: PremiumScreenLambda1 = PremiumScreenLambda1(12)
        @JvmField public val INSTANCE13: PremiumScreenLambda1 = PremiumScreenLambda1(13)
        @JvmField public val INSTANCE14: PremiumScreenLambda1 = PremiumScreenLambda1(14)
        @JvmField public val INSTANCE15: PremiumScreenLambda1 = PremiumScreenLambda1(15)
        @JvmField public val INSTANCE16: PremiumScreenLambda1 = PremiumScreenLambda1(16)
        @JvmField public val INSTANCE17: PremiumScreenLambda1 = PremiumScreenLambda1(17)
        @JvmField public val INSTANCE18: PremiumScreenLambda1 = PremiumScreenLambda1(18)
        @JvmField public val INSTANCE19: PremiumScreenLambda1 = PremiumScreenLambda1(19)
        @JvmField public val INSTANCE20: PremiumScreenLambda1 = PremiumScreenLambda1(20)
        @JvmField public val INSTANCE21: PremiumScreenLambda1 = PremiumScreenLambda1(21)
        @JvmField public val INSTANCE22: PremiumScreenLambda1 = PremiumScreenLambda1(22)
        @JvmField public val INSTANCE23: PremiumScreenLambda1 = PremiumScreenLambda1(23)
        @JvmField public val INSTANCE24: PremiumScreenLambda1 = PremiumScreenLambda1(24)
        @JvmField public val INSTANCE25: PremiumScreenLambda1 = PremiumScreenLambda1(25)
        @JvmField public val INSTANCE26: PremiumScreenLambda1 = PremiumScreenLambda1(26)
        @JvmField public val INSTANCE27: PremiumScreenLambda1 = PremiumScreenLambda1(27)
        @JvmField public val INSTANCE28: PremiumScreenLambda1 = PremiumScreenLambda1(28)
        /**
         * classId 29 has no case of its own in the when, so this instance always takes the else
         * branch and shows placeholder_display_name.
         */
        @JvmField public val INSTANCE29: PremiumScreenLambda1 = PremiumScreenLambda1(29)
    }

    /**
     * Untyped Function2 entry. It casts the first argument to Composer and the second to Number,
     * then takes its Int value. A null or wrong-typed argument throws before any UI is emitted.
     * Any Number subtype is accepted; for example, 3L arrives as changed 3.
     */
    override fun invoke(composer: Any?, changed: Any?): Unit =
        invoke(composer as Composer, (changed as Number).toInt())

    /**
     * Dispatches on classId. Each branch stands alone and ends either by skipping or by making
     * exactly one Text or Icon call. changed is read only in the skip test and is never passed on.
     * Every Text and Icon call gets fixed flag numbers that are written into the branch.
     */
    public fun invoke(composer: Composer, changed: Int) {
        // Base modifier for the icon branches that set a size. No text branch uses it, and neither
        // do the two back-arrow branches, which pass null.
        val modifier = Modifier.Companion
        // Any value outside 0..28 falls to else, so a negative classId shows the same display-name
        // placeholder as classId 29.
        when (this.classId) {
            0 -> {
                // Nothing changed: skip recomposition when the composer allows it
                if ((changed and 0x0000000b) == 2) {
                    // A matching mask alone does not skip: when getSkipping is false the branch
                    // still draws. The cast means a Composer of any class other than ComposerImpl
                    // throws here.
                    if ((composer as ComposerImpl).getSkipping()) {
                        // skipToGroupEnd moves the composer past this group, keeping what it
                        // recorded last time. The return then stops the Text call below from
                        // running.
                        composer.skipToGroupEnd()
                        return
                    }
                }
                // The trailing three numbers follow the arguments given. Across branches, the
                // first is 0 with no size or weight, 3072 with a size, 196608 with a weight and
                // 199680 with both, plus 6 when the text is a string literal. The third is 131070
                // with no color, size or weight, and drops by 4 for a color, 8 for a size and 32
                // for a weight. Here all three are set, giving 131070 - 4 - 8 - 32 = 131026.
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.screen_premium, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    _Lifecycles.getSp(20),
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    199680, 0, 131026,
                )
            }
            // One of only three branches whose text is a fixed string rather than a stringResource
            // lookup, so no resource is read here.
            1 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                // Literal text at size 14 with outlineVariant and no weight. The first flag is
                // 3072 for the size plus 6 for the literal, which gives 3078, and the third is
                // 131070 - 4 - 8 = 131058.
                TextKt.Text__4IGK_g(
                    "messenger.example/@",
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    _Lifecycles.getSp(14),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    3078, 0, 131058,
                )
            }
            // Icon branch: the vector comes from _BOUNDARY.getClose() and the description is the
            // remove string, sized 14 through the base modifier.
            2 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                // Icon calls that pass a size modifier end with 384, 0, while the back-arrow calls
                // that pass null end with 0, 4. Keep that pairing whenever a modifier is added to
                // or removed from an icon branch.
                IconKt.Icon_ww6aTOc(
                    _BOUNDARY.getClose(),
                    ResultKt.stringResource(R.string.remove, composer),
                    SizeKt.size_3ABfNKs(modifier, 14),
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    composer,
                    384, 0,
                )
            }
            // Back arrow from Dimension.getArrowBack() with no modifier, tinted onBackground.
            // Branch 7 passes exactly the same arguments, so classId 3 and 7 draw the same icon.
            3 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                IconKt.Icon_ww6aTOc(
                    Dimension.getArrowBack(),
                    ResultKt.stringResource(R.string.back, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    composer,
                    0, 4,
                )
            }
            // Hint text in outlineVariant at size 14 with no weight, giving flags 3072 and 131058,
            // the same shape as branches 18 and 19.
            4 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.placeholder_add_members, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    _Lifecycles.getSp(14),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    3072, 0, 131058,
                )
            }
            // Search icon from Utf8Kt.getSearch(), sized 20 and tinted outlineVariant, with the
            // search string as its description.
            5 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                IconKt.Icon_ww6aTOc(
                    Utf8Kt.getSearch(),
                    ResultKt.stringResource(R.string.search, composer),
                    SizeKt.size_3ABfNKs(modifier, 20),
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    composer,
                    384, 0,
                )
            }
            // Same shape as branch 0, but at size 18 instead of 20. The flag numbers therefore
            // match branch 0 exactly, and only the resource and the size value differ.
            6 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.screen_create_group, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    _Lifecycles.getSp(18),
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    199680, 0, 131026,
                )
            }
            // Duplicate of branch 3. A change meant for both back arrows has to be made in both
            // places.
            7 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                IconKt.Icon_ww6aTOc(
                    Dimension.getArrowBack(),
                    ResultKt.stringResource(R.string.back, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    composer,
                    0, 4,
                )
            }
            // The only branch that passes no color, size or weight, so its flags are 0 and 131070.
            // It is also the only branch whose drawing path never casts composer to ComposerImpl,
            // so apart from the skip test it accepts any Composer.
            8 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                // With no color passed, this text takes whatever default Text applies, unlike
                // every other branch, which reads a color from LocalColorScheme.
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_group_name, composer),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    0, 0, 131070,
                )
            }
            // Screen title at size 20 in SemiBold, the same shape and flags as branches 0, 14 and
            // 25.
            9 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.screen_notifications, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    _Lifecycles.getSp(20),
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    199680, 0, 131026,
                )
            }
            // Color and weight without a size: the size slot gets 0L, and the flags become 196608
            // and 131070 - 4 - 32 = 131034. Branches 11, 13, 15, 17, 21, 24, 26 and 27 share this
            // exact shape with other resources.
            10 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.send_sound_title, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Section label, the same color-and-weight shape as branch 10.
            11 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_notification_sound, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Play icon from ImageLoaders.getPlayArrow(), sized 20 and tinted primary rather than
            // outlineVariant, described by notif_sound_preview.
            12 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                IconKt.Icon_ww6aTOc(
                    ImageLoaders.getPlayArrow(),
                    ResultKt.stringResource(R.string.notif_sound_preview, composer),
                    SizeKt.size_3ABfNKs(modifier, 20),
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).primary,
                    composer,
                    384, 0,
                )
            }
            // Same color-and-weight shape as branch 10, with no size passed.
            13 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_message_preview, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Title at size 20 in SemiBold. Its flags match branch 0.
            14 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.screen_password_2fa, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    _Lifecycles.getSp(20),
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    199680, 0, 131026,
                )
            }
            // Button-style label in onBackground SemiBold with no size, flags 196608 and 131034.
            15 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.btn_disable_2fa, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Color only, with no size or weight, so the flags are 0 and 131070 - 4 = 131066.
            // Branch 19 shows the same resource, but at size 14.
            16 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_6digit_code, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    0, 0, 131066,
                )
            }
            // Same color-and-weight shape as branch 10.
            17 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_backup_codes, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // The only branch at size 13. It has color and size but no weight, giving flags 3072
            // and 131058.
            18 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_password, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    _Lifecycles.getSp(13),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    3072, 0, 131058,
                )
            }
            // Same resource as branch 16, but with a size of 14. Adding the size moves the flags
            // from 0 and 131066 to 3072 and 131058.
            19 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.label_6digit_code, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    _Lifecycles.getSp(14),
                    null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    3072, 0, 131058,
                )
            }
            // Literal six-zero text in outlineVariant with color only. The first flag is 6 for the
            // literal, and the third is 131066 for the color. Branch 23 is identical.
            20 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    "000000",
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    6, 0, 131066,
                )
            }
            21 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.btn_setup_2fa, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Copy icon from TuplesKt.getContentCopy(), sized 18 and tinted primary, with the copy
            // string as its description and the 384, 0 pair of sized icons.
            22 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                IconKt.Icon_ww6aTOc(
                    TuplesKt.getContentCopy(),
                    ResultKt.stringResource(R.string.copy, composer),
                    SizeKt.size_3ABfNKs(modifier, 18),
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).primary,
                    composer,
                    384, 0,
                )
            }
            // Duplicate of branch 20, so both show the same placeholder digits in outlineVariant.
            23 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    "000000",
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    6, 0, 131066,
                )
            }
            // Same color-and-weight shape as branch 10, with a different resource.
            24 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.btn_save_backup_codes, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Title at size 20 in SemiBold, the last of the four title branches that share branch
            // 0's flags.
            25 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.screen_privacy, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    _Lifecycles.getSp(20),
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    199680, 0, 131026,
                )
            }
            // Same color-and-weight shape as branch 10.
            26 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.confirm_expand_visibility, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // Same color-and-weight shape as branch 10, for the remove_avatar string.
            27 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.remove_avatar, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onBackground,
                    0L,
                    null,
                    FontWeight.Companion.SemiBold,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    196608, 0, 131034,
                )
            }
            // The only branch tinted onSurfaceVariant. Otherwise it is color only, with flags 0
            // and 131066.
            28 -> {
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.remove_avatar_confirm, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    0, 0, 131066,
                )
            }
            else -> {
                // Reached by classId 29 and by any value outside 0..28. It has the same color-only
                // shape as branch 28, but uses outlineVariant.
                if ((changed and 0x0000000b) == 2) {
                    if ((composer as ComposerImpl).getSkipping()) {
                        composer.skipToGroupEnd()
                        return
                    }
                }
                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.placeholder_display_name, composer),
                    null,
                    (composer as ComposerImpl).consume(ColorSchemeKt.LocalColorScheme).outlineVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer,
                    0, 0, 131066,
                )
            }
        }
    }
}
