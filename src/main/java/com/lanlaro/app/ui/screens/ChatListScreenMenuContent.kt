package com.lanlaro.app.ui.screens

import _COROUTINE.BoundaryHelper

import androidx.compose.animation.ScaleHelper
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode

import coil.request.Gifs
import coil.size.Dimension
import coil.size.SizesHelper

import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

// classId 0 renders the top bar actions (overflow button and menu), any other value renders the menu entries.
class ChatListScreenMenuContent(val showOverflowMenu: MutableState<Boolean>, val onNewMessage: () -> Unit, val onGlobalSearch: (String) -> Unit, val onNewGroup: () -> Unit, val onNewChannel: () -> Unit, val onSavedMessages: () -> Unit, val onScheduledMessages: () -> Unit, val classId: Int) : Lambda<Unit>(3), Function3<Any?, Any?, Any?, Unit> {

    /**
     * Arguments arrive untyped. composerArg must be a Composer and changedArg a Number, or the
     * casts throw.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?) {
        val empty = ScopeInvalidated.Empty
        val state = this.showOverflowMenu
        when (this.classId) {
            0 -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                val impl = composer as ComposerImpl
                // Skipped only when the flags masked by 0x51 equal 16, which means bit 0 (forced
                // recomposition) is clear, and the composer is skipping.
                if ((changed and 0x51) == 16) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                val onNewMessage = this.onNewMessage
                val onGlobalSearch = this.onGlobalSearch
                val onNewGroup = this.onNewGroup
                val onNewChannel = this.onNewChannel
                val onSavedMessages = this.onSavedMessages
                val onScheduledMessages = this.onScheduledMessages
                // A TopStart box holds the icon button and the dropdown together, so the menu is
                // placed relative to this box.
                val policy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val compoundKeyHash = impl.compoundKeyHash
                val localMap: PersistentCompositionLocalMap = impl.currentCompositionLocalScope()
                val modifier: Modifier = TuplesKt.materializeModifier(composer, Modifier.Companion)
                val constructor = ComposeUiNode.Constructor
                // A node can only be emitted through an Applier. Otherwise
                // Dimension.invalidApplier runs and the NullPointerException ends the call.
                if (impl.applier !is Applier<*>) {
                    Dimension.invalidApplier()
                    throw NullPointerException()
                }
                // A node is created on first insertion and reused on recomposition. Measure
                // policy, locals, key hash and modifier are then written in that order, and
                // end(true) closes the node.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The composite key hash is written only on insertion or when the stored value
                // differs, so an unchanged hash costs no update.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    BoundaryHelper.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                impl.startReplaceableGroup(2006199204)
                // The toggle handler is remembered on state alone. It is kept across
                // recompositions until a different MutableState is passed.
                val toggleChanged = impl.changed(state)
                val rememberedToggle = impl.rememberedValue()
                val onToggle = (if (toggleChanged || rememberedToggle === empty) SizesHelper.m_2(state, 18, impl) else rememberedToggle) as Function0<Unit>
                impl.end(false)
                Gifs.IconButton(onToggle, null, false, null, null, `ComposableSingletons$ChatListScreenKt`.lambda_1, composer, 196608, 30)
                // Reading state.value here makes this scope recompose when the flag changes, which
                // opens or closes the menu.
                val expanded: Boolean = state.value
                impl.startReplaceableGroup(2006199666)
                val dismissChanged = impl.changed(state)
                val rememberedDismiss = impl.rememberedValue()
                val onDismiss = (if (dismissChanged || rememberedDismiss === empty) SizesHelper.m_2(state, 19, impl) else rememberedDismiss) as Function0<Unit>
                impl.end(false)
                // The menu content is this class again with classId 1, holding the same state and
                // callbacks.
                AndroidMenu_androidKt.DropdownMenu_IlH_yew(expanded, onDismiss, null, 0L, null, null, null, 0L, 0.0f, 0.0f, null, ComposableLambdaKt.composableLambda(composer, 1518693464, ChatListScreenMenuContent(state, onNewMessage, onGlobalSearch, onNewGroup, onNewChannel, onSavedMessages, onScheduledMessages, 1)), composer, 0, 48, 2044)
                impl.end(true)
            }
            else -> {
                val composer = composerArg as Composer
                val changed = (changedArg as Number).toInt()
                val impl = composer as ComposerImpl
                if ((changed and 0x51) == 16) {
                    if (impl.skipping) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                // Each entry's click handler is remembered in its own group with a fixed key. It
                // is rebuilt when state or that entry's callback instance changes, so a caller
                // passing fresh lambdas on every recomposition rebuilds all six handlers each
                // time.
                val newMessageText = `ComposableSingletons$ChatListScreenKt`.lambda_2
                impl.startReplaceableGroup(2006200288)
                val newMessageChanged = impl.changed(state) or impl.changedInstance(onNewMessage)
                val rememberedNewMessage = impl.rememberedValue()
                val onNewMessageClick = (if (newMessageChanged || rememberedNewMessage === empty) ScaleHelper.m(onNewMessage, state, 8, impl) else rememberedNewMessage) as Function0<Unit>
                impl.end(false)
                // 3078 and 500 are the flag and default masks for DropdownMenuItem; the unset
                // optional arguments keep their defaults.
                AndroidMenu_androidKt.DropdownMenuItem(newMessageText, onNewMessageClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_3, null, false, null, null, null, impl, 3078, 500)
                val globalSearchText = `ComposableSingletons$ChatListScreenKt`.lambda_4
                impl.startReplaceableGroup(2006201002)
                val globalSearchChanged = impl.changed(state) or impl.changedInstance(onGlobalSearch)
                val rememberedGlobalSearch = impl.rememberedValue()
                val onGlobalSearchClick = (if (globalSearchChanged || rememberedGlobalSearch === empty) ScaleHelper.m(onGlobalSearch, state, 7, impl) else rememberedGlobalSearch) as Function0<Unit>
                impl.end(false)
                AndroidMenu_androidKt.DropdownMenuItem(globalSearchText, onGlobalSearchClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_5, null, false, null, null, null, impl, 3078, 500)
                val newGroupText = `ComposableSingletons$ChatListScreenKt`.lambda_6
                impl.startReplaceableGroup(2006201682)
                val newGroupChanged = impl.changed(state) or impl.changedInstance(onNewGroup)
                val rememberedNewGroup = impl.rememberedValue()
                val onNewGroupClick = (if (newGroupChanged || rememberedNewGroup === empty) ScaleHelper.m(onNewGroup, state, 9, impl) else rememberedNewGroup) as Function0<Unit>
                impl.end(false)
                AndroidMenu_androidKt.DropdownMenuItem(newGroupText, onNewGroupClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_7, null, false, null, null, null, impl, 3078, 500)
                val newChannelText = `ComposableSingletons$ChatListScreenKt`.lambda_8
                impl.startReplaceableGroup(2006202361)
                val newChannelChanged = impl.changed(state) or impl.changedInstance(onNewChannel)
                val rememberedNewChannel = impl.rememberedValue()
                val onNewChannelClick = (if (newChannelChanged || rememberedNewChannel === empty) ScaleHelper.m(onNewChannel, state, 10, impl) else rememberedNewChannel) as Function0<Unit>
                impl.end(false)
                AndroidMenu_androidKt.DropdownMenuItem(newChannelText, onNewChannelClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_9, null, false, null, null, null, impl, 3078, 500)
                val savedMessagesText = `ComposableSingletons$ChatListScreenKt`.lambda_10
                impl.startReplaceableGroup(2006203047)
                val savedMessagesChanged = impl.changed(state) or impl.changedInstance(onSavedMessages)
                val rememberedSavedMessages = impl.rememberedValue()
                val onSavedMessagesClick = (if (savedMessagesChanged || rememberedSavedMessages === empty) ScaleHelper.m(onSavedMessages, state, 11, impl) else rememberedSavedMessages) as Function0<Unit>
                impl.end(false)
                AndroidMenu_androidKt.DropdownMenuItem(savedMessagesText, onSavedMessagesClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_11, null, false, null, null, null, impl, 3078, 500)
                val scheduledMessagesText = `ComposableSingletons$ChatListScreenKt`.lambda_12
                impl.startReplaceableGroup(2006203740)
                val scheduledMessagesChanged = impl.changed(state) or impl.changedInstance(onScheduledMessages)
                val rememberedScheduledMessages = impl.rememberedValue()
                // The last entry follows the same rule, keyed on state and onScheduledMessages.
                val onScheduledMessagesClick = (if (scheduledMessagesChanged || rememberedScheduledMessages === empty) ScaleHelper.m(onScheduledMessages, state, 12, impl) else rememberedScheduledMessages) as Function0<Unit>
                impl.end(false)
                AndroidMenu_androidKt.DropdownMenuItem(scheduledMessagesText, onScheduledMessagesClick, null, `ComposableSingletons$ChatListScreenKt`.lambda_13, null, false, null, null, null, impl, 3078, 500)
            }
        }
    }
}
