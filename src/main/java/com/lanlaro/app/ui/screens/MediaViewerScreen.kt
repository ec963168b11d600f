/*
 * Shows a full-screen viewer on black: a pager of media items whose addresses are first made
 * whole, with top and bottom overlays drawn over it while showControls is true. The showControls
 * and showMenu flags are created here and handed to both the page content and the top bar content,
 * so those work on the same state as this screen. One pager state is shared by the pages, the top
 * bar, the copy-link row and the thumbnails, so each of them acts on the current page. The system
 * back action is routed to onBack.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lanlaro.app.ui.components.CopyLinkIcon
import com.lanlaro.app.ui.components.CopyLinkText
import com.lanlaro.app.ui.components.ReplyQuoteLambda
import com.lanlaro.app.ui.components.resolveMediaUrl
import com.lanlaro.app.ui.navigation.routes.mediaThumbnailItem
import com.lanlaro.app.ui.navigation.routes.mediaViewerPage

/**
 * Full-screen viewer of [items], opened on [initialPage]: swipe between them, zoom a photo, play a video. A tap shows
 * or hides the bars: on top back, save, share and open elsewhere (and reply, when [onReply] is set); below copy the
 * link and the thumbnails.
 */
@Composable
fun MediaViewerScreen(items: List<MediaItem>, initialPage: Int, onBack: () -> Unit, onReply: ((MediaItem) -> Unit)? = null) {
    // Opens on initialPage. The page count is read from items.size through the lambda.
    val pagerState = rememberPagerState(initialPage) { items.size }
    val showControls = remember { mutableStateOf(true) }
    val showMenu = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Addresses as the server gives them are relative to its API, so the viewer works with whole ones
    val shown = remember(items) { items.map { it.copy(attachment = it.attachment.copy(url = resolveMediaUrl(it.attachment.url))) } }
    // Takes the thumbnail address when there is one and otherwise the already resolved full
    // address. It is keyed on shown, so it is rebuilt only when the items change.
    val thumbnails = remember(shown) { shown.map { Uri.parse(resolveMediaUrl(it.attachment.thumbnailUrl ?: it.attachment.url)) } }
    // System back calls onBack instead of the default back handling.
    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page -> mediaViewerPage(shown, pagerState, showControls, showMenu, page) }
        // Later children of the Box draw on top, so these overlays lie over the pager, and they
        // are composed only while the flag is true.
        if (showControls.value) {
            Box(Modifier.align(Alignment.TopCenter).fillMaxWidth()) {
                VaultScreenContent(shown, pagerState, onBack, onReply, showMenu, scope, context)(null)
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(8.dp)) {
                Row(
                    Modifier.clickable { ReplyQuoteLambda(shown.getOrNull(pagerState.currentPage), 19, context)() }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CopyLinkIcon()
                    Spacer(Modifier.width(8.dp))
                    CopyLinkText()
                }
                // With a single item there is nothing to jump to, so the thumbnail strip appears
                // from two items on.
                if (shown.size > 1) {
                    LazyRow(Modifier.padding(top = 4.dp)) {
                        items(shown.size) { index -> mediaThumbnailItem(thumbnails, pagerState, shown, scope, index) }
                    }
                }
            }
        }
    }
}
