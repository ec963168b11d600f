package com.lanlaro.app.ui.components

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.`SliderDefaults$Track$4$1`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.BrushKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.`NodeCoordinator$drawBlock$1$1`
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.font.FontWeight
import androidx.startup.StartupException
import coil.request.Gifs
import coil.size.Dimension
import coil.util._Lifecycles
import coil.util._Logs
import com.lanlaro.app.`IncomingCallActivity$onCreate$1`
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.SavedMessage
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.ui.screens.`ChatListScreenKt$ChatListScreen$34$1$3$1$1$1`
import com.lanlaro.app.ui.screens.VaultFolder
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import okhttp3.`CertificatePinner$check$1`

/**
 * One instance serves several lazy lists, and classId picks the branch. installedPacks is always
 * the item list. The other two fields change type by branch, so every cast below must match the
 * classId the instance was built with.
 */
class `EmojiBottomSheetKt$CustomEmojiTabContent$3$5$2`(
    @JvmField val installedPacks: List<*>,
    @JvmField val selectedPackIndexDelegate: Any?,
    @JvmField val searchQueryDelegate: Any?,
    @JvmField val classId: Int,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    // Shared lazy-list item content; classId selects which list the item belongs to.
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Composer.Empty is the sentinel for a slot where nothing is remembered yet, so the first
        // composition always builds the callback.
        val empty = Composer.Empty

        when (classId) {
            0 -> {
                var dirty = changed
                // This branch reads only the index slot (0x70) and ignores the scope slot. If the
                // caller already supplied bits for index, they are kept; otherwise
                // composer.changed decides (0x20 changed, 0x10 same).
                if (changed and 0x70 == 0) {
                    dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
                }
                // This skips only when the index is reported unchanged and the composer allows
                // skipping. Otherwise the chip is rebuilt.
                if (dirty and 0x2d1 == 0x90 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val pack = installedPacks[index] as CustomEmojiPack
                val selectedTab = selectedPackIndexDelegate as MutableIntState
                // A chip shows as selected only while the search query is blank, so no pack is
                // highlighted during a search. The query value must be a non-null String.
                val selected = selectedTab.intValue == index &&
                    ((searchQueryDelegate as MutableState<*>).value as String).isBlank()
                val colorScheme = ColorSchemeKt.LocalColorScheme
                val selectedContainerColor =
                    Color.`copy_wmQWz5c$default`((composer.consume(colorScheme) as ColorScheme).primary, 0.15f)
                val selectedLabelColor = (composer.consume(colorScheme) as ColorScheme).primary
                val colors = FilterChipDefaults.filterChipColors_XqyqHi0(
                    (composer.consume(colorScheme) as ColorScheme).secondaryContainer,
                    (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant,
                    selectedContainerColor,
                    selectedLabelColor,
                    composer,
                    3452,
                )
                val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(20f)
                composer.startReplaceableGroup(384154055)
                val invalid = composer.changed(selectedTab) or composer.changed(index)
                var onClick = composer.rememberedValue()
                // The lambda is rebuilt only when the state object or index changes. Otherwise the
                // stored one is reused, so FilterChip gets the same onClick across recompositions.
                if (invalid || onClick === empty) {
                    onClick = { selectedTab.intValue = index }
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                ChipKt.FilterChip(
                    selected,
                    onClick as () -> Unit,
                    ComposableLambdaKt.composableLambda(composer, -1562891460, `IncomingCallActivity$onCreate$1`(20, pack)),
                    null, false, null, null, shape, colors, null, null, null,
                    composer, 384, 6, 2680,
                )
            }

            1 -> {
                var dirty = changed
                // Each two-bit slot holds caller-known state: 0x6 for scope, 0x30 for index. The
                // composer is asked only when a slot is zero. For example, an unchanged scope adds
                // 0x2 and an unchanged index adds 0x10.
                if (changed and 0x6 == 0) {
                    dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
                }
                // This skips only when both scope and index read as unchanged and the composer
                // allows skipping.
                if (dirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val pack = installedPacks[index] as CustomEmojiPack
                EmojiBottomSheetKt.`_access$CustomEmojiPackRow`(
                    pack,
                    false,
                    !pack.isPublic,
                    `NodeCoordinator$drawBlock$1$1`(
                        pack,
                        selectedPackIndexDelegate as SharedPreferences,
                        searchQueryDelegate as MutableState<*>,
                        12,
                    ),
                    `MessageComposerKt$MessageComposer$text$2`.`INSTANCE$4`,
                    composer,
                    CustomEmojiPack.`$stable` or 0x6030 or (dirty and 0xe shr 0x3 and 0xe),
                )
            }

            2 -> {
                var dirty = changed
                if (changed and 0x6 == 0) {
                    dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (dirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val chatId = installedPacks[index] as String
                val chat = (selectedPackIndexDelegate as List<Chat>).find { it.id == chatId }
                // An id with no matching chat emits nothing, so the item renders empty instead of
                // failing.
                if (chat != null) {
                    val colorScheme = ColorSchemeKt.LocalColorScheme
                    val clipped = BlurKt.clip(Modifier, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16f))
                    val background = ImageKt.background_bw27NRU(
                        clipped,
                        (composer.consume(colorScheme) as ColorScheme).surfaceVariant,
                        BrushKt.RectangleShape,
                    )
                    val spacing = 4f
                    // Padding is start 4, top 4, end 8, bottom 4.
                    val rowModifier = OffsetKt.padding_qDBjuR0(background, spacing, spacing, 8f, spacing)
                    val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = TuplesKt.materializeModifier(composer, rowModifier)
                    val constructor = ComposeUiNode.Constructor
                    if (composer.applier !is Applier<*>) {
                        Dimension.invalidApplier()
                        throw NullPointerException()
                    }
                    // Node steps run in a fixed order: start, create or reuse, set measure policy,
                    // locals, key hash, modifier. endNode below must pair with this start on every
                    // path that reaches it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only on insert or when it differs from the stored
                    // one, which avoids reapplying it on every recomposition.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        composer.updateRememberedValue(compoundKeyHash)
                        composer.apply(compoundKeyHash, setCompositeKeyHash)
                    }
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)

                    val name = chat.name ?: ""
                    // The avatar falls back to "Chat" for a null or blank name. The text label
                    // below does not, so it can be empty.
                    val avatarName = if (name.isBlank()) "Chat" else name
                    TuplesKt.Avatar_AFY4PWA(avatarName, null, 22f, false, chat.id, chat.avatarUrl, false, composer, 384, 74)
                    OffsetKt.Spacer(SizeKt.width_3ABfNKs(Modifier, 6f), composer)
                    val fullName = chat.name ?: ""
                    // Names over 12 chars are cut to 12 plus an ellipsis. For example, a 15-char
                    // name shows 12 chars and "…", while a name of exactly 12 chars shows whole.
                    val label = if (fullName.length > 12) fullName.take(12) + "\u2026" else fullName
                    TextKt.Text__4IGK_g(
                        label, null,
                        (composer.consume(colorScheme) as ColorScheme).onSurface,
                        _Lifecycles.getSp(12), null, FontWeight.Medium,
                        null, 0L, null, null, 0L, 0, false, 1, 0, null, null,
                        composer, 199680, 3072, 122834,
                    )
                    OffsetKt.Spacer(SizeKt.width_3ABfNKs(Modifier, spacing), composer)
                    composer.startReplaceableGroup(1473814655)
                    val selectedIds = searchQueryDelegate as MutableState<*>
                    // The remove callback is rebuilt when the selection state object or the chat
                    // id changes.
                    val invalid = composer.changed(selectedIds) or composer.changed(chatId)
                    var onRemove = composer.rememberedValue()
                    if (invalid || onRemove === empty) {
                        onRemove = `ChatListScreenKt$ChatListScreen$34$1$3$1$1$1`(chatId, selectedIds, 1)
                        composer.updateRememberedValue(onRemove)
                    }
                    composer.endReplaceableGroup()
                    Gifs.IconButton(
                        onRemove as () -> Unit,
                        SizeKt.size_3ABfNKs(Modifier, 18f),
                        false, null, null,
                        `ComposableSingletons$ForwardBottomSheetKt`.lambda_1,
                        composer, 196656, 28,
                    )
                    composer.endNode()
                }
            }

            3 -> {
                var fileDirty = changed
                if (changed and 0x6 == 0) {
                    fileDirty = fileDirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    fileDirty = fileDirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (fileDirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val uri = installedPacks[index] as Uri
                val ctx = selectedPackIndexDelegate as Context
                composer.startReplaceableGroup(-1865535340)
                val onRemoveFile = searchQueryDelegate as (Int) -> Unit
                // The lambda parameter uses changedInstance, so a new callback instance or a new
                // index rebuilds onRemove.
                val invalid = composer.changedInstance(onRemoveFile) or composer.changed(index)
                var onRemove = composer.rememberedValue()
                if (invalid || onRemove === empty) {
                    onRemove = { onRemoveFile(index) }
                    composer.updateRememberedValue(onRemove)
                }
                composer.endReplaceableGroup()
                ResultKt.PendingFileChip(uri, ctx, onRemove as () -> Unit, composer, 72)
            }

            4 -> {
                var msgDirty = changed
                if (changed and 0x6 == 0) {
                    msgDirty = msgDirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    msgDirty = msgDirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (msgDirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val savedMessage = installedPacks[index] as SavedMessage
                composer.startReplaceableGroup(1474807211)
                val onOpen = selectedPackIndexDelegate as (SavedMessage) -> Unit
                // This is keyed on the callback instance and on savedMessage equality. An equal
                // message keeps the old lambda.
                val openInvalid = composer.changedInstance(onOpen) or composer.changed(savedMessage)
                var onMessageClick = composer.rememberedValue()
                if (openInvalid || onMessageClick === empty) {
                    onMessageClick = { onOpen(savedMessage) }
                    composer.updateRememberedValue(onMessageClick)
                }
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(1474807650)
                val unsave = searchQueryDelegate as Function2<*, *, *>
                // The unsave callback follows the same keying as onMessageClick, with its own
                // group so the two remembered slots stay apart.
                val unsaveInvalid = composer.changedInstance(unsave) or composer.changed(savedMessage)
                var onUnsave = composer.rememberedValue()
                if (unsaveInvalid || onUnsave === empty) {
                    onUnsave = `MessageBubbleKt$ReplyQuote$1$1`(unsave, 23, savedMessage)
                    composer.updateRememberedValue(onUnsave)
                }
                composer.endReplaceableGroup()
                _Logs.`_access$SavedMessageItem`(
                    savedMessage,
                    onMessageClick as () -> Unit,
                    onUnsave as () -> Unit,
                    composer,
                    msgDirty and 0xe shr 0x3 and 0xe,
                )
            }

            5 -> {
                var msgDirty = changed
                if (changed and 0x6 == 0) {
                    msgDirty = msgDirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    msgDirty = msgDirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (msgDirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val message = installedPacks[index] as Message
                val myUserId = selectedPackIndexDelegate as String
                composer.startReplaceableGroup(-110439333)
                val open = searchQueryDelegate as Function2<*, *, *>
                // The click callback is rebuilt when the open function instance changes or the
                // message is no longer equal to the stored one.
                val invalid = composer.changedInstance(open) or composer.changed(message)
                var onClick = composer.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = `MessageBubbleKt$ReplyQuote$1$1`(open, 25, message)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                ResultKt.`_access$MessageSearchItem`(
                    message,
                    myUserId,
                    onClick as () -> Unit,
                    composer,
                    msgDirty and 0xe shr 0x3 and 0xe,
                    0,
                )
            }

            6 -> {
                var stickerDirty = changed
                if (changed and 0x6 == 0) {
                    stickerDirty = stickerDirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    stickerDirty = stickerDirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (stickerDirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val stickerPack = installedPacks[index] as StickerPack
                val installedIds = searchQueryDelegate as MutableState<*>
                Gifs.`_access$StickerPackItem`(
                    stickerPack,
                    (installedIds.value as Set<*>).contains(stickerPack.id),
                    `CertificatePinner$check$1`(stickerPack, selectedPackIndexDelegate as CoroutineScope, installedIds, 22),
                    composer,
                    stickerDirty and 0xe shr 0x3 and 0xe or StickerPack.`$stable`,
                )
                val colorScheme = ColorSchemeKt.LocalColorScheme
                val dividerColor =
                    Color.`copy_wmQWz5c$default`((composer.consume(colorScheme) as ColorScheme).outline, 0.2f)
                // The divider follows every sticker row. It is inset 66 from the start with no
                // other padding, and its color is outline at 20% alpha.
                Dimension.HorizontalDivider_9IZ8Weo(
                    OffsetKt.`padding_qDBjuR0$default`(Modifier, 66f, 0f, 0f, 0f, 14),
                    0f,
                    dividerColor,
                    composer,
                    6,
                    2,
                )
            }

            else -> {
                var tabDirty = changed
                if (changed and 0x6 == 0) {
                    tabDirty = tabDirty or if (composer.changed(scope)) 0x4 else 0x2
                }
                if (changed and 0x30 == 0) {
                    tabDirty = tabDirty or if (composer.changed(index)) 0x20 else 0x10
                }
                if (tabDirty and 0x93 == 0x92 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return
                }

                val tab = installedPacks[index] as VaultFolder
                // A tab is selected by equality with the current folder. The current folder must
                // be a non-null VaultFolder.
                val isSelected = tab == selectedPackIndexDelegate as VaultFolder
                val label: String
                // Ordinals 0 to 4 map to the five tab labels, and any other ordinal throws
                // StartupException. A new VaultFolder entry needs its own branch here. Each label
                // sits in its own group so the slot layout stays aligned when the tab changes.
                when (tab.ordinal) {
                    0 -> {
                        composer.startReplaceableGroup(452350707)
                        label = StringResources_androidKt.stringResource(R.string.vault_tab_all, composer)
                        composer.endReplaceableGroup()
                    }
                    1 -> {
                        composer.startReplaceableGroup(452350788)
                        label = StringResources_androidKt.stringResource(R.string.vault_tab_photos, composer)
                        composer.endReplaceableGroup()
                    }
                    2 -> {
                        composer.startReplaceableGroup(452350875)
                        label = StringResources_androidKt.stringResource(R.string.vault_tab_documents, composer)
                        composer.endReplaceableGroup()
                    }
                    3 -> {
                        composer.startReplaceableGroup(452350965)
                        label = StringResources_androidKt.stringResource(R.string.vault_tab_passwords, composer)
                        composer.endReplaceableGroup()
                    }
                    4 -> {
                        composer.startReplaceableGroup(452351051)
                        label = StringResources_androidKt.stringResource(R.string.vault_tab_notes, composer)
                        composer.endReplaceableGroup()
                    }
                    else -> {
                        composer.startReplaceableGroup(452325035)
                        composer.endReplaceableGroup()
                        throw StartupException()
                    }
                }

                composer.startReplaceableGroup(-1583448813)
                val onSelect = searchQueryDelegate as (VaultFolder) -> Unit
                // onClick is keyed on the select callback instance and the tab, so each chip keeps
                // its own lambda.
                val invalid = composer.changedInstance(onSelect) or composer.changed(tab)
                var onClick = composer.rememberedValue()
                if (invalid || onClick === empty) {
                    onClick = { onSelect(tab) }
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                val labelContent = ComposableLambdaKt.composableLambda(
                    composer,
                    2024298834,
                    `SliderDefaults$Track$4$1`(label, isSelected, 3),
                )
                val colorScheme = ColorSchemeKt.LocalColorScheme
                val primary = (composer.consume(colorScheme) as ColorScheme).primary
                val onPrimary = (composer.consume(colorScheme) as ColorScheme).onPrimary
                // Selected vault chips use solid primary with onPrimary text, unlike the tinted
                // pack chips in branch 0.
                val colors = FilterChipDefaults.filterChipColors_XqyqHi0(
                    (composer.consume(colorScheme) as ColorScheme).secondaryContainer,
                    (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant,
                    primary,
                    onPrimary,
                    composer,
                    3452,
                )
                // The border is transparent both when selected and when not, so vault chips never
                // show an outline.
                val transparent = Color.Transparent
                ChipKt.FilterChip(
                    isSelected,
                    onClick as () -> Unit,
                    labelContent,
                    null, false, null, null, null, colors, null,
                    FilterChipDefaults.filterChipBorder__7El2pE(true, isSelected, transparent, transparent, composer, 240),
                    null,
                    composer, 384, 0, 2808,
                )
            }
        }
    }

    /**
     * This constructor swaps argument order: the scope goes into selectedPackIndexDelegate and
     * filteredPacks into searchQueryDelegate. With classId 6, these are the casts the sticker-pack
     * branch expects.
     */
    constructor(
        selectedTabOfLoading: List<*>,
        filteredPacks: MutableState<*>,
        coroutineScope: CoroutineScope,
    ) : this(selectedTabOfLoading, coroutineScope, filteredPacks, 6)
}
