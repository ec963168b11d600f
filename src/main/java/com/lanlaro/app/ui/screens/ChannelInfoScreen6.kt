package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import android.content.Context
import androidx.collection.ArraySetKt
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ClipboardManager
import coil.size.Dimension
import coil.util._Lifecycles
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

/**
 * Scaffold content of the channel info screen: a spinner while loading,
 * the details list once loaded, otherwise an error with an optional retry.
 */
class `ChannelInfoScreenKt$ChannelInfoScreen$6`(
    val isLoading: Boolean,
    val channelDetails: ChannelDetails?,
    val subscribers: List<ChannelSubscriber>,
    val subscriberSearchQuery: MutableState<String>,
    val canManage: Boolean,
    val onGenerateInviteLink: () -> Unit,
    val media: List<*>,
    val mediaTotal: Int,
    val onAutoDeleteChange: (Int) -> Unit,
    val onClearHistory: () -> Unit,
    val onDeleteChannel: () -> Unit,
    val onAddSubscriber: Function1<*, *>,
    val clipboardManager: ClipboardManager,
    val channelInfoContext: Context,
    val inviteLink: String?,
    val inviteLinkLoading: Boolean,
    val linkCopied: MutableState<Boolean>,
    val showRevokeInviteLinkDialog: MutableState<Boolean>,
    val onShowAllMedia: () -> Unit,
    val isMuted: Boolean,
    val onMuteChange: (Boolean) -> Unit,
    val showAutoDeleteMenu: MutableState<Boolean>,
    val autoDeleteSeconds: Int,
    val showClearHistoryDialog: MutableState<Boolean>,
    val showLeaveDialog: MutableState<Boolean>,
    val showDeleteChannelDialog: MutableState<Boolean>,
    val showAddSubscriberDialog: MutableState<Boolean>,
    val onRemoveSubscriber: ((ChannelSubscriber) -> Unit)?,
    val onSubscriberClick: (ChannelSubscriber) -> Unit,
    val removeSubscriberTarget: MutableState<ChannelSubscriber?>,
    val onPromoteSubscriber: (ChannelSubscriber) -> Unit,
    val onDemoteSubscriber: (ChannelSubscriber) -> Unit,
    val onRetry: (() -> Unit)?
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    // Generic entry point: the first argument must be PaddingValues and the flags a Number.
    override fun invoke(padding: Any?, composer: Any?, changed: Any?): Any? {
        val paddingValues = padding as PaddingValues
        val impl = composer as ComposerImpl
        val changedFlags = (changed as Number).toInt()
        // If the caller left the padding's change bits at 0, compare the padding here: 4 means
        // changed, 2 means the same.
        val dirty = if ((changedFlags and 0xe) == 0) {
            changedFlags or (if (impl.changed(paddingValues)) 4 else 2)
        } else {
            changedFlags
        }
        // Skipped only when the padding is unchanged and the composer allows skipping.
        if ((dirty and 0x5b) == 18 && impl.skipping) {
            impl.skipToGroupEnd()
            return Unit
        }
        val companion = Modifier.Companion
        val details = channelDetails
        // The spinner shows only while loading with nothing to show yet. Once details exist, a
        // reload keeps the list visible instead of blanking it.
        if (isLoading && details == null) {
            // Each of the three states has its own group key. Switching state therefore discards
            // the remembered values of the other state instead of reusing them.
            impl.startReplaceableGroup(41779172)
            val modifier = OffsetKt.padding(SizeKt.FillWholeMaxSize, paddingValues)
            val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.Center, false)
            val compoundKeyHash = impl.compoundKeyHash
            val localMap = impl.currentCompositionLocalScope()
            val materialized = TuplesKt.materializeModifier(impl, modifier)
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
            Updater.set_impl(impl, policy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(impl, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(impl, materialized, ComposeUiNode.Companion.SetModifier)
            val primary = (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
            ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                SizeKt.size_3ABfNKs(companion, 48f), primary, 0f, 0L, 0, impl, 6, 28
            )
            // The groups close in reverse order of opening: end(true) closes the Box node, then
            // end(false) closes the loading group.
            impl.end(true)
            impl.end(false)
        } else if (details != null) {
            impl.startReplaceableGroup(41779656)
            // Reading the query subscribes this content to it. The filtered list is cached and
            // recomputed only when the query text or the subscribers list changes.
            val query = subscriberSearchQuery.value
            val subscribersChanged = impl.changed(subscribers)
            val invalid = impl.changed(query) or subscribersChanged
            var filtered = impl.rememberedValue()
            if (invalid || filtered === ScopeInvalidated.Empty) {
                // Match the search query against display name or username, ignoring case
                val visible: List<ChannelSubscriber> = if (!subscriberSearchQuery.value.isBlank()) {
                    subscribers.filter {
                        it.displayName.contains(subscriberSearchQuery.value, true) ||
                            it.username.contains(subscriberSearchQuery.value, true)
                    }
                } else {
                    // With no query the original list instance is passed on, not a copy.
                    subscribers
                }
                impl.updateRememberedValue(visible)
                filtered = visible
            }
            val visibleSubscribers = filtered as List<*>
            // The list content receives both the full subscribers list and the filtered one.
            TuplesKt.LazyColumn(
                OffsetKt.padding(SizeKt.FillWholeMaxSize, paddingValues), null, null, false, null, null, null, false,
                `ChannelInfoScreenKt$ChannelInfoScreen$6$2`(
                    details, canManage, onGenerateInviteLink, media, mediaTotal, onAutoDeleteChange,
                    onClearHistory, onDeleteChannel, onAddSubscriber, subscribers, isLoading, visibleSubscribers,
                    clipboardManager, channelInfoContext, inviteLink, inviteLinkLoading, linkCopied,
                    showRevokeInviteLinkDialog, onShowAllMedia, isMuted, onMuteChange, showAutoDeleteMenu,
                    autoDeleteSeconds, showClearHistoryDialog, showLeaveDialog, showDeleteChannelDialog,
                    showAddSubscriberDialog, subscriberSearchQuery, onRemoveSubscriber, onSubscriberClick,
                    removeSubscriberTarget, onPromoteSubscriber, onDemoteSubscriber
                ),
                impl, 0, 254
            )
            impl.end(false)
        } else {
            // Reached when details are null and loading has finished.
            impl.startReplaceableGroup(41817083)
            // The padding is applied in order: first the scaffold padding, then 24 dp more on
            // every side.
            val modifier = OffsetKt.padding_3ABfNKs(OffsetKt.padding(SizeKt.FillWholeMaxSize, paddingValues), 24f)
            val policy = ColumnKt.columnMeasurePolicy(
                Arrangement.Center, Alignment.Companion.CenterHorizontally, impl, 54
            )
            val compoundKeyHash = impl.compoundKeyHash
            val localMap = impl.currentCompositionLocalScope()
            val materialized = TuplesKt.materializeModifier(impl, modifier)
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
            Updater.set_impl(impl, policy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(impl, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(impl, materialized, ComposeUiNode.Companion.SetModifier)
            TextKt.Text__4IGK_g(
                ResultKt.stringResource(R.string.error_loading, impl), null,
                (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onBackground,
                _Lifecycles.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, impl,
                3072, 0, 131058
            )
            // The retry button and its spacer appear only when onRetry is given. The group keeps
            // the slot layout the same either way.
            impl.startReplaceableGroup(41817676)
            val retry = onRetry
            if (retry != null) {
                OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 12f), impl)
                ArraySetKt.TextButton(
                    retry, null, false, null, null, null, null, null, null,
                    `ComposableSingletons$ChannelInfoScreenKt`.lambda_12, impl, 805306368, 510
                )
            }
            `Scale$$ExternalSyntheticOutline0`.m(impl, false, true, false)
        }
        return Unit
    }
}
