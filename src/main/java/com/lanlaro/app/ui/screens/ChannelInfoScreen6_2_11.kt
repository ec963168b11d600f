package com.lanlaro.app.ui.screens

import _COROUTINE._BOUNDARY
import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.`DatePickerKt$Month$1$1$3`
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import coil.request.Gifs
import coil.size.Dimension
import coil.size.`_Sizes$$ExternalSyntheticOutline0`
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

/**
 * Variant 0: the disappearing-messages row with its dropdown.
 * Variant 1: the dropdown content listing the auto-delete choices.
 */
@Suppress("UNCHECKED_CAST")
class `ChannelInfoScreenKt$ChannelInfoScreen$6$2$11` private constructor(
    val variant: Int,
    val showAutoDeleteMenu: MutableState<Boolean>,
    val autoDeleteSeconds: Int,
    val onAutoDeleteChange: (Int) -> Unit
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Parameter order selects the variant. This order builds the row with its dropdown (variant
     * 0).
     */
    constructor(
        showAutoDeleteMenu: MutableState<Boolean>,
        autoDeleteSeconds: Int,
        onAutoDeleteChange: (Int) -> Unit
    ) : this(0, showAutoDeleteMenu, autoDeleteSeconds, onAutoDeleteChange)

    /**
     * This order builds the dropdown content (variant 1). Swapping the last two parameters is the
     * only thing that tells it apart from the row constructor.
     */
    constructor(
        showAutoDeleteMenu: MutableState<Boolean>,
        onAutoDeleteChange: (Int) -> Unit,
        autoDeleteSeconds: Int
    ) : this(1, showAutoDeleteMenu, autoDeleteSeconds, onAutoDeleteChange)

    /**
     * The scope type depends on the variant: a LazyItemScope for the row, a ColumnScope for the
     * menu content. A mismatch throws ClassCastException.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        if (variant == 0) {
            invokeItem(scope as LazyItemScope, composer as Composer, (changed as Number).toInt())
        } else {
            invokeMenu(scope as ColumnScope, composer as Composer, (changed as Number).toInt())
        }
        return Unit
    }

    private fun invokeItem(scope: LazyItemScope, composer: Composer, changed: Int) {
        val empty = ScopeInvalidated.Empty
        val impl = composer as ComposerImpl
        if ((changed and 0x51) == 16 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        val companion = Modifier.Companion
        val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
        val compoundKeyHash = impl.compoundKeyHash
        val localMap = impl.currentCompositionLocalScope()
        val materialized = TuplesKt.materializeModifier(composer, companion)
        val constructor = ComposeUiNode.Companion.Constructor
        if (impl.applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
        }
        Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)

        val timer = _BOUNDARY.getTimer()
        val label = ResultKt.stringResource(R.string.action_disappearing, composer)
        // The cached value serves as the row's click action. It is rebuilt only when a different
        // state object is passed, so recompositions hand the row the same instance.
        impl.startReplaceableGroup(-749740322)
        val openChanged = impl.changed(showAutoDeleteMenu)
        val rememberedOpen = impl.rememberedValue()
        val openMenu = (if (openChanged || rememberedOpen === empty)
            `_Sizes$$ExternalSyntheticOutline0`.m(showAutoDeleteMenu, 27, impl) else rememberedOpen) as Function0<Unit>
        impl.end(false)
        Gifs.`_access$ChannelActionRow_T042LqI`(
            timer, label, 0L, openMenu,
            ComposableLambdaKt.composableLambda(composer, -958744901, `DatePickerKt$Month$1$1$3`(autoDeleteSeconds, 14)),
            composer, 24576, 4
        )

        // Reading the value here subscribes this item to the state. Toggling it recomposes the
        // item and opens or closes the menu.
        val expanded = showAutoDeleteMenu.value
        impl.startReplaceableGroup(-749739544)
        // The dismiss action is cached in its own group, with its own key, independently of the
        // open action.
        val dismissChanged = impl.changed(showAutoDeleteMenu)
        val rememberedDismiss = impl.rememberedValue()
        val dismissMenu = (if (dismissChanged || rememberedDismiss === empty)
            `_Sizes$$ExternalSyntheticOutline0`.m(showAutoDeleteMenu, 28, impl) else rememberedDismiss) as Function0<Unit>
        impl.end(false)
        // The menu content is variant 1 of this class, built from the same state, the same
        // callback and the current number of seconds.
        AndroidMenu_androidKt.DropdownMenu_IlH_yew(
            expanded, dismissMenu, null, 0L, null, null, null, 0L, 0f, 0f, null,
            ComposableLambdaKt.composableLambda(
                composer, 1712971912,
                `ChannelInfoScreenKt$ChannelInfoScreen$6$2$11`(showAutoDeleteMenu, onAutoDeleteChange, autoDeleteSeconds)
            ),
            composer, 0, 48, 2044
        )
        impl.end(true)
    }

    private fun invokeMenu(scope: ColumnScope, composer: Composer, changed: Int) {
        val empty = ScopeInvalidated.Empty
        val impl = composer as ComposerImpl
        if ((changed and 0x51) == 16 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        // Auto-delete durations in seconds with their labels
        val options = listOf(
            0 to ResultKt.stringResource(R.string.disappearing_off, composer),
            30 to ResultKt.stringResource(R.string.disappearing_30s, composer),
            300 to ResultKt.stringResource(R.string.disappearing_5m, composer),
            3600 to ResultKt.stringResource(R.string.disappearing_1h, composer),
            86400 to ResultKt.stringResource(R.string.disappearing_24h, composer),
            604800 to ResultKt.stringResource(R.string.disappearing_7d, composer)
        )
        // 0 means off. The others are 30 s, 300 = 5×60, 3600 = 60×60, 86400 = 24×3600 and 604800 =
        // 7×86400. Each item's text gets the label, the current setting and the option's own
        // seconds.
        for ((seconds, label) in options) {
            val text = ComposableLambdaKt.composableLambda(
                composer, 1960291665,
                `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4$1$1`(label, autoDeleteSeconds, seconds, 1)
            )
            // The click action captures the option's seconds, so seconds is part of the key. A
            // cached action is rebuilt if the option at this position changes.
            impl.startReplaceableGroup(-749738154)
            val invalid = impl.changed(showAutoDeleteMenu) or impl.changedInstance(onAutoDeleteChange) or
                impl.changed(seconds)
            var onClick = impl.rememberedValue()
            if (invalid || onClick === empty) {
                onClick = `GroupInfoScreenKt$GroupInfoScreen$7$2$25$1$4$1$2$1`(
                    onAutoDeleteChange, seconds, showAutoDeleteMenu, 1
                )
                impl.updateRememberedValue(onClick)
            }
            val select = onClick as Function0<Unit>
            impl.end(false)
            AndroidMenu_androidKt.DropdownMenuItem(text, select, null, null, null, false, null, null, null, impl, 6, 508)
        }
    }
}
