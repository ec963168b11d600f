/*
 * Renders one item of several different lazy lists through a single composable callable, with an
 * integer selector choosing which kind of row to draw. The three untyped fields carry the item
 * list, a second value and a third value, and each branch casts them to the types its list needs:
 * states, preferences, a coroutine scope or callbacks. The lazy list calls invoke with an item
 * index, the branch reads that item, and clicks write back into the shared states or call the
 * passed callbacks. A field whose runtime type does not match its branch's cast throws
 * ClassCastException during composition.
 */
package com.lanlaro.app.ui.components

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.SavedMessage
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.ui.screens.VaultFolder
import com.lanlaro.app.ui.screens.setStickerPackInstalled
import com.pandatalk.app.debug.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The field names describe only selector 0. In the other branches the same slots hold chats,
 * SharedPreferences, a CoroutineScope, a Context, the current user's id or callbacks, so the
 * unchecked casts are what tie each slot to its branch.
 */
@Suppress("UNCHECKED_CAST")
class LazyListItemContent(
    @JvmField val installedPacks: List<*>,
    @JvmField val selectedPackIndexDelegate: Any?,
    @JvmField val searchQueryDelegate: Any?,
    @JvmField val classId: Int,
) {

    // Shared lazy-list item content; classId selects which list the item belongs to.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Values 0 to 6 pick a specific list, and any other selector value falls through to the
        // vault folder tabs.
        when (classId) {
            0 -> {
                val pack = installedPacks[index] as CustomEmojiPack
                val selectedTab = selectedPackIndexDelegate as MutableIntState
                // A chip shows as selected only while the search query is blank. For example, with
                // intValue 2 and query "ab", chip 2 is not selected even though the index is still
                // stored.
                val selected = selectedTab.intValue == index &&
                    ((searchQueryDelegate as MutableState<*>).value as String).isBlank()
                val colorScheme = MaterialTheme.colorScheme
                val selectedContainerColor =
                    colorScheme.primary.copy(alpha = 0.15f)
                val selectedLabelColor = colorScheme.primary
                val colors = FilterChipDefaults.filterChipColors(
                    containerColor = colorScheme.secondaryContainer,
                    labelColor = colorScheme.onSurfaceVariant,
                    selectedContainerColor = selectedContainerColor,
                    selectedLabelColor = selectedLabelColor,
                )
                val shape = RoundedCornerShape(20.dp)
                // The lambda is remembered per state object and index, so it is reused across
                // recompositions. A click writes this index into the shared int state, and every
                // chip reading it recomposes.
                val onClick = remember(selectedTab, index) { { selectedTab.intValue = index } }
                FilterChip(
                    selected = selected,
                    onClick = onClick,
                    // The chip label is the pack name.
                    label = { Text(pack.name, fontSize = 12.sp, maxLines = 1) },
                    shape = shape,
                    colors = colors,
                    border = null,
                )
            }

            1 -> {
                val pack = installedPacks[index] as CustomEmojiPack
                // In this branch the second slot holds preferences and the third holds the list
                // state of installed packs.
                val prefs = selectedPackIndexDelegate as SharedPreferences
                val installed = searchQueryDelegate as MutableState<List<CustomEmojiPack>>
                CustomEmojiPackRow(
                    pack,
                    false,
                    !pack.isPublic,
                    {
                        // Installs the pack: its id is kept in prefs and the pack joins the
                        // installed list.
                        val ids = prefs.getStringSet("installed_emoji_packs", emptySet()).orEmpty() + pack.id
                        // The new set is built with plus rather than by changing the set returned
                        // by getStringSet, which SharedPreferences says must not be modified.
                        // Adding an id that is already present leaves the set the same.
                        prefs.edit().putStringSet("installed_emoji_packs", ids).apply()
                        // The id check keeps the list free of duplicates when the button is tapped
                        // again, although the preferences write still happens each time.
                        if (installed.value.none { it.id == pack.id }) installed.value = installed.value + pack
                    },
                    {},
                )
            }

            2 -> {
                val chatId = installedPacks[index] as String
                // Items here are chat ids, resolved against the chat list in the second slot. An
                // id with no matching chat renders nothing for that index.
                val chat = (selectedPackIndexDelegate as List<Chat>).find { it.id == chatId }
                if (chat != null) {
                    val colorScheme = MaterialTheme.colorScheme
                    val clipped = Modifier.clip(RoundedCornerShape(16.dp))
                    val background = clipped.background(colorScheme.surfaceVariant)
                    val spacing = 4.dp
                    // The padding is 4dp at the start, top and bottom and 8dp at the end, which
                    // leaves room after the remove button.
                    val rowModifier = background.padding(spacing, spacing, 8.dp, spacing)
                    Row(rowModifier, Arrangement.Start, Alignment.CenterVertically) {
                        val name = chat.name ?: ""
                        // The avatar falls back to "Chat" for a null or blank name, but the text
                        // label below uses the raw name, so a blank name shows empty text.
                        val avatarName = if (name.isBlank()) "Chat" else name
                        Avatar(avatarName, size = 22.dp, userId = chat.id, avatarUrl = chat.avatarUrl)
                        Spacer(Modifier.width(6.dp))
                        val fullName = chat.name ?: ""
                        // A 15-character name becomes its first 12 characters plus an ellipsis,
                        // for 13 characters in all. A name of 12 characters or fewer is shown
                        // unchanged.
                        val label = if (fullName.length > 12) fullName.take(12) + "\u2026" else fullName
                        Text(
                            label,
                            color = colorScheme.onSurface,
                            fontSize = 12.sp, fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(spacing))
                        val selectedIds = searchQueryDelegate as MutableState<Set<String>>
                        // Removing the id from the selected set lets the parent drop this chip on
                        // recomposition. Removing an id that is not in the set leaves the set
                        // equal.
                        val onRemove = remember(selectedIds, chatId) { { selectedIds.value = selectedIds.value - chatId } }
                        IconButton(
                            onRemove,
                            Modifier.size(18.dp),
                        ) { ChatDialogsLambda3.INSTANCE20() }
                    }
                }
            }

            3 -> {
                val uri = installedPacks[index] as Uri
                val ctx = selectedPackIndexDelegate as Context
                // The callback receives the list index, not the Uri, so the caller must resolve
                // that index against the same list it supplied.
                val onRemoveFile = searchQueryDelegate as (Int) -> Unit
                // The remembered callback is keyed on the callback instance, so a new callback
                // instance or a new index rebuilds onRemove.
                val onRemove = remember(onRemoveFile, index) { { onRemoveFile(index) } }
                PendingFileChip(uri, ctx, onRemove)
            }

            4 -> {
                val savedMessage = installedPacks[index] as SavedMessage
                val onOpen = selectedPackIndexDelegate as (SavedMessage) -> Unit
                // Each remembered lambda is rebuilt when either the callback or the saved message
                // changes.
                val onMessageClick = remember(onOpen, savedMessage) { { onOpen(savedMessage) } }
                val unsave = searchQueryDelegate as (String, String) -> Unit
                // The unsave callback follows the same keying as onMessageClick, with its own
                // remembered slot.
                val onUnsave = remember(unsave, savedMessage) { { unsave(savedMessage.chatId, savedMessage.messageId) } }
                SavedMessageItem(
                    savedMessage,
                    onMessageClick,
                    onUnsave,
                )
            }

            5 -> {
                val message = installedPacks[index] as Message
                // Here the second slot is the current user's id, and MessageSearchItem receives
                // it.
                val myUserId = selectedPackIndexDelegate as String
                val open = searchQueryDelegate as (String, String) -> Unit
                // The open callback receives the chat id first and then the message id.
                val onClick = remember(open, message) { { open(message.chatId, message.id) } }
                MessageSearchItem(
                    message,
                    myUserId,
                    onClick,
                )
            }

            6 -> {
                val stickerPack = installedPacks[index] as StickerPack
                val installedIds = searchQueryDelegate as MutableState<Set<String>>
                // This scope comes from the secondary constructor's coroutineScope argument.
                val coroutineScope = selectedPackIndexDelegate as CoroutineScope
                StickerPackItem(
                    stickerPack,
                    installedIds.value.contains(stickerPack.id),
                    {
                        // Toggles the pack in the installed set.
                        coroutineScope.launch {
                            // The set is read once before the suspending call. The install flag is
                            // true when the pack is missing, so with ids {} and pack "p",
                            // setStickerPackInstalled("p", true) runs and, if it returns true, the
                            // set becomes {"p"}.
                            val ids = installedIds.value
                            // When the call returns false, the installed set is left untouched.
                            if (!setStickerPackInstalled(stickerPack.id, stickerPack.id !in ids)) return@launch
                            installedIds.value = if (stickerPack.id in ids) ids - stickerPack.id else ids + stickerPack.id
                        }
                    },
                )
                val dividerColor =
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                // The divider starts 66dp in from the row's leading edge.
                HorizontalDivider(
                    Modifier.padding(start = 66.dp),
                    color = dividerColor,
                )
            }

            else -> {
                val tab = installedPacks[index] as VaultFolder
                // A tab counts as selected when it equals the folder held in the second slot.
                val isSelected = tab == selectedPackIndexDelegate as VaultFolder
                val label: String
                // Ordinals 0 to 4 map to the five tab labels, and any other ordinal throws
                // NoWhenBranchMatchedException. A new VaultFolder entry needs its own branch here.
                when (tab.ordinal) {
                    0 -> {
                        label = stringResource(R.string.vault_tab_all)
                    }
                    1 -> {
                        label = stringResource(R.string.vault_tab_photos)
                    }
                    2 -> {
                        label = stringResource(R.string.vault_tab_documents)
                    }
                    3 -> {
                        label = stringResource(R.string.vault_tab_passwords)
                    }
                    4 -> {
                        label = stringResource(R.string.vault_tab_notes)
                    }
                    else -> {
                        throw NoWhenBranchMatchedException()
                    }
                }

                // The third slot is the selection callback, and clicking calls it with this tab's
                // folder.
                val onSelect = searchQueryDelegate as (VaultFolder) -> Unit
                val onClick = remember(onSelect, tab) { { onSelect(tab) } }
                val labelContent: @Composable () -> Unit = {
                    Text(label, fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal)
                }
                val colorScheme = MaterialTheme.colorScheme
                val primary = colorScheme.primary
                val onPrimary = colorScheme.onPrimary
                // Selected vault tabs use solid primary with an onPrimary label, unlike the
                // translucent fill used by the emoji pack chips.
                val colors = FilterChipDefaults.filterChipColors(
                    containerColor = colorScheme.secondaryContainer,
                    labelColor = colorScheme.onSurfaceVariant,
                    selectedContainerColor = primary,
                    selectedLabelColor = onPrimary,
                )
                val transparent = Color.Transparent
                FilterChip(
                    selected = isSelected,
                    onClick = onClick,
                    label = labelContent,
                    colors = colors,
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true, selected = isSelected,
                        borderColor = transparent, selectedBorderColor = transparent,
                    ),
                )
            }
        }
    }

    /**
     * This constructor fixes the selector to the sticker pack branch. It puts the list in the
     * first slot, the scope in the second and the state in the third, which is the order that
     * branch's casts expect.
     */
    constructor(
        selectedTabOfLoading: List<*>,
        filteredPacks: MutableState<*>,
        coroutineScope: CoroutineScope,
    ) : this(selectedTabOfLoading, coroutineScope, filteredPacks, 6)
}
