/*
 * Runs the sticker store as one composable that holds all its state: the sub-tab, the search text,
 * the installed packs and their ids, the explore list with its page and more-pages flag, and the
 * loading and error states. On first composition it fetches the installed packs, then calls
 * StickerStoreScreenLoadPacks with an empty query. The more-pages button calls loadStorePacks,
 * which runs each request in the screen's scope and writes the result back into those states. The
 * My packs list is worked out on every composition from both pack lists and installedIds, so a
 * change to that set shows at once. setStickerPackInstalled turns the add and remove requests into
 * a true or false result.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.api.RequestFailure
import com.lanlaro.app.data.api.chatRequest
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.lanlaro.app.ui.components.LazyListItemContent
import com.lanlaro.app.ui.components.StickerSubTabLambda
import com.pandatalk.app.debug.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The sticker store: "My packs" (installed, searched as you type) and "Explore" (the public packs, searched with the
 * keyboard's search action, a page at a time); each pack can be added or removed. [onBack] closes it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StickerStoreScreen(onBack: () -> Unit) {
    // Every explore load runs in this scope, so loads stop when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val subTab = remember { mutableIntStateOf(0) }
    val query = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val explorePacks = remember { mutableStateOf<List<StickerPack>>(emptyList()) }
    // The last page loaded. loadStorePacks changes it only after a successful fetch, so a failed
    // next page can be asked for again with the same number.
    val page = remember { mutableIntStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val installedPacks = remember { mutableStateOf<List<StickerPack>>(emptyList()) }
    // This set, not installedPacks, decides what counts as installed. A pack added from Explore
    // appears in My packs as soon as its id is in the set.
    val installedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // A null response gives an empty list rather than an error.
            installedPacks.value = chatRequest { getStickerPacks("installed") }?.packs.orEmpty()
            installedIds.value = installedPacks.value.map { it.id }.toSet()
        } catch (e: RequestFailure) {
            // A failed installed fetch sets the error, but the explore load below still runs.
            error.value = e.message
        }
        StickerStoreScreenLoadPacks(scope, isLoading, explorePacks, page, hasMore, error, "")
    }
    val onSearch = remember { GroupCallScreenLambda(keyboard, query, scope, isLoading, explorePacks, page, hasMore, error) }
    // My packs filters as the user types, matching the trimmed query as a case-insensitive
    // substring, so an empty query or one made only of spaces keeps every installed pack.
    // distinctBy keeps the first copy it meets, so the installed list's entry wins over an Explore
    // duplicate.
    val shown = if (subTab.intValue == 0) {
        // Packs added here show at once; removed ones go
        (installedPacks.value + explorePacks.value).distinctBy { it.id }
            .filter { it.id in installedIds.value && it.name.contains(query.value.trim(), ignoreCase = true) }
    } else explorePacks.value
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = { ComposableSingletonsSearchScreenLambda1(22)() },
            navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsSearchScreenLambda1(23)() } },
        )
        TabRow(selectedTabIndex = subTab.intValue) { StickerSubTabLambda(subTab, 0)() }
        // On Explore, the keyboard's search key calls onSearch. On My packs, filtering is already
        // live, so the key only hides the keyboard.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = { if (subTab.intValue == 0) ChatDialogsLambda3.INSTANCE15() else ChatDialogsLambda3.INSTANCE17() },
            leadingIcon = { ComposableSingletonsSearchScreenLambda1(26)() },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { if (subTab.intValue == 1) onSearch(null) else keyboard?.hide() }),
            modifier = Modifier.fillMaxWidth().padding(12.dp),
        )
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
        // The spinner shows only while Explore has nothing to show yet. While a further page
        // loads, the list stays and the more button is disabled instead.
        if (isLoading.value && subTab.intValue == 1 && shown.isEmpty()) CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
        LazyColumn(Modifier.fillMaxWidth()) {
            // The My packs list is de-duplicated by distinctBy above, and loadStorePacks drops
            // repeated ids when it appends pages.
            items(shown.size, key = { shown[it].id }) { index ->
                LazyListItemContent(shown, installedIds, scope)(this, index)
            }
            // The more item exists only on Explore, and only while the last response reported more
            // pages.
            if (subTab.intValue == 1 && hasMore.value) {
                item {
                    // Asks for the page after the current one, using the current query text. After
                    // page 2 it loads page 3 and appends it.
                    TextButton(
                        onClick = { loadStorePacks(scope, isLoading, explorePacks, page, hasMore, error, query.value, page.intValue + 1) },
                        enabled = !isLoading.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("…") }
                }
            }
        }
    }
}

/**
 * Loads page [next] of the public sticker packs whose name contains [query] into [packs] (page 1 replaces them,
 * later pages add to them), with [isLoading], [hasMore] and [error] following the request.
 */
@Suppress("UNCHECKED_CAST")
internal fun loadStorePacks(
    scope: CoroutineScope,
    isLoading: MutableState<*>,
    packs: MutableState<*>,
    page: MutableIntState,
    hasMore: MutableState<*>,
    error: MutableState<*>,
    query: String,
    next: Int = 1,
) {
    (isLoading as MutableState<Boolean>).value = true
    // isLoading was set to true before this launch, so the more button is disabled from the moment
    // of the tap, before the request starts.
    scope.launch {
        try {
            // A query that is blank after trimming is sent as null.
            val data = chatRequest { getStickerPacks("explore", query.trim().ifEmpty { null }, next) }
            // A null response counts as zero packs. Page 1 replaces the list; later pages are
            // appended, and ids already present keep their earlier copy.
            val found = data?.packs.orEmpty()
            (packs as MutableState<List<StickerPack>>).value = if (next == 1) found else (packs.value + found).distinctBy { it.id }
            // Only a successful fetch reaches this line. A RequestFailure leaves page, packs and
            // hasMore as they were and sets only the error.
            page.intValue = next
            (hasMore as MutableState<Boolean>).value = data?.hasMore == true
            (error as MutableState<String?>).value = null
        } catch (e: RequestFailure) {
            (error as MutableState<String?>).value = e.message
        }
        // Reached after success and after a RequestFailure, so the loading state is cleared in
        // both cases.
        isLoading.value = false
    }
}

/** Adds the sticker pack to the user's packs, or removes it; true when the server did it. */
internal suspend fun setStickerPackInstalled(packId: String, install: Boolean): Boolean = try {
    // Whatever the request returns is ignored. Getting here without a RequestFailure is what
    // yields true, and any RequestFailure gives false.
    chatRequest { if (install) installStickerPack(packId) else uninstallStickerPack(packId) }
    true
} catch (e: RequestFailure) {
    false
}
