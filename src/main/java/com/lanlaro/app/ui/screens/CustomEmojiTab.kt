package com.lanlaro.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.lanlaro.app.ui.components.LazyListItemContent
import com.lanlaro.app.ui.navigation.routes.customEmojiCell

/**
 * The custom emoji tab: the installed packs as chips, the last emoji used ("Recent"), the chosen pack's emojis (or,
 * while searching, every installed emoji whose shortcode matches) and the packs not yet added. Packs are added on this
 * device (prefs "installed_emoji_packs"); a pick hands ":code:" to [onEmojiSelected] and closes [showPicker].
 */
@Composable
internal fun CustomEmojiTab(packs: List<CustomEmojiPack>, onEmojiSelected: (String) -> Unit, showPicker: MutableState<Boolean>) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("mars_custom_emoji", Context.MODE_PRIVATE) }
    val installed = remember(packs) {
        val ids = prefs.getStringSet("installed_emoji_packs", emptySet()).orEmpty()
        mutableStateOf(packs.filter { it.id in ids })
    }
    val selected = remember { mutableIntStateOf(0) }
    val query = remember { mutableStateOf("") }
    val q = query.value.trim().trim(':')
    val emojis = if (q.isEmpty()) installed.value.getOrNull(selected.intValue)?.emojis.orEmpty()
    else installed.value.flatMap { it.emojis.orEmpty() }.filter { it.shortcode.contains(q, ignoreCase = true) }
    val recent = prefs.getString("last_custom_emoji", null)?.let { code ->
        installed.value.flatMap { it.emojis.orEmpty() }.firstOrNull { it.shortcode == code }
    }
    Column(Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = query.value, onValueChange = { query.value = it },
            placeholder = { ChatDialogsLambda3.INSTANCE19() }, leadingIcon = { ChatDialogsLambda3.INSTANCE14() },
            singleLine = true, modifier = Modifier.fillMaxWidth().padding(12.dp),
        )
        LazyRow(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(installed.value.size) { LazyListItemContent(installed.value, selected, query, 0)(this, it) }
        }
        LazyVerticalGrid(GridCells.Fixed(6), Modifier.heightIn(max = 260.dp).padding(horizontal = 8.dp)) {
            if (recent != null && q.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) { ChatDialogsLambda3.INSTANCE13() }
                item { customEmojiCell(listOf(recent), prefs, onEmojiSelected, showPicker, 0) }
                item(span = { GridItemSpan(maxLineSpan) }) {}
            }
            items(emojis.size) { customEmojiCell(emojis, prefs, onEmojiSelected, showPicker, it) }
        }
        val available = packs.filter { p -> installed.value.none { it.id == p.id } }
        LazyColumn(Modifier.heightIn(max = 200.dp)) {
            items(available.size) { LazyListItemContent(available, prefs, installed, 1)(this, it) }
        }
    }
}
