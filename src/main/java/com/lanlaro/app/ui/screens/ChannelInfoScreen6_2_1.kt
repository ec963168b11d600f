package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import coil.request.Gifs
import coil.size.Dimension
import coil.util._Lifecycles
import coil.util._Logs
import com.lanlaro.app.data.model.ChannelDetails
import com.pandatalk.app.debug.R
import java.util.Locale
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

/**
 * Lazy list items of the channel info screen: header (0), subscribers section
 * header (1), description row (2) and subscriber count row (other variants).
 */
class `ChannelInfoScreenKt$ChannelInfoScreen$6$2$1`(
    val channelDetails: ChannelDetails,
    val variant: Int
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Generic entry point: the scope must be a LazyItemScope and the flags a Number, or the casts
     * throw.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        invoke(scope as LazyItemScope, composer as Composer, (changed as Number).toInt())
        return Unit
    }

    fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        val companion = Modifier.Companion
        val details = channelDetails
        val impl = composer as ComposerImpl
        // The whole item is skipped only when the flags report nothing changed and the composer
        // allows skipping.
        if ((changed and 0x51) == 16 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        when (variant) {
            0 -> {
                // The column fills the width and has 24 dp of vertical padding only. The
                // horizontal padding stays at its default of 0.
                val modifier = OffsetKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1f), 0f, 24f, 1)
                val policy = ColumnKt.columnMeasurePolicy(
                    Arrangement.Top, Alignment.Companion.CenterHorizontally, composer, 48
                )
                val compoundKeyHash = impl.compoundKeyHash
                val localMap = impl.currentCompositionLocalScope()
                val materialized = TuplesKt.materializeModifier(composer, modifier)
                val constructor = ComposeUiNode.Companion.Constructor
                if (impl.applier !is Applier<*>) {
                    Dimension.invalidApplier()
                    throw NullPointerException()
                }
                // On recomposition the existing layout node is reused. A new node is created only
                // while inserting.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The composite key hash is written on first insert, or when it differs from the
                // remembered value, so an unchanged node is not updated again.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)

                // Large 96 dp avatar, keyed by the channel id and the avatar URL.
                TuplesKt.Avatar_AFY4PWA(
                    details.name, null, 96f, false, details.channelId, details.avatarUrl, false, composer, 384, 74
                )
                OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 16f), composer)
                val weight = FontWeight.Bold
                val local = ColorSchemeKt.LocalColorScheme
                TextKt.Text__4IGK_g(
                    details.name, OffsetKt.`padding_VpY3zN4$default`(companion, 16f, 0f, 2),
                    (impl.consume(local) as ColorScheme).onBackground, _Lifecycles.getSp(22), null, weight, null,
                    0L, null, TextAlign(3), 0L, 0, false, 0, 0, null, null, composer, 199728, 0, 130512
                )
                OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 4f), composer)
                // The count serves both as the plural selector and as the format argument. In
                // English, 1 picks the singular form and 5 the plural, for example "5
                // subscribers".
                val subscriberCount = details.subscriberCount
                val subscribersText = ResultKt.pluralStringResource(
                    R.plurals.subscribers_count, subscriberCount, arrayOf<Any?>(subscriberCount), composer
                )
                TextKt.Text__4IGK_g(
                    subscribersText, null, (impl.consume(local) as ColorScheme).onSurfaceVariant,
                    _Lifecycles.getSp(14), null, null, null, 0L, null, TextAlign(3), 0L, 0, false, 0, 0, null, null,
                    composer, 3072, 0, 130546
                )

                // Role badge, shown for everyone but plain subscribers
                val role = details.myRole
                // The badge sits in its own group so that showing or hiding it does not shift the
                // slots of anything composed later.
                impl.startReplaceableGroup(1781301189)
                // No badge is shown for a null role or for "subscriber".
                if (role != null && role != "subscriber") {
                    OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 8f), composer)
                    // "owner" and "admin" get localized labels. Any other role string is shown as
                    // it is, after uppercasing.
                    val roleLabel = if (role == "owner") {
                        `Scale$$ExternalSyntheticOutline0`.m(impl, -1177256783, R.string.label_role_owner, composer, false)
                    } else if (role == "admin") {
                        `Scale$$ExternalSyntheticOutline0`.m(impl, -1177256690, R.string.label_role_admin, composer, false)
                    } else {
                        // An empty group keeps the same group shape in all three branches.
                        impl.startReplaceableGroup(-1177256600)
                        impl.end(false)
                        role
                    }
                    // Locale.ROOT makes the result independent of the device language. For
                    // example, "admin" becomes "ADMIN" even under a Turkish locale, where
                    // default-locale uppercasing would give a dotted İ.
                    val upperLabel = roleLabel.uppercase(Locale.ROOT)
                    val sp = _Lifecycles.getSp(11)
                    val primary = (impl.consume(local) as ColorScheme).primary
                    // The badge background is the primary color at 10% alpha, behind text in full
                    // primary.
                    val badgeColor = Color.`copy_wmQWz5c$default`((impl.consume(local) as ColorScheme).primary, 0.1f)
                    TextKt.Text__4IGK_g(
                        upperLabel,
                        OffsetKt.padding_VpY3zN4(
                            ImageKt.background_bw27NRU(
                                companion, badgeColor, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12f)
                            ), 12f, 4f
                        ),
                        primary, sp, null, weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                        199680, 0, 131024
                    )
                }
                // Closes the role group. The following end(true) closes the column node opened by
                // startReusableNode.
                impl.end(false)
                impl.end(true)
            }
            // The section title is followed by the count in parentheses. For 42 subscribers it
            // ends in " (42)".
            1 -> Gifs.`_access$ChannelSectionHeader`(
                0, composer,
                `Scale$$ExternalSyntheticOutline0`.m(companion, 8f, composer, R.string.section_subscribers, composer) +
                    " (" + details.subscriberCount + ")"
            )
            2 -> Gifs.`_access$ChannelInfoRow`(_Logs.getInfo(), details.description, null, composer, 0, 4)
            else -> Gifs.`_access$ChannelInfoRow`(
                Dimension.getGroups(),
                ResultKt.pluralStringResource(
                    R.plurals.subscribers_count, details.subscriberCount,
                    arrayOf<Any?>(details.subscriberCount), composer
                ),
                null, composer, 0, 4
            )
        }
    }
}
