package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import android.graphics.Color
import androidx.collection.ArraySetKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BrushKt
import androidx.compose.ui.node.ComposeUiNode
import coil.size.Dimension
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

class FolderDialogContent(
    val folderDialogName: MutableState<String>,
    val folderDialogEmoji: MutableState<String>,
    val isPlusUser: Boolean,
    val isEditing: Boolean,
    val showFolderDialog: MutableState<Boolean>,
    val showDeleteFolderConfirm: MutableState<Boolean>,
    val editingFolderId: MutableState<String?>,
    val presetColors: List<String>,
    val folderDialogColor: MutableState<String>
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the composer is skipping and the change bits masked with
        // 0xb equal 2. Any other bit pattern redraws the whole dialog.
        if ((changed and 0xb) == 2 && (composer as ComposerImpl).skipping) {
            composer.skipToGroupEnd()
        } else {
            val columnArrangement = Arrangement.spacedBy_0680j_4(12f)
            val companion = Modifier.Companion
            val columnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, Alignment.Start, composer, 6)
            val impl = composer as ComposerImpl
            val columnKeyHash = impl.compoundKeyHash
            val columnLocals = impl.currentCompositionLocalScope()
            val columnModifier = TuplesKt.materializeModifier(composer, companion)
            val constructor = ComposeUiNode.Constructor
            // A layout node cannot be emitted without an applier. The check is done once here and
            // reused for the Row below.
            val hasApplier = impl.applier is Applier<*>
            // Emits the Column layout node.
            if (!hasApplier) {
                Dimension.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
            val setResolvedLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer, columnLocals, setResolvedLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The composite key hash is written only on insertion or when it differs from the
            // stored one. This avoids a redundant node update on every recomposition.
            if (impl.inserting || impl.rememberedValue() != columnKeyHash) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(columnKeyHash, impl, columnKeyHash, setCompositeKeyHash)
            }
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer, columnModifier, setModifier)

            val nameState = folderDialogName
            val value = nameState.value
            val nameModifier = SizeKt.fillMaxWidth(companion, 1.0f)
            val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
            val namePrimary = (impl.consume(colorSchemeLocal) as ColorScheme).primary
            val nameColors = OutlinedTextFieldDefaults.colors_0hiis_0(0L, 0L, 0L, 0L,
                (impl.consume(colorSchemeLocal) as ColorScheme).primary, namePrimary, 0L, 0L, 0L, composer, 2147481343)
            impl.startReplaceableGroup(2006257586)
            val nameChanged = impl.changed(nameState)
            val rememberedName = impl.rememberedValue()
            val empty = ScopeInvalidated.Empty
            // The setter is kept in the composition. It is rebuilt only on first composition (the
            // Empty sentinel) or when nameState changes, so the text field gets the same callback
            // instance on later recompositions.
            val onNameChange: (String) -> Unit = if (nameChanged || rememberedName === empty) {
                val created: (String) -> Unit = { newValue -> nameState.value = newValue }
                impl.updateRememberedValue(created)
                created
            } else {
                rememberedName as (String) -> Unit
            }
            impl.end(false)
            OutlinedTextFieldKt.OutlinedTextField(value, onNameChange, nameModifier, false, false, null,
                `ComposableSingletons$ChatListScreenKt`.lambda_32, `ComposableSingletons$ChatListScreenKt`.lambda_33,
                null, null, null, null, null, false, null, null, null, true, 0, 0, null, null, nameColors, composer,
                14156160, 12582912, 0, 4063032)

            val emojiState = folderDialogEmoji
            val value1 = emojiState.value
            val emojiModifier = SizeKt.fillMaxWidth(companion, 1.0f)
            val emojiPrimary = (impl.consume(colorSchemeLocal) as ColorScheme).primary
            val emojiColors = OutlinedTextFieldDefaults.colors_0hiis_0(0L, 0L, 0L, 0L,
                (impl.consume(colorSchemeLocal) as ColorScheme).primary, emojiPrimary, 0L, 0L, 0L, composer, 2147481343)
            impl.startReplaceableGroup(2006258356)
            val emojiChanged = impl.changed(emojiState)
            val rememberedEmoji = impl.rememberedValue()
            val onEmojiChange: (String) -> Unit = if (emojiChanged || rememberedEmoji === empty) {
                val created: (String) -> Unit = { newValue -> emojiState.value = newValue }
                impl.updateRememberedValue(created)
                created
            } else {
                rememberedEmoji as (String) -> Unit
            }
            impl.end(false)
            OutlinedTextFieldKt.OutlinedTextField(value1, onEmojiChange, emojiModifier, false, false, null,
                `ComposableSingletons$ChatListScreenKt`.lambda_34, null, null, null, null, null, null, false, null,
                null, null, true, 0, 0, null, null, emojiColors, composer, 1573248, 12582912, 0, 4063160)

            val colorLabel = ResultKt.stringResource(R.string.folder_color_label, composer)
            val labelMedium = (impl.consume(TypographyKt.LocalTypography) as Typography).labelMedium
            TextKt.Text__4IGK_g(colorLabel, null, (impl.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, 0L,
                null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelMedium, composer, 0, 0, 65530)

            val rowArrangement = Arrangement.spacedBy_0680j_4(8f)
            val rowFillModifier = SizeKt.fillMaxWidth(companion, 1.0f)
            val rowPolicy = RowKt.rowMeasurePolicy(rowArrangement, Alignment.Top, composer, 6)
            val rowKeyHash = impl.compoundKeyHash
            val rowLocals = impl.currentCompositionLocalScope()
            val rowModifier = TuplesKt.materializeModifier(composer, rowFillModifier)
            // Emits the Row layout node holding the color swatches.
            if (!hasApplier) {
                Dimension.invalidApplier()
                throw NullPointerException()
            }
            impl.startReusableNode()
            if (impl.inserting) {
                impl.createNode(constructor)
            } else {
                impl.useNode()
            }
            Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
            Updater.set_impl(composer, rowLocals, setResolvedLocals)
            if (impl.inserting || impl.rememberedValue() != rowKeyHash) {
                `_BOUNDARY$$ExternalSyntheticOutline0`.m(rowKeyHash, impl, rowKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(composer, rowModifier, setModifier)
            impl.startReplaceableGroup(-522813358)
            // One 32-unit circle is drawn per preset, in list order. An empty list leaves the Row
            // empty but still emitted.
            for (element in presetColors) {
                // A preset string that Color.parseColor rejects falls back to the theme primary
                // instead of throwing. Picking that swatch still stores the raw string.
                val color: Long = try {
                    BrushKt.Color(Color.parseColor(element))
                } catch (e: Exception) {
                    (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                }
                val colorState = folderDialogColor
                // Selection is exact string equality, so "#FF0000" and "#ff0000" do not match. A
                // stored value not in presetColors leaves every swatch unbordered.
                val isSelected = colorState.value == element
                val sizeModifier = SizeKt.size_3ABfNKs(companion, 32f)
                val shape = RoundedCornerShapeKt.CircleShape
                val backgroundModifier = ImageKt.background_bw27NRU(sizeModifier, color, shape)
                // This group is opened in both branches, so flipping the selection does not change
                // the slot layout after it.
                impl.startReplaceableGroup(172348157)
                val borderModifier: Modifier = if (isSelected) {
                    ImageKt.border_xT4_qwU(companion, 2f,
                        (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, shape)
                } else {
                    companion
                }
                impl.end(false)
                // The border is chained after the background, so the selection ring is drawn over
                // the filled circle.
                val swatchModifier = backgroundModifier.then(borderModifier)
                impl.startReplaceableGroup(2006260322)
                // The remembered slot belongs to the loop position, not to the color. Keying on
                // element rebuilds the callback when a different preset lands in that position.
                val swatchKeysChanged = impl.changed(colorState) or impl.changed(element)
                var onSelect = impl.rememberedValue()
                if (swatchKeysChanged || onSelect === empty) {
                    onSelect = { colorState.value = element }
                    impl.updateRememberedValue(onSelect)
                }
                val selectColor = onSelect as () -> Unit
                impl.end(false)
                BoxKt.Box(ImageKt.`clickable_XHw0xAI$default`(swatchModifier, false, null, null, selectColor, 7), composer, 0)
            }
            // This closes the swatch group before the Row node. Starts and ends must pair in
            // reverse order.
            impl.end(false)
            // This closes the Row node opened by startReusableNode above.
            impl.end(true)

            // The free-tier hint appears only when isPlusUser is false. The group keeps later
            // slots stable when that flag flips.
            impl.startReplaceableGroup(-522812261)
            if (!isPlusUser) {
                val freeLimit = ResultKt.stringResource(R.string.folder_free_limit, composer)
                val bodySmall = (impl.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                TextKt.Text__4IGK_g(freeLimit, null,
                    (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65530)
            }
            impl.end(false)

            impl.startReplaceableGroup(-805254004)
            // The delete entry appears only while an existing folder is being edited.
            if (isEditing) {
                impl.startReplaceableGroup(2006260986)
                val dialogState = showFolderDialog
                val dialogChanged = impl.changed(dialogState)
                val confirmState = showDeleteFolderConfirm
                val confirmChanged = dialogChanged or impl.changed(confirmState)
                val folderIdState = editingFolderId
                val deleteKeysChanged = confirmChanged or impl.changed(folderIdState)
                var onDeleteClick = impl.rememberedValue()
                if (deleteKeysChanged || onDeleteClick === empty) {
                    // Delete here only swaps dialogs: it hides the edit dialog and raises the
                    // confirm flag. The folder itself is removed from the confirm button.
                    onDeleteClick = {
                        dialogState.value = false
                        confirmState.value = true
                    }
                    impl.updateRememberedValue(onDeleteClick)
                }
                val requestDelete = onDeleteClick as () -> Unit
                impl.end(false)
                ArraySetKt.TextButton(requestDelete, SizeKt.fillMaxWidth(companion, 1.0f), false, null, null, null, null,
                    null, null, `ComposableSingletons$ChatListScreenKt`.lambda_35, composer, 805306416, 508)
            }
            impl.end(false)
            // This closes the Column node opened at the top of the body.
            impl.end(true)
        }
    }
}
