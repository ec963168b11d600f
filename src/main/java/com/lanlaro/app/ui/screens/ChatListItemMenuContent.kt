package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.`TextFieldCursorKt$cursor$1`
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import coil.`ImageLoaders$$ExternalSyntheticOutline0`
import coil.size.Dimension
import coil.size.`_Sizes$$ExternalSyntheticOutline0`
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.ui.components.ChatListItemKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

/**
 * Content of a swipeable chat row: the chat item itself plus its context menu,
 * mute-duration menu and the delete / leave confirmation dialogs.
 */
class `ChatListScreenKt$ChatListItemWithMenu$10`(
    @JvmField val `$chat`: Chat,
    @JvmField val `$onClick`: (Chat) -> Unit,
    @JvmField val `$hasActiveStatus`: Boolean,
    @JvmField val `$onStatusRingClick`: (() -> Unit)?,
    @JvmField val `$showContextMenu$delegate`: MutableState<Boolean>,
    @JvmField val `$currentUserId`: String?,
    @JvmField val `$typingUserName`: String?,
    @JvmField val `$isVerified`: Boolean,
    @JvmField val `$showMuteDurations$delegate`: MutableState<Boolean>,
    @JvmField val `$showDeleteDialog$delegate`: MutableState<Boolean>,
    @JvmField val `$showLeaveDialog$delegate`: MutableState<Boolean>,
    @JvmField val `$onUnpinChat`: (Chat) -> Unit,
    @JvmField val `$onPinChat`: (Chat) -> Unit,
    @JvmField val `$onUnmuteChat`: (Chat) -> Unit,
    @JvmField val `$onUnarchiveChat`: (Chat) -> Unit,
    @JvmField val `$onArchiveChat`: (Chat) -> Unit,
    @JvmField val `$onMarkAsRead`: (Chat) -> Unit,
    @JvmField val `$onMuteChat`: (Chat, Int) -> Unit,
    @JvmField val `$onDeleteChat`: (Chat) -> Unit,
    @JvmField val `$onLeaveChat`: (Chat) -> Unit
) : Lambda<Unit>(3), Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        val composerImpl = composer as ComposerImpl
        // When the masked change bits equal 16 and the composer allows skipping, the whole body is
        // skipped and the row keeps its previous output.
        if ((changed and 81) == 16 && composerImpl.skipping) {
            composerImpl.skipToGroupEnd()
        } else {
            val chat = `$chat`
            // The click callback is rebuilt only when chat.id or onClick changes. A new Chat with
            // the same id keeps the callback that captured the earlier Chat instance.
            val clickChanged = composerImpl.changed(chat.id) or composerImpl.changed(`$onClick`)
            var rememberedClick = composerImpl.rememberedValue()
            val empty = ScopeInvalidated.Empty
            // ScopeInvalidated.Empty marks a slot that has never stored a value, so the first
            // composition always builds the callback.
            if (clickChanged || rememberedClick === empty) {
                rememberedClick = `SearchScreenKt$SearchScreen$7$8$3$1$1`(1, chat, `$onClick`)
                composerImpl.updateRememberedValue(rememberedClick)
            }
            val onItemClick = rememberedClick as Function0<*>
            val longPressChanged = composerImpl.changed(chat.id)
            val rememberedLongPress = composerImpl.rememberedValue()
            val showContextMenu = `$showContextMenu$delegate`
            val onItemLongPress = (if (longPressChanged || rememberedLongPress === empty)
                `_Sizes$$ExternalSyntheticOutline0`.m_2(showContextMenu, 16, composerImpl)
            else rememberedLongPress) as Function0<*>
            val hasActiveStatus = `$hasActiveStatus`
            // The status ring gets a click handler only while the chat has an active status.
            // Otherwise ChatListItem receives null.
            val onStatusClick = if (hasActiveStatus) `$onStatusRingClick` else null
            val showMuteDurations = `$showMuteDurations$delegate`
            val showDeleteDialog = `$showDeleteDialog$delegate`
            val showLeaveDialog = `$showLeaveDialog$delegate`

            // Box wrapping the item so the menus anchor to it
            val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
            val compoundKeyHash = composerImpl.compoundKeyHash
            val localMap = composerImpl.currentCompositionLocalScope()
            val modifier = TuplesKt.materializeModifier(composerImpl, `Modifier$Companion`.`$$INSTANCE`)
            val constructor = `ComposeUiNode$Companion`.Constructor
            // Node setup must run in this order: start the reusable node, create or reuse it, then
            // set the measure policy, locals, key hash and modifier.
            if (composerImpl.applier !is Applier<*>) {
                Dimension.invalidApplier()
            }
            composerImpl.startReusableNode()
            if (composerImpl.inserting) {
                composerImpl.createNode(constructor)
            } else {
                composerImpl.useNode()
            }
            Updater.set_impl(composerImpl, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
            Updater.set_impl(composerImpl, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
            val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
            // The key hash is written only on insertion or when the stored hash differs, which
            // avoids a redundant update on every recomposition.
            if (composerImpl.inserting || composerImpl.rememberedValue() != compoundKeyHash) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, composerImpl, compoundKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(composerImpl, modifier, `ComposeUiNode$Companion`.SetModifier)
            ChatListItemKt.ChatListItem(
                chat, onItemClick, onItemLongPress, `$currentUserId`, `$typingUserName`, `$isVerified`,
                hasActiveStatus, onStatusClick, null, composerImpl, 0, 256
            )

            // Context menu stays hidden while the mute-duration menu is open
            val showMenu = showContextMenu.value && !showMuteDurations.value
            // Each remember sits in its own replaceable group, closed by end(false), so that slot
            // positions stay stable between recompositions.
            composerImpl.startReplaceableGroup(2006272673)
            val menuChanged = composerImpl.changed(showContextMenu)
            var rememberedMenuDismiss = composerImpl.rememberedValue()
            if (menuChanged || rememberedMenuDismiss === empty) {
                rememberedMenuDismiss = `_Sizes$$ExternalSyntheticOutline0`.m_2(showContextMenu, 10, composerImpl)
            }
            val onMenuDismiss = rememberedMenuDismiss as Function0<*>
            composerImpl.end(false)
            AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                showMenu, onMenuDismiss, null, 0L, null, null, null, 0L, 0f, 0f, null,
                ComposableLambdaKt.composableLambda(
                    composerImpl, 1401932271,
                    `ChatListScreenKt$ChatListItemWithMenu$10$1$2`(
                        chat, showContextMenu, `$onUnpinChat`, `$onPinChat`, `$onUnmuteChat`,
                        showMuteDurations, `$onUnarchiveChat`, `$onArchiveChat`, `$onMarkAsRead`,
                        showLeaveDialog, showDeleteDialog
                    )
                ),
                composerImpl, 0, 48, 2044
            )

            val showDurations = showMuteDurations.value
            composerImpl.startReplaceableGroup(2006279656)
            // The dismiss callback captures both menu states, so a change to either one
            // invalidates it.
            val durationsChanged = composerImpl.changed(showMuteDurations) or composerImpl.changed(showContextMenu)
            val rememberedDurationsDismiss = composerImpl.rememberedValue()
            val onDurationsDismiss = (if (durationsChanged || rememberedDurationsDismiss === empty)
                `_Sizes$$ExternalSyntheticOutline0`.m(showMuteDurations, showContextMenu, 7, composerImpl)
            else rememberedDurationsDismiss) as Function0<*>
            composerImpl.end(false)
            AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                showDurations, onDurationsDismiss, null, 0L, null, null, null, 0L, 0f, 0f, null,
                ComposableLambdaKt.composableLambda(
                    composerImpl, -760816090,
                    `TextFieldCursorKt$cursor$1`(showMuteDurations, showContextMenu, `$onMuteChat`, chat, 10)
                ),
                composerImpl, 0, 48, 2044
            )

            // This outer group wraps both dialogs and is closed at the end by end(false). The
            // following end(true) closes the node started for the Box.
            composerImpl.startReplaceableGroup(1128913155)
            // The dialog and its remembered dismiss callback exist only while the flag is true.
            // Their group is opened inside the branch so that the branch can appear and disappear
            // without disturbing the other slots.
            if (showDeleteDialog.value) {
                composerImpl.startReplaceableGroup(2006281685)
                val deleteChanged = composerImpl.changed(showDeleteDialog)
                val rememberedDeleteDismiss = composerImpl.rememberedValue()
                val onDeleteDismiss = (if (deleteChanged || rememberedDeleteDismiss === empty)
                    `_Sizes$$ExternalSyntheticOutline0`.m_2(showDeleteDialog, 13, composerImpl)
                else rememberedDeleteDismiss) as Function0<*>
                composerImpl.end(false)
                TuplesKt.AlertDialog_Oix01E0(
                    onDeleteDismiss,
                    ComposableLambdaKt.composableLambda(
                        composerImpl, -561290787,
                        `ChatListScreenKt$ChatListItemWithMenu$10$1$6`(showDeleteDialog, `$onDeleteChat`, chat, 0)
                    ),
                    null,
                    `_Sizes$$ExternalSyntheticOutline0`.m(showDeleteDialog, 15, composerImpl, -1239710565),
                    null,
                    `ComposableSingletons$ChatListScreenKt`.lambda_63,
                    `ComposableSingletons$ChatListScreenKt`.lambda_64,
                    null, 0L, 0L, 0L, 0L, 0f, null, composerImpl,
                    1772592, 0, 16276
                )
            }
            // Closes the delete-dialog group and opens the leave-dialog group before reading the flag
            if (`ImageLoaders$$ExternalSyntheticOutline0`.m(composerImpl, false, -1928302185, showLeaveDialog) as Boolean) {
                composerImpl.startReplaceableGroup(2006282761)
                val leaveChanged = composerImpl.changed(showLeaveDialog)
                val rememberedLeaveDismiss = composerImpl.rememberedValue()
                val onLeaveDismiss = (if (leaveChanged || rememberedLeaveDismiss === empty)
                    `_Sizes$$ExternalSyntheticOutline0`.m_2(showLeaveDialog, 15, composerImpl)
                else rememberedLeaveDismiss) as Function0<*>
                composerImpl.end(false)
                TuplesKt.AlertDialog_Oix01E0(
                    onLeaveDismiss,
                    ComposableLambdaKt.composableLambda(
                        composerImpl, -1927531884,
                        `ChatListScreenKt$ChatListItemWithMenu$10$1$6`(showLeaveDialog, `$onLeaveChat`, chat, 1)
                    ),
                    null,
                    `_Sizes$$ExternalSyntheticOutline0`.m(showLeaveDialog, 14, composerImpl, -1053909550),
                    null,
                    ComposableLambdaKt.composableLambda(composerImpl, -180287216, `GroupInfoScreenKt$GroupInfoScreen$11`(chat, 1)),
                    ComposableLambdaKt.composableLambda(composerImpl, -1890959697, `GroupInfoScreenKt$GroupInfoScreen$11`(chat, 2)),
                    null, 0L, 0L, 0L, 0L, 0f, null, composerImpl,
                    1772592, 0, 16276
                )
            }
            composerImpl.end(false)
            // end(true) pairs with startReusableNode and finishes the Box node that holds the item
            // and its menus.
            composerImpl.end(true)
        }
    }
}
