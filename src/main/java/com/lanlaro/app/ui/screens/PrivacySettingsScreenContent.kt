/*
 * Builds the body of the privacy settings screen inside a scaffold. invoke takes the scaffold's
 * PaddingValues and emits one scrolling column of labelled cards, from visibility and contact
 * permissions down to auto-delete and blocked users. Each card is built the same way: a clipped,
 * tinted modifier and a measure policy are prepared, a layout node is reused or created and filled
 * with policy, locals, key hash and modifier, and then its rows are emitted. Rows read their
 * values from the constructor's state holders and get handlers built from those holders plus
 * prefs, securePrefs, privacyScope or the passed callbacks. Composer calls must stay balanced and
 * in order.
 */
package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import android.content.SharedPreferences
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.BrushKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.navigation.`NavController$navigate$5`
import coil.ImageLoaders
import coil.`ImageLoaders$$ExternalSyntheticOutline0`
import coil.size.Dimension
import coil.size.`_Sizes$$ExternalSyntheticOutline0`
import coil.util._Lifecycles
import com.lanlaro.app.`MainActivity$onCreate$6$10$1$1$5`
import com.lanlaro.app.ui.theme.ColorKt
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda
import kotlin.time.DurationKt
import kotlinx.coroutines.CoroutineScope

/** Scaffold content of the privacy settings screen. */
class `PrivacySettingsScreenKt$PrivacySettingsScreen$5`(
    @JvmField val scrollState: ScrollState,
    @JvmField val showPinSetup: MutableState<Boolean>,
    @JvmField val pinSetupRequiresCurrent: MutableState<Boolean>,
    @JvmField val onBlockedUsersClick: () -> Unit,
    @JvmField val visibilityOptions: List<String>,
    @JvmField val onlineStatusVisibility: MutableIntState,
    @JvmField val privacyScope: CoroutineScope,
    @JvmField val profilePhotoVisibility: MutableIntState,
    @JvmField val bioVisibility: MutableIntState,
    @JvmField val statusVisibility: MutableIntState,
    @JvmField val prefs: SharedPreferences,
    @JvmField val onSettingChanged: (String, Any) -> Unit,
    @JvmField val readReceipts: MutableState<Boolean>,
    @JvmField val onReadReceiptsChanged: (Boolean) -> Unit,
    @JvmField val contactsOptions: List<String>,
    @JvmField val fullOptions: List<String>,
    @JvmField val messageMe: MutableIntState,
    @JvmField val addToGroups: MutableIntState,
    @JvmField val callMe: MutableIntState,
    @JvmField val alwaysRelayCalls: MutableState<Boolean>,
    @JvmField val screenProtection: MutableState<Boolean>,
    @JvmField val appLockEnabled: MutableState<Boolean>,
    @JvmField val securePrefs: SharedPreferences,
    @JvmField val appLockTimeout: MutableIntState,
    @JvmField val autoDeleteOptions: List<String>,
    @JvmField val autoDelete: MutableIntState,
    @JvmField val blockedUserCount: Int,
) : Lambda<Unit>(3), Function3<PaddingValues, Composer, Int, Unit> {
    // Only paddingValues is compared for skipping. Everything else comes from captured fields or
    // from state reads made during this composition.
    override fun invoke(paddingValues: PaddingValues, p2: Composer, p3: Int) {
        // The composer is cast to ComposerImpl because the node, group and remember calls below
        // are made on it directly.
        val impl = p2 as ComposerImpl
        // dirty keeps p3 as it is when p3 already says whether paddingValues changed. Otherwise
        // the composer is asked, and its answer is merged in.
        val dirty = if ((p3 and 0xe) == 0) p3 or (if (impl.changed(paddingValues)) 4 else 2) else p3
        // When dirty shows no relevant change and the composer is skipping, the earlier output
        // stays in place and none of the cards below are rebuilt.
        if ((dirty and 0x5b) == 18 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        val companion = `Modifier$Companion`.`$$INSTANCE`
        // The scaffold padding is applied before verticalScroll, so the insets stay fixed outside
        // the scrolling area while the content inside them moves.
        val scrollModifier = ImageKt.`verticalScroll$default`(
            OffsetKt.padding(SizeKt.FillWholeMaxSize, paddingValues),
            scrollState,
        )
        // Dp values are passed as raw floats here, so 16f means 16 dp. The same value serves as
        // the outer padding and as the card corner radius.
        val dp16 = 16f
        // This 16 dp padding comes after verticalScroll, so it pads the scrolled content rather
        // than the visible viewport.
        val screenModifier = OffsetKt.padding_3ABfNKs(scrollModifier, dp16)
        val top = Arrangement.Top
        val start = `Alignment$Companion`.Start
        // The screen column stacks children from the top, aligned to the start edge. The same top
        // and start values are reused for each card's own column policy.
        val screenPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val screenKeyHash = impl.compoundKeyHash
        val screenLocals = impl.currentCompositionLocalScope()
        // The modifier chain is resolved against the composer here and written into the node
        // further down.
        val screenMaterialized = TuplesKt.materializeModifier(impl, screenModifier)
        val constructor = `ComposeUiNode$Companion`.Constructor
        val applier = impl.applier
        // Node building needs the composer's applier to be an Applier. If it is not,
        // invalidApplier is called and a NullPointerException is thrown before any node is
        // touched.
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        // On first composition a new node is created from the layout-node constructor. On
        // recomposition the node already at this position is reused.
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
        // Updater.set_impl writes a value into the current node through the given setter. Measure
        // policy, locals, key hash and modifier are written in this order for every node in this
        // method.
        Updater.set_impl(impl, screenPolicy, setMeasurePolicy)
        val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
        Updater.set_impl(impl, screenLocals, setLocals)
        val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
        // The composite key hash is written only when inserting or when the remembered value
        // differs from it, so an unchanged key is not written again.
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), screenKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(screenKeyHash, impl, screenKeyHash, setKeyHash)
        }
        val setModifier = `ComposeUiNode$Companion`.SetModifier
        Updater.set_impl(impl, screenMaterialized, setModifier)

        // Who can see my info
        ResultKt.`_access$PrivacySectionLabel`(0, impl, ResultKt.stringResource(R.string.privacy_who_can_see, impl))
        val dp8 = 8f
        // The card is clipped to 16 dp rounded corners and then painted secondaryContainer with a
        // plain rectangle. The clip already rounds the painted area, so the background needs no
        // shape of its own.
        val visibilityClip = BlurKt.clip(
            `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
        )
        val secondaryContainer = CardDefaults.getColorScheme(impl).secondaryContainer
        val rectangle = BrushKt.RectangleShape
        val visibilityCard = ImageKt.background_bw27NRU(visibilityClip, secondaryContainer, rectangle)
        // The card is its own column node nested inside the screen column. Its rows become its
        // children until the matching end(true).
        val visibilityPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val visibilityKeyHash = impl.compoundKeyHash
        val visibilityLocals = impl.currentCompositionLocalScope()
        val visibilityMaterialized = TuplesKt.materializeModifier(impl, visibilityCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, visibilityPolicy, setMeasurePolicy)
        Updater.set_impl(impl, visibilityLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), visibilityKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(visibilityKeyHash, impl, visibilityKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, visibilityMaterialized, setModifier)
        val lastSeenTitle = ResultKt.stringResource(R.string.privacy_last_seen_online, impl)
        val lastSeenDesc = ResultKt.stringResource(R.string.privacy_last_seen_online_desc, impl)
        // The last-seen row takes its selected index from onlineStatusVisibility.intValue. Reading
        // it here makes this content recompose when that state changes. The handler gets the same
        // state holder, privacyScope and variant 0.
        ResultKt.`_access$PrivacyDropdownRow`(
            lastSeenTitle, lastSeenDesc, visibilityOptions, onlineStatusVisibility.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(onlineStatusVisibility, privacyScope, 0), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val photoTitle = ResultKt.stringResource(R.string.privacy_profile_photo, impl)
        val photoDesc = ResultKt.stringResource(R.string.privacy_profile_photo_desc, impl)
        // Rows built with this handler class each get their own variant number, 0 to 5 in screen
        // order. The status row is skipped in that numbering.
        ResultKt.`_access$PrivacyDropdownRow`(
            photoTitle, photoDesc, visibilityOptions, profilePhotoVisibility.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(profilePhotoVisibility, privacyScope, 1), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val bioTitle = ResultKt.stringResource(R.string.privacy_bio, impl)
        val bioDesc = ResultKt.stringResource(R.string.privacy_bio_desc, impl)
        ResultKt.`_access$PrivacyDropdownRow`(
            bioTitle, bioDesc, visibilityOptions, bioVisibility.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(bioVisibility, privacyScope, 2), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val statusTitle = ResultKt.stringResource(R.string.privacy_status_updates, impl)
        val statusDesc = ResultKt.stringResource(R.string.privacy_status_updates_desc, impl)
        // Unlike its neighbours, the status row's handler is built from prefs and onSettingChanged
        // together with statusVisibility, not from privacyScope.
        ResultKt.`_access$PrivacyDropdownRow`(
            statusTitle, statusDesc, visibilityOptions, statusVisibility.intValue,
            `ChatScreenKt$ChatScreen$45$2$3$4$1`(prefs, onSettingChanged, statusVisibility, 14), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val receiptsTitle = ResultKt.stringResource(R.string.privacy_read_receipts, impl)
        val receiptsDesc = ResultKt.stringResource(R.string.privacy_read_receipts_desc, impl)
        // Read receipts is a toggle, not a dropdown. Its checked value comes through an accessor
        // on readReceipts, and its handler is built from prefs, onReadReceiptsChanged,
        // readReceipts and privacyScope.
        ResultKt.`_access$PrivacyToggleRow`(
            receiptsTitle, receiptsDesc, ResultKt.`_access$PrivacySettingsScreen$lambda$24`(readReceipts),
            `NavController$navigate$5`(prefs, onReadReceiptsChanged, readReceipts, privacyScope, 17), impl, 0, 0,
        )
        // Closes the visibility card's node, so the next label is emitted into the screen column
        // rather than into the card.
        impl.end(true)

        // Who can contact me
        val dp24 = 24f
        ResultKt.`_access$PrivacySectionLabel`(
            0, impl,
            `ImageLoaders$$ExternalSyntheticOutline0`.m(companion, dp24, impl, R.string.privacy_who_can, impl),
        )
        // The contact card repeats the visibility card's shape and colour; only its rows differ.
        val contactCard = ImageKt.background_bw27NRU(
            BlurKt.clip(
                `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
            ),
            CardDefaults.getColorScheme(impl).secondaryContainer,
            rectangle,
        )
        val contactPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val contactKeyHash = impl.compoundKeyHash
        val contactLocals = impl.currentCompositionLocalScope()
        val contactMaterialized = TuplesKt.materializeModifier(impl, contactCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, contactPolicy, setMeasurePolicy)
        Updater.set_impl(impl, contactLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), contactKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(contactKeyHash, impl, contactKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, contactMaterialized, setModifier)
        val messageTitle = ResultKt.stringResource(R.string.privacy_message_me, impl)
        val messageDesc = ResultKt.stringResource(R.string.privacy_message_me_desc, impl)
        // Messaging offers contactsOptions, while adding to groups and calling offer fullOptions.
        // The two lists can therefore hold different choices, and each row's selected index refers
        // to its own list.
        ResultKt.`_access$PrivacyDropdownRow`(
            messageTitle, messageDesc, contactsOptions, messageMe.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(messageMe, privacyScope, 3), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val groupsTitle = ResultKt.stringResource(R.string.privacy_add_to_groups, impl)
        val groupsDesc = ResultKt.stringResource(R.string.privacy_add_to_groups_desc, impl)
        ResultKt.`_access$PrivacyDropdownRow`(
            groupsTitle, groupsDesc, fullOptions, addToGroups.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(addToGroups, privacyScope, 4), impl, 0, 0,
        )
        ResultKt.`_access$PrivacyDivider`(impl, 0)
        val callTitle = ResultKt.stringResource(R.string.privacy_call_me, impl)
        val callDesc = ResultKt.stringResource(R.string.privacy_call_me_desc, impl)
        // The call row stores its choice in callMe through handler variant 5, the last of the
        // numbered variants.
        ResultKt.`_access$PrivacyDropdownRow`(
            callTitle, callDesc, fullOptions, callMe.intValue,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$1$1`(callMe, privacyScope, 5), impl, 0, 0,
        )
        `_Sizes$$ExternalSyntheticOutline0`.m(impl, true, companion, dp24, impl)

        // Calls
        ResultKt.`_access$PrivacySectionLabel`(0, impl, ResultKt.stringResource(R.string.privacy_calls_section, impl))
        val callsCard = ImageKt.background_bw27NRU(
            BlurKt.clip(
                `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
            ),
            CardDefaults.getColorScheme(impl).secondaryContainer,
            rectangle,
        )
        val callsPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val callsKeyHash = impl.compoundKeyHash
        val callsLocals = impl.currentCompositionLocalScope()
        val callsMaterialized = TuplesKt.materializeModifier(impl, callsCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, callsPolicy, setMeasurePolicy)
        Updater.set_impl(impl, callsLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), callsKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(callsKeyHash, impl, callsKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, callsMaterialized, setModifier)
        val relayTitle = ResultKt.stringResource(R.string.call_relay_mode, impl)
        val relayDesc = ResultKt.stringResource(R.string.call_relay_mode_desc, impl)
        // The relay toggle and the screen-protection toggle share one handler class, told apart by
        // variants 4 and 5. Each is built from prefs and its own state holder.
        ResultKt.`_access$PrivacyToggleRow`(
            relayTitle, relayDesc, ResultKt.`_access$PrivacySettingsScreen$lambda$1`(alwaysRelayCalls),
            `MainActivity$onCreate$6$10$1$1$5`(prefs, alwaysRelayCalls, 4), impl, 0, 0,
        )
        `_Sizes$$ExternalSyntheticOutline0`.m(impl, true, companion, dp24, impl)

        // Screen protection
        ResultKt.`_access$PrivacySectionLabel`(0, impl, ResultKt.stringResource(R.string.section_screen_protection, impl))
        val protectionCard = ImageKt.background_bw27NRU(
            BlurKt.clip(
                `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
            ),
            CardDefaults.getColorScheme(impl).secondaryContainer,
            rectangle,
        )
        val protectionPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val protectionKeyHash = impl.compoundKeyHash
        val protectionLocals = impl.currentCompositionLocalScope()
        val protectionMaterialized = TuplesKt.materializeModifier(impl, protectionCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, protectionPolicy, setMeasurePolicy)
        Updater.set_impl(impl, protectionLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), protectionKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(protectionKeyHash, impl, protectionKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, protectionMaterialized, setModifier)
        val protectionTitle = ResultKt.stringResource(R.string.screen_protection_title, impl)
        val protectionDesc = ResultKt.stringResource(R.string.screen_protection_desc, impl)
        // The checked value is read through an accessor on screenProtection, in the same way as
        // the relay and read-receipt toggles.
        ResultKt.`_access$PrivacyToggleRow`(
            protectionTitle, protectionDesc, ResultKt.`_access$PrivacySettingsScreen$lambda$3`(screenProtection),
            `MainActivity$onCreate$6$10$1$1$5`(prefs, screenProtection, 5), impl, 0, 0,
        )
        `_Sizes$$ExternalSyntheticOutline0`.m(impl, true, companion, dp24, impl)

        // App lock
        ResultKt.`_access$PrivacySectionLabel`(0, impl, ResultKt.stringResource(R.string.section_app_lock, impl))
        val lockCard = ImageKt.background_bw27NRU(
            BlurKt.clip(
                `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
            ),
            CardDefaults.getColorScheme(impl).secondaryContainer,
            rectangle,
        )
        val lockPolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val lockKeyHash = impl.compoundKeyHash
        val lockLocals = impl.currentCompositionLocalScope()
        val lockMaterialized = TuplesKt.materializeModifier(impl, lockCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, lockPolicy, setMeasurePolicy)
        Updater.set_impl(impl, lockLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), lockKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(lockKeyHash, impl, lockKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, lockMaterialized, setModifier)
        val lockTitle = ResultKt.stringResource(R.string.app_lock_title, impl)
        val lockDesc = ResultKt.stringResource(R.string.app_lock_desc, impl)
        // Unlike the other toggles, app lock reads appLockEnabled.value directly. Its handler also
        // gets securePrefs besides prefs, plus pinSetupRequiresCurrent and showPinSetup, with
        // variant 1.
        ResultKt.`_access$PrivacyToggleRow`(
            lockTitle, lockDesc, appLockEnabled.value,
            `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$6`(
                securePrefs, prefs, appLockEnabled, pinSetupRequiresCurrent, showPinSetup, 1,
            ),
            impl, 0, 0,
        )
        // The timeout and change-PIN rows sit in their own replaceable group, closed by the
        // end(false) after the if block. Showing or hiding them therefore changes only this
        // group's content.
        impl.startReplaceableGroup(1578983920)
        // Read once here, so the if below and the rows it shows follow the same value within this
        // pass.
        val lockEnabled = appLockEnabled.value
        val center = `Alignment$Companion`.Center
        val rowScope = RowScopeInstance.INSTANCE
        val centerVertically = `Alignment$Companion`.CenterVertically
        // Empty is the value rememberedValue returns when nothing has been stored yet. The
        // remember blocks below compare against it by identity.
        val empty = ScopeInvalidated.Empty
        if (lockEnabled) {
            ResultKt.`_access$PrivacyDivider`(impl, 0)
            // The labels must stay in the same order and count as timeoutSeconds, because an index
            // into one list is used as an index into the other.
            val timeoutLabels = listOf(
                ResultKt.stringResource(R.string.lock_timeout_immediately, impl),
                ResultKt.stringResource(R.string.lock_timeout_30sec, impl),
                ResultKt.stringResource(R.string.lock_timeout_1min, impl),
                ResultKt.stringResource(R.string.lock_timeout_5min, impl),
                ResultKt.stringResource(R.string.lock_timeout_30min, impl),
            )
            // Timeout values in seconds, matching the labels above
            val timeoutSeconds = listOf(0, 30, 60, 300, 1800)
            // Maps the stored timeout back to a list position. For example, 60 seconds gives index
            // 2, shown as the one-minute label. A value that is not in the list, such as 45, gives
            // -1.
            val timeoutIndex = timeoutSeconds.indexOf(appLockTimeout.intValue)
            // A negative index falls back to 0, so an unknown stored timeout is shown as the first
            // label.
            val selectedTimeout = if (timeoutIndex < 0) 0 else timeoutIndex
            ResultKt.`_access$PrivacyDropdownRow`(
                ResultKt.stringResource(R.string.lock_timeout_title, impl),
                ResultKt.stringResource(R.string.lock_timeout_desc, impl),
                timeoutLabels,
                selectedTimeout,
                `ChatScreenKt$ChatScreen$45$2$3$4$1`(timeoutSeconds, prefs, appLockTimeout, 15),
                impl,
                0,
                0,
            )
            ResultKt.`_access$PrivacyDivider`(impl, 0)
            val changePinWidth = SizeKt.fillMaxWidth(companion, 1.0f)
            impl.startReplaceableGroup(-12058326)
            // The change-PIN click handler is reused from the slot table unless either dialog
            // state holder changed or nothing is stored yet.
            val invalid = impl.changed(pinSetupRequiresCurrent) or impl.changed(showPinSetup)
            val remembered = impl.rememberedValue()
            val onChangePin = (
                if (invalid || remembered === empty) {
                    `_Sizes$$ExternalSyntheticOutline0`.m(pinSetupRequiresCurrent, showPinSetup, 26, impl)
                } else {
                    remembered
                }
                ) as Function0<*>
            impl.end(false)
            // The whole row width is clickable, not just the text, and a click runs the remembered
            // handler.
            val changePinClickable = ImageKt.`clickable_XHw0xAI$default`(changePinWidth, false, null, null, onChangePin, 7)
            val dp14 = 14f
            // 16 dp horizontal and 14 dp vertical padding inside the clickable area, so the touch
            // target includes the padding.
            val changePinModifier = OffsetKt.padding_VpY3zN4(changePinClickable, dp16, dp14)
            // Children are laid out from the start and centred vertically, so the icon tile, text
            // and chevron line up on one axis.
            val changePinPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl, 48)
            val changePinKeyHash = impl.compoundKeyHash
            val changePinLocals = impl.currentCompositionLocalScope()
            val changePinMaterialized = TuplesKt.materializeModifier(impl, changePinModifier)
            if (applier !is Applier<*>) {
                Dimension.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            Updater.set_impl(impl, changePinPolicy, setMeasurePolicy)
            Updater.set_impl(impl, changePinLocals, setLocals)
            if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), changePinKeyHash)) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(changePinKeyHash, impl, changePinKeyHash, setKeyHash)
            }
            Updater.set_impl(impl, changePinMaterialized, setModifier)
            // A 36 dp square tile with 8 dp corners, filled with primary at 10% alpha. The lock
            // icon below is drawn in full primary at 20 dp, so the tile shows as a faint halo
            // around it.
            val lockIconBackground = ImageKt.background_bw27NRU(
                BlurKt.clip(SizeKt.size_3ABfNKs(companion, 36f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp8)),
                Color.`copy_wmQWz5c$default`(CardDefaults.getColorScheme(impl).primary, 0.1f),
                rectangle,
            )
            // The box centres its single child, the lock icon, inside the tile.
            val lockIconPolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
            val lockIconKeyHash = impl.compoundKeyHash
            val lockIconLocals = impl.currentCompositionLocalScope()
            val lockIconMaterialized = TuplesKt.materializeModifier(impl, lockIconBackground)
            if (applier !is Applier<*>) {
                Dimension.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            Updater.set_impl(impl, lockIconPolicy, setMeasurePolicy)
            Updater.set_impl(impl, lockIconLocals, setLocals)
            if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), lockIconKeyHash)) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(lockIconKeyHash, impl, lockIconKeyHash, setKeyHash)
            }
            Updater.set_impl(impl, lockIconMaterialized, setModifier)
            val lock = DurationKt.getLock()
            val lockedDesc = ResultKt.stringResource(R.string.content_desc_locked, impl)
            val primary = CardDefaults.getColorScheme(impl).primary
            IconKt.Icon_ww6aTOc(lock, lockedDesc, SizeKt.size_3ABfNKs(companion, 20f), primary, impl, 384, 0)
            // Closes the icon tile's node, so the spacer and text that follow become siblings of
            // the tile within the row.
            impl.end(true)
            // 14 dp gap between the icon tile and the label.
            OffsetKt.Spacer(SizeKt.width_3ABfNKs(companion, dp14), impl)
            val changePinText = ResultKt.stringResource(R.string.lock_change_pin, impl)
            val onBackground = CardDefaults.getColorScheme(impl).onBackground
            val textSize = _Lifecycles.getSp(16)
            // The label takes weight 1 with fill, so it absorbs the free width and pushes the
            // chevron to the row's end edge.
            TextKt.Text__4IGK_g(
                changePinText, rowScope.weight(companion, 1.0f, true), onBackground, textSize, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, impl, 3072, 0, 131056,
            )
            val chevronRight = ImageLoaders.getChevronRight()
            val navigateDesc = ResultKt.stringResource(R.string.navigate, impl)
            val outlineVariant = CardDefaults.getColorScheme(impl).outlineVariant
            // 16 dp chevron in outlineVariant, matching the chevron of the blocked-users row.
            IconKt.Icon_ww6aTOc(chevronRight, navigateDesc, SizeKt.size_3ABfNKs(companion, dp16), outlineVariant, impl, 384, 0)
            // Closes the change-PIN row node.
            impl.end(true)
        }
        impl.end(false)
        // Closes the app lock card node after the conditional group has ended, keeping the node
        // and group nesting in order.
        impl.end(true)

        // The PIN setup screen is composed in its own replaceable group, so it can appear and
        // disappear without shifting the slots of the content after it.
        impl.startReplaceableGroup(1578987407)
        // PinSetupScreen is composed only when the accessor applied to showPinSetup returns true.
        if (ResultKt.`_access$PrivacySettingsScreen$lambda$11`(showPinSetup)) {
            val requiresCurrent = ResultKt.`_access$PrivacySettingsScreen$lambda$14`(pinSetupRequiresCurrent)
            // Uses the same handler class as the app lock toggle, but as variant 0, and it passes
            // showPinSetup and pinSetupRequiresCurrent in the opposite order from variant 1.
            val onPinSet = `PrivacySettingsScreenKt$PrivacySettingsScreen$5$1$6`(
                securePrefs, prefs, appLockEnabled, showPinSetup, pinSetupRequiresCurrent, 0,
            )
            impl.startReplaceableGroup(-12054947)
            // The dismiss handler is reused unless either dialog state holder changed or nothing
            // is stored yet.
            val invalid = impl.changed(showPinSetup) or impl.changed(pinSetupRequiresCurrent)
            var onDismiss = impl.rememberedValue()
            if (invalid || onDismiss === empty) {
                onDismiss = `_Sizes$$ExternalSyntheticOutline0`.m(showPinSetup, pinSetupRequiresCurrent, 27, impl)
            }
            impl.end(false)
            // requiresCurrent is read before the screen is composed and passed in as a plain value
            // together with both handlers.
            ResultKt.PinSetupScreen(0, 0, impl, onDismiss as Function0<*>, onPinSet, requiresCurrent)
        }
        `_Sizes$$ExternalSyntheticOutline0`.m(impl, false, companion, dp24, impl)

        // Auto-delete
        ResultKt.`_access$PrivacySectionLabel`(0, impl, ResultKt.stringResource(R.string.privacy_auto_delete, impl))
        val autoDeleteCard = ImageKt.background_bw27NRU(
            BlurKt.clip(
                `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
            ),
            CardDefaults.getColorScheme(impl).secondaryContainer,
            rectangle,
        )
        val autoDeletePolicy = ColumnKt.columnMeasurePolicy(top, start, impl, 0)
        val autoDeleteKeyHash = impl.compoundKeyHash
        val autoDeleteLocals = impl.currentCompositionLocalScope()
        val autoDeleteMaterialized = TuplesKt.materializeModifier(impl, autoDeleteCard)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, autoDeletePolicy, setMeasurePolicy)
        Updater.set_impl(impl, autoDeleteLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), autoDeleteKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(autoDeleteKeyHash, impl, autoDeleteKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, autoDeleteMaterialized, setModifier)
        val autoDeleteTitle = ResultKt.stringResource(R.string.privacy_auto_delete_title, impl)
        // The current auto-delete index is read before the remember block, so a change to it
        // recomposes this row.
        val autoDeleteValue = autoDelete.intValue
        impl.startReplaceableGroup(-12054045)
        // The selection handler depends only on the autoDelete holder. It is rebuilt when that
        // holder instance changes or nothing is stored yet, and then stored with
        // updateRememberedValue.
        val autoDeleteChanged = impl.changed(autoDelete)
        var onAutoDeleteSelected = impl.rememberedValue()
        if (autoDeleteChanged || onAutoDeleteSelected === empty) {
            onAutoDeleteSelected = `StatusScreenKt$StatusComposer$1$1$4$1`(autoDelete, 2)
            impl.updateRememberedValue(onAutoDeleteSelected)
        }
        impl.end(false)
        // No description is passed to this row. The explanation is drawn as a separate smaller
        // text after the dropdown instead.
        ResultKt.`_access$PrivacyDropdownRow`(
            autoDeleteTitle, null, autoDeleteOptions, autoDeleteValue, onAutoDeleteSelected as Function1<*, *>, impl, 0, 2,
        )
        `_Sizes$$ExternalSyntheticOutline0`.m(impl, true, companion, dp8, impl)
        // The description is drawn at 13 sp in outlineVariant with 4 dp horizontal padding, so it
        // reads as secondary text.
        val autoDeleteDesc = ResultKt.stringResource(R.string.desc_auto_delete, impl)
        val descColor = CardDefaults.getColorScheme(impl).outlineVariant
        val descSize = _Lifecycles.getSp(13)
        val dp4 = 4f
        TextKt.Text__4IGK_g(
            autoDeleteDesc, OffsetKt.`padding_VpY3zN4$default`(companion, dp4, 0.0f, 2), descColor, descSize, null,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, impl, 3120, 0, 131056,
        )

        // Blocked users
        ResultKt.`_access$PrivacySectionLabel`(
            0, impl,
            `ImageLoaders$$ExternalSyntheticOutline0`.m(companion, dp24, impl, R.string.privacy_blocked_users, impl),
        )
        // The whole blocked-users card is clickable and calls onBlockedUsersClick. The
        // blocked-users string serves as the click label.
        val blockedClickable = ImageKt.`clickable_XHw0xAI$default`(
            ImageKt.background_bw27NRU(
                BlurKt.clip(
                    `_Sizes$$ExternalSyntheticOutline0`.m(companion, dp8, impl, companion, 1.0f),
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp16),
                ),
                CardDefaults.getColorScheme(impl).secondaryContainer,
                rectangle,
            ),
            false,
            ResultKt.stringResource(R.string.label_blocked_users, impl),
            null,
            onBlockedUsersClick,
            5,
        )
        val dp14 = 14f
        // Same 16 dp by 14 dp inner padding as the change-PIN row, so the two navigation rows have
        // the same height.
        val blockedModifier = OffsetKt.padding_VpY3zN4(blockedClickable, dp16, dp14)
        val blockedPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl, 48)
        val blockedKeyHash = impl.compoundKeyHash
        val blockedLocals = impl.currentCompositionLocalScope()
        val blockedMaterialized = TuplesKt.materializeModifier(impl, blockedModifier)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, blockedPolicy, setMeasurePolicy)
        Updater.set_impl(impl, blockedLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), blockedKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(blockedKeyHash, impl, blockedKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, blockedMaterialized, setModifier)
        // This tile has the same 36 dp size and 8 dp corners as the lock tile, but uses ErrorRed
        // at 10% alpha, and the block icon is drawn in full ErrorRed.
        val blockedIconClip = BlurKt.clip(SizeKt.size_3ABfNKs(companion, 36f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(dp8))
        val errorRed = ColorKt.ErrorRed
        val blockedIconBackground = ImageKt.background_bw27NRU(blockedIconClip, Color.`copy_wmQWz5c$default`(errorRed, 0.1f), rectangle)
        val blockedIconPolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false)
        val blockedIconKeyHash = impl.compoundKeyHash
        val blockedIconLocals = impl.currentCompositionLocalScope()
        val blockedIconMaterialized = TuplesKt.materializeModifier(impl, blockedIconBackground)
        if (applier !is Applier<*>) {
            Dimension.invalidApplier()
            throw NullPointerException()
        }
        impl.startReusableNode()
        if (impl.inserting) {
            impl.createNode(constructor)
        } else {
            impl.useNode()
        }
        Updater.set_impl(impl, blockedIconPolicy, setMeasurePolicy)
        Updater.set_impl(impl, blockedIconLocals, setLocals)
        if (impl.inserting || !_Lifecycles.areEqual(impl.rememberedValue(), blockedIconKeyHash)) {
            `_BOUNDARY$$ExternalSyntheticOutline0`.m(blockedIconKeyHash, impl, blockedIconKeyHash, setKeyHash)
        }
        Updater.set_impl(impl, blockedIconMaterialized, setModifier)
        IconKt.Icon_ww6aTOc(
            _Lifecycles.getBlock(), ResultKt.stringResource(R.string.label_blocked_users, impl),
            SizeKt.size_3ABfNKs(companion, 20f), errorRed, impl, 384, 0,
        )
        // Closes the icon tile's node before the spacer and texts are added to the row.
        impl.end(true)
        OffsetKt.Spacer(SizeKt.width_3ABfNKs(companion, dp14), impl)
        val blockedLabel = ResultKt.stringResource(R.string.label_blocked_users, impl)
        val onBackground = CardDefaults.getColorScheme(impl).onBackground
        val labelSize = _Lifecycles.getSp(16)
        // The label takes weight 1, so the count and chevron sit at the row's end edge.
        TextKt.Text__4IGK_g(
            blockedLabel, rowScope.weight(companion, 1.0f, true), onBackground, labelSize, null, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, null, impl, 3072, 0, 131056,
        )
        // The count is shown as a plain number: 3 shows "3", and 0 is still shown as "0".
        TextKt.Text__4IGK_g(
            blockedUserCount.toString(), null, CardDefaults.getColorScheme(impl).onSurfaceVariant,
            _Lifecycles.getSp(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, impl,
            3072, 0, 131058,
        )
        // 4 dp gap between the count and the chevron.
        OffsetKt.Spacer(SizeKt.width_3ABfNKs(companion, dp4), impl)
        val chevronRight = ImageLoaders.getChevronRight()
        val navigateDesc = ResultKt.stringResource(R.string.navigate, impl)
        val chevronColor = CardDefaults.getColorScheme(impl).outlineVariant
        IconKt.Icon_ww6aTOc(chevronRight, navigateDesc, SizeKt.size_3ABfNKs(companion, dp16), chevronColor, impl, 384, 0)
        // Closes the blocked-users row node.
        impl.end(true)
        // 32 dp of empty space after the last card, so the end of the scrolled content does not
        // end flush against the padded edge.
        OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 32f), impl)
        // Closes the screen column node opened at the start of invoke.
        impl.end(true)
    }
}
