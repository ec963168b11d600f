/*
 * Renders the chat's bottom sheets: read receipts, reaction details, post comments, threads, and a
 * picker for emoji, GIFs, stickers and custom emoji. Each sheet is a ModalBottomSheet whose data,
 * loading flags and errors come from the caller, and whose actions go back through callbacks. Only
 * input text, the picker tab, the search query and the store flag are held locally. Private
 * helpers share the layout: SheetTitle for headings, SheetBody to choose between spinner, error
 * and content, PersonRow for a person line, and SheetInput for the send row, whose text state
 * stays in the calling sheet.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.Comment
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.MessageReactionEntity
import com.lanlaro.app.data.model.MessageReader
import com.lanlaro.app.data.model.CustomEmojiPack
import com.lanlaro.app.data.model.StickerPack
import com.lanlaro.app.ui.components.emojiCategories
import com.lanlaro.app.ui.components.StickerSubTabLambda
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.lanlaro.app.ui.navigation.routes.commentListItem
import com.pandatalk.app.debug.R

/** Loading spinner, error text, or the content. */
@Composable
private fun SheetBody(isLoading: Boolean, error: String?, content: @Composable () -> Unit) {
    // Loading wins over error, and error wins over content, so a non-null error stays hidden while
    // isLoading is true. Passing null as error, as the thread sheet and picker do, leaves only the
    // spinner or the content.
    when {
        isLoading -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp)) }
        error != null -> Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
        else -> content()
    }
}

@Composable
private fun SheetTitle(text: String) =
    Text(text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))

