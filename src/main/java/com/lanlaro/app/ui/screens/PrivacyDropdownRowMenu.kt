package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.FloatingActionButtonKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.text.font.FontWeight
import coil.size.Dimension
import coil.util._Lifecycles
import com.lanlaro.app.ui.screens.chat.`ComposableSingletons$MessageListScrollKt`
import com.lanlaro.app.ui.theme.ColorKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

/**
 * Variant 0: the items of the privacy dropdown menu.
 * Variant 1: the scroll-to-bottom button with its unread badge.
 */
class `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4` private constructor(
    @JvmField val classId: Int,
    @JvmField val selectedIndex: Int,
    @JvmField val expandedOrFeedback: Any,
    @JvmField val pendingOrScope: Any,
    @JvmField val onSelectedOrListState: Any,
    @JvmField val options: List<*>,
) : Lambda<Unit>(3), Function3<Any?, Any?, Any?, Unit> {

    /**
     * Dropdown variant, classId 0. The expanded state goes in expandedOrFeedback, the pending
     * index in pendingOrScope and the callback in onSelectedOrListState.
     */
    constructor(
        selectedIndex: Int,
        expanded: MutableState<*>,
        pendingExpansionIndex: MutableState<*>,
        options: List<*>,
        onSelected: Function1<*, *>,
    ) : this(0, selectedIndex, expanded, pendingExpansionIndex, onSelected, options)

    /**
     * Scroll-button variant, classId 1. The unread count is carried in selectedIndex and the
     * messages in options.
     */
    constructor(
        unreadCount: Int,
        feedback: HapticFeedback,
        scope: CoroutineScope,
        listState: LazyListState,
        messages: List<*>,
    ) : this(1, unreadCount, feedback, scope, listState, messages)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                val compose = p2 as Composer
                val changed = (p3 as Number).toInt()
                val impl = compose as ComposerImpl
                // Bits 0x51 equal to 16 mean nothing relevant changed, so the menu items are left
                // as last composed.
                if ((changed and 0x51) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return
                }
                val isExpanded = expandedOrFeedback as MutableState<*>
                val selectedOption = selectedIndex
                val pendingExpansionIndex = pendingOrScope as MutableState<*>
                val onSelected = onSelectedOrListState as Function1<*, *>
                options.forEachIndexed { index, item ->
                    val option = item as String
                    // One text lambda is built per option on every pass, carrying that option's
                    // index.
                    val text = ComposableLambdaKt.composableLambda(
                        compose,
                        2103910365,
                        `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4$1$1`(option, index, selectedOption, 0),
                    )
                    // The click handler is remembered per item and rebuilt when any captured value
                    // or the onSelected instance changes. Empty marks a slot with nothing stored
                    // yet.
                    impl.startReplaceableGroup(-12046435)
                    val invalid = impl.changed(isExpanded) or impl.changed(index) or impl.changed(selectedOption) or
                        impl.changed(pendingExpansionIndex) or impl.changedInstance(onSelected)
                    var onClick = impl.rememberedValue()
                    if (invalid || onClick === ScopeInvalidated.Empty) {
                        val created = `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4$1$2$1`(
                            index, selectedOption, onSelected, isExpanded, pendingExpansionIndex,
                        )
                        impl.updateRememberedValue(created)
                        onClick = created
                    }
                    impl.end(false)
                    // Each option becomes one menu item, so an empty options list gives an empty
                    // menu.
                    AndroidMenu_androidKt.DropdownMenuItem(
                        text, onClick as Function0<*>, null, null, null, false, null, null, null, impl, 6, 508,
                    )
                }
            }
            else -> {
                val compose = p2 as Composer
                val feedback = expandedOrFeedback as HapticFeedback
                val scope = pendingOrScope as CoroutineScope
                val listState = onSelectedOrListState as LazyListState
                val messages = options
                val companion = `Modifier$Companion`.`$$INSTANCE`
                val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
                val impl = compose as ComposerImpl
                val boxKeyHash = impl.compoundKeyHash
                val boxLocals = impl.currentCompositionLocalScope()
                val boxMaterialized = TuplesKt.materializeModifier(compose, companion)
                val constructor = `ComposeUiNode$Companion`.Constructor
                // Nodes can only be created through a node Applier. Any other applier calls
                // invalidApplier and the method throws.
                val validApplier = impl.applier is Applier<*>
                if (!validApplier) {
                    Dimension.invalidApplier()
                    throw NullPointerException()
                }
                // The first composition creates the box node and later passes reuse it.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                Updater.set_impl(compose, boxPolicy, setMeasurePolicy)
                val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                Updater.set_impl(compose, boxLocals, setLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                // The composite key hash is written only on insertion or when the stored value
                // differs.
                if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), boxKeyHash)) {
                    `_BOUNDARY$$ExternalSyntheticOutline0`.m(boxKeyHash, impl, boxKeyHash, setKeyHash)
                }
                val setModifier = `ComposeUiNode$Companion`.SetModifier
                Updater.set_impl(compose, boxMaterialized, setModifier)
                val boxScope = BoxScopeInstance.INSTANCE
                val local = ColorSchemeKt.LocalColorScheme
                val secondaryContainer = (impl.consume(local) as ColorScheme).secondaryContainer
                val onSecondaryContainer = (impl.consume(local) as ColorScheme).onSecondaryContainer
                val shape = RoundedCornerShapeKt.CircleShape
                val dp4 = 4f
                val elevation = FloatingActionButtonDefaults.elevation_xZ9_QkE(dp4, 14)
                // 48 dp circular button, with elevation built from 4 dp.
                val buttonModifier = SizeKt.size_3ABfNKs(companion, 48f)
                FloatingActionButtonKt.FloatingActionButton_X_z6DiA(
                    `HelpScreenKt$HelpScreen$2$1$3$1`(feedback, scope, listState, messages, 28),
                    buttonModifier, shape, secondaryContainer, onSecondaryContainer, elevation, null,
                    `ComposableSingletons$MessageListScrollKt`.lambda_1, compose, 12582960, 64,
                )
                // The badge has its own replaceable group so it can appear or disappear between
                // passes without shifting later slots.
                impl.startReplaceableGroup(-1469748795)
                val unreadCount = selectedIndex
                // No badge is drawn for a zero or negative count.
                if (unreadCount > 0) {
                    // The label is capped at 99: 7 shows "7" and 150 shows "99+".
                    val label = if (unreadCount > 99) "99+" else unreadCount.toString()
                    // Anchored to the top centre of the box and lifted 6 dp above it, filled with
                    // Accent in the circular shape.
                    val badgeBackground = ImageKt.background_bw27NRU(
                        OffsetKt.offset_VpY3zN4(boxScope.align(companion, `Alignment$Companion`.TopCenter), 0f, -6f),
                        ColorKt.Accent,
                        shape,
                    )
                    val badgeSize = 20f
                    // At least 20 dp wide, exactly 20 dp high, with 4 dp horizontal padding, so
                    // longer labels such as "99+" widen the pill beyond 20 dp.
                    val badgeModifier = OffsetKt.`padding_VpY3zN4$default`(
                        SizeKt.height_3ABfNKs(SizeKt.`widthIn_VpY3zN4$default`(badgeBackground, badgeSize, 0f, 2), badgeSize),
                        dp4,
                        0f,
                        2,
                    )
                    val badgePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.Center, false)
                    val badgeKeyHash = impl.compoundKeyHash
                    val badgeLocals = impl.currentCompositionLocalScope()
                    val badgeMaterialized = TuplesKt.materializeModifier(compose, badgeModifier)
                    if (!validApplier) {
                        Dimension.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    Updater.set_impl(compose, badgePolicy, setMeasurePolicy)
                    Updater.set_impl(compose, badgeLocals, setLocals)
                    if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), badgeKeyHash)) {
                        `_BOUNDARY$$ExternalSyntheticOutline0`.m(badgeKeyHash, impl, badgeKeyHash, setKeyHash)
                    }
                    Updater.set_impl(compose, badgeMaterialized, setModifier)
                    // 11 sp bold white text, limited to one line.
                    TextKt.Text__4IGK_g(
                        label, null, Color.White, _Lifecycles.getSp(11), null, FontWeight.Bold, null,
                        0L, null, null, 0L, 0, false, 1, 0, null, null, compose, 200064, 3072, 122834,
                    )
                    // Closes the badge node.
                    impl.end(true)
                }
                // Closes the badge group, also when no badge was drawn.
                impl.end(false)
                // Closes the outer box node.
                impl.end(true)
            }
        }
    }
}
