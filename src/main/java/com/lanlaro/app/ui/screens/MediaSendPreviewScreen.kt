/*
 * Shows the picked media in a swipeable pager on black, with a thumbnail strip when there is more
 * than one item, a compress switch and a caption field with a send button. The caller owns the
 * selection. Removing an item only reports the shortened list through onMediaChange, and the
 * screen then redraws from the new uris. Caption and compress live only in this composition and go
 * to onSend together. The size check runs again for every new list, and its message both appears
 * as text and disables sending.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.pandatalk.app.debug.R
import kotlinx.coroutines.launch

/** Preview of picked media before sending, with a caption and a compress choice. */
@Composable
fun MediaSendPreviewScreen(
    uris: List<Uri>,
    onSend: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
    onMediaChange: (List<Uri>) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember with no keys, so the caption and the compress choice survive a change of
    // selection but are not saved across a configuration change.
    var caption by remember { mutableStateOf("") }
    var compress by remember { mutableStateOf(true) }
    // Null means the last check raised no message; any text here is shown under the thumbnails and
    // turns the send button off.
    val fileSizeError = remember { mutableStateOf<String?>(null) }
    // Checked again whenever the selection changes, so removing the file that was too large clears the error
    LaunchedEffect(uris) {
        // Reset first, so a message from the previous list does not carry over into this run.
        fileSizeError.value = null
        checkMediaFileSizes(uris, context, fileSizeError)
    }
    // The page count is read through the lambda, so the pager follows the list length after a
    // removal, e.g. three items become two pages.
    val pagerState = rememberPagerState { uris.size }
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss) { NewChatScreenLambda1(4)() }
            // The spacer pushes the remove button to the right edge. That button uses List minus,
            // which drops only the first occurrence of the URI, so a URI picked twice stays in the
            // list once.
            Spacer(Modifier.weight(1f))
            // Removes the item on screen; removing the last one closes the preview
            IconButton(onClick = { uris.getOrNull(pagerState.currentPage)?.let { onMediaChange(uris - it) } }) { NewChatScreenLambda1(5)() }
        }
        HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth()) { page -> MediaSendPreviewItemContent(uris)(this, page) }
        // With a single item the strip would only repeat the pager, so it appears from two items
        // on.
        if (uris.size > 1) {
            LazyRow(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The white border marks the thumbnail whose index equals the pager's current
                // page. A tap launches animateScrollToPage in the remembered scope, because it is
                // a suspend function and the click handler is not.
                itemsIndexed(uris) { index, uri ->
                    AsyncImage(
                        model = uri,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp).clip(RoundedCornerShape(6.dp))
                            .then(if (index == pagerState.currentPage) Modifier.border(2.dp, Color.White, RoundedCornerShape(6.dp)) else Modifier)
                            .clickable { scope.launch { pagerState.animateScrollToPage(index) } },
                    )
                }
            }
        }
        fileSizeError.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
        }
        // The switch starts on, so sending without touching it passes true for compress.
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.media_preview_compress), color = Color.White, modifier = Modifier.weight(1f))
            Switch(checked = compress, onCheckedChange = { compress = it })
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The caption goes to onSend exactly as typed, and an empty caption is allowed.
            TextField(
                value = caption,
                onValueChange = { caption = it },
                placeholder = { NewChatScreenLambda1(6)() },
                modifier = Modifier.weight(1f),
            )
            // A file over its size limit keeps the selection from being sent
            IconButton(onClick = { onSend(caption, compress) }, enabled = fileSizeError.value == null && uris.isNotEmpty()) {
                NewChatScreenLambda1(7)()
            }
        }
    }
}