@Composable
private fun PersonRow(name: String, userId: String, avatarUrl: String?, trailing: String, onClick: () -> Unit) {
    // The whole row is the tap target. The name takes the remaining width, which keeps the
    // trailing text at the right edge.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(name, size = 36.dp, userId = userId, avatarUrl = avatarUrl)
        Spacer(Modifier.width(12.dp))
        Text(name, modifier = Modifier.weight(1f))
        Text(trailing, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

/** Who has read a message; a tap on a reader opens a direct chat with them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReadReceiptsSheet(readers: List<MessageReader>, count: Int, isLoading: Boolean, error: String?, onOpenDirectChat: (String) -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The title uses count from the caller, not readers.size, so it can show the total while
        // the list is still loading or empty.
        SheetTitle("Read by $count")
        SheetBody(isLoading, error) {
            LazyColumn(Modifier.heightIn(max = 480.dp)) {
                // Keys are the readers' user ids, so each reader must appear only once, because
                // LazyColumn rejects duplicate keys.
                items(readers.size, key = { readers[it].userId }) { index ->
                    val item = this
                    Box(Modifier.clickable { onOpenDirectChat(readers[index].userId) }) { readerListItem(readers)(item, index) }
                }
            }
        }
    }
}

/** Who reacted with what; a tap opens the person's profile. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReactionDetailsSheet(reactions: List<MessageReactionEntity>, users: Map<String, User>, isLoading: Boolean, error: String?, onOpenUserProfile: (String) -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The title counts reactions per emoji: 👍, ❤️, 👍 gives "👍 2  ❤️ 1". It is built from the
        // list as given, so it is empty while no reactions are present.
        SheetTitle(reactions.groupingBy { it.emoji }.eachCount().entries.joinToString("  ") { "${it.key} ${it.value}" })
        SheetBody(isLoading, error) {
            LazyColumn(Modifier.heightIn(max = 480.dp)) {
                // These items have no keys, so rows are identified by their position.
                items(reactions) { reaction ->
                    val userId = reaction.userId.orEmpty()
                    val user = users[userId]
                    PersonRow(user?.displayName ?: userId, userId, user?.avatarUrl, reaction.emoji) { if (userId.isNotEmpty()) onOpenUserProfile(userId) }
                }
            }
        }
    }
}

/** A text field with a send button, for comments and thread replies. */
@Composable
private fun SheetInput(placeholder: @Composable () -> Unit, isSending: Boolean, onSend: (String) -> Unit, text: String, onTextChange: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value = text, onValueChange = onTextChange, placeholder = placeholder, modifier = Modifier.weight(1f), maxLines = 4)
        // While sending, a spinner replaces the button, so a second send cannot start. The button
        // is disabled for blank text.
        if (isSending) CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp)
        else IconButton(onClick = { onSend(text.trim()); onTextChange("") }, enabled = text.isNotBlank()) {
            Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send), tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/** Comments of a channel post: list, load more, post, delete own, react. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommentsSheet(
    comments: List<Comment>, total: Int, hasMore: Boolean, isLoading: Boolean, isSending: Boolean, error: String?,
    onPost: (String) -> Unit, onDelete: (String) -> Unit, onLoadMore: () -> Unit, onReact: (String, String) -> Unit, onClose: () -> Unit,
) {
    // Input text is held here and fed to SheetInput. A comment's reply action overwrites it with
    // "@name ", dropping anything already typed.
    var text by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onClose) {
        SheetTitle("Comments ($total)")
        // The spinner shows only for the first load. Once comments exist, loading more keeps the
        // list on screen.
        SheetBody(isLoading && comments.isEmpty(), error) {
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // When hasMore is true, the load-more button is the first list item, above the
                // comments.
                if (hasMore) item { TextButton(onClick = onLoadMore, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.load_more)) } }
                items(comments, key = { it.id }) { comment ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) {
                            // Passes the list, ApiClient.userId, a reply handler that prefills the
                            // input, a delete handler that forwards the comment's id, and the
                            // row's position found with indexOf.
                            commentListItem(comments, ApiClient.userId, { text = "@${it.senderName} " }, { onDelete(it.id) }, comments.indexOf(comment))
                        }
                        // Only the 👍 reaction is counted and shown. The count is 0 when the
                        // comment has no 👍, and then the label has no number. A tap always sends 👍
                        // with the comment's id to onReact.
                        val thumbs = comment.reactions.firstOrNull { it.emoji == "👍" }?.count ?: 0
                        Text(if (thumbs > 0) "👍 $thumbs" else "👍", modifier = Modifier.clickable { onReact(comment.id, "👍") }.padding(8.dp))
                    }
                }
            }
        }
        // The input sits below the list and outside SheetBody, so it stays usable during loading
        // and errors.
        SheetInput({ ChatDialogsLambda3.INSTANCE5() }, isSending, onPost, text) { text = it }
    }
}

/** A message's thread: the parent, its replies (older ones on demand) and a reply field. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ThreadSheet(
    parent: Message, replies: List<Message>, totalCount: Int, hasMore: Boolean, isLoading: Boolean, isSending: Boolean,
    onSend: (String) -> Unit, onLoadMore: () -> Unit, onClose: () -> Unit,
) {
    var text by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onClose) {
        SheetTitle("Thread ($totalCount)")
        // The parent is shown as "sender: content" above the body, so it stays visible while
        // replies load.
        Text("${parent.senderName}: ${parent.content}", modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Error is passed as null, so this sheet never shows error text, only the spinner or the
        // replies.
        SheetBody(isLoading && replies.isEmpty(), null) {
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // As in comments, load-more is the first item, placed above the replies.
                if (hasMore) item { TextButton(onClick = onLoadMore, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.load_more)) } }
                items(replies, key = { it.id }) { reply ->
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                        Text(reply.senderName, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                        Text(reply.content)
                    }
                }
            }
        }
        SheetInput({ Text(stringResource(R.string.thread_reply_placeholder)) }, isSending, onSend, text) { text = it }
    }
}

/**
 * GIF search, sticker packs and custom emoji; a GIF or sticker pick sends it, a custom emoji goes into the message
 * as its :code: ([onInsertEmoji]). Packs are loaded when the stickers tab opens; the sticker store adds and removes them.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun GifStickerSheet(
    gifResults: List<String>, gifLoading: Boolean, onSearchGifs: (String) -> Unit, onSelectGif: (String) -> Unit,
    stickerPacks: List<StickerPack>, stickerPacksLoading: Boolean, onLoadStickerPacks: () -> Unit, onSelectSticker: (String) -> Unit,
    apiBaseUrl: String, onDismiss: () -> Unit,
    customEmojiPacks: List<CustomEmojiPack> = emptyList(), onInsertEmoji: (String) -> Unit = {},
) {
    // 0 emoji, 1 GIF, 2 stickers, 3 custom emoji (the values the tab labels compare with)
    val tab = remember { mutableIntStateOf(1) }
    // The query is remembered for the whole sheet, so it survives switching tabs while the sheet
    // is open.
    var query by remember { mutableStateOf("") }
    var showStore by remember { mutableStateOf(false) }
    // Starts true and is handed to CustomEmojiTab. When that tab sets it to false, the effect
    // keyed on it runs again and calls onDismiss, closing the whole sheet.
    val showPicker = remember { mutableStateOf(true) }
    LaunchedEffect(showPicker.value) { if (!showPicker.value) onDismiss() }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Four tabs with ids 0 to 3 match selectedTabIndex. Each label gets the shared tab state
        // and id + 1.
        TabRow(selectedTabIndex = tab.intValue) {
            for (id in 0..3) Tab(selected = tab.intValue == id, onClick = { tab.intValue = id }, text = { StickerSubTabLambda(tab, id + 1)() })
        }
        if (tab.intValue == 0) {
            // A tapped emoji goes into the message
            FlowRow(Modifier.padding(8.dp)) {
                // All emoji categories are flattened into one flowing list. A tap inserts the
                // emoji without closing the sheet.
                emojiCategories.flatMap { it.emojis }.forEach { emoji ->
                    Text(emoji, fontSize = 28.sp, modifier = Modifier.clickable { onInsertEmoji(emoji) }.padding(6.dp))
                }
            }
        } else if (tab.intValue == 1) {
            OutlinedTextField(
                value = query, onValueChange = { query = it; onSearchGifs(it) },
                placeholder = { ChatDialogsLambda3.INSTANCE11() }, leadingIcon = { ChatDialogsLambda3.INSTANCE12() },
                singleLine = true, modifier = Modifier.fillMaxWidth().padding(12.dp),
            )
            SheetBody(gifLoading, null) {
                // Three fixed columns of 110dp images, with the height capped at 400dp so the grid
                // scrolls inside the sheet.
                LazyVerticalGrid(GridCells.Fixed(3), Modifier.heightIn(max = 400.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(gifResults) { url ->
                        AsyncImage(model = url, contentDescription = "GIF", modifier = Modifier.size(110.dp).clickable { onSelectGif(url) })
                    }
                }
            }
        } else if (tab.intValue == 2) {
            // Runs when the stickers branch enters composition. Packs therefore reload each time
            // the user switches to this tab, not on every recomposition.
            LaunchedEffect(Unit) { onLoadStickerPacks() }
            TextButton(onClick = { showStore = true }, modifier = Modifier.padding(horizontal = 8.dp)) { Text(stringResource(R.string.sticker_store_title)) }
            SheetBody(stickerPacksLoading, null) {
                LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    // Each pack adds two items, keyed id and id + "_stickers", so pack ids must be
                    // distinct.
                    stickerPacks.forEach { pack ->
                        item(key = pack.id) { Text(pack.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(12.dp)) }
                        item(key = pack.id + "_stickers") {
                            FlowRow(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                pack.stickers.forEach { sticker ->
                                    Box(Modifier.size(64.dp).clickable { onSelectSticker(sticker.id) }, contentAlignment = Alignment.Center) {
                                        // The emoji is drawn first and the image is stacked over
                                        // it in the Box, so the emoji shows wherever the image
                                        // draws nothing.
                                        Text(sticker.emoji, fontSize = 28.sp)
                                        // The image URL is built from apiBaseUrl and the sticker's
                                        // fileId, while a tap sends sticker.id.
                                        AsyncImage(model = "$apiBaseUrl/api/v1/stickers/${sticker.fileId}", contentDescription = sticker.emoji, modifier = Modifier.size(64.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            CustomEmojiTab(customEmojiPacks, onInsertEmoji, showPicker)
        }
    }
    // The store opens as a full-width Dialog outside the bottom sheet. Closing it by back or by
    // dismiss reloads the packs, so packs added or removed in the store appear in the tab.
    if (showStore) {
        Dialog(onDismissRequest = { showStore = false; onLoadStickerPacks() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            StickerStoreScreen(onBack = { showStore = false; onLoadStickerPacks() })
        }
    }
}
