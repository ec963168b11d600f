/*
 * Supplies the media viewer's top bar and the work behind its buttons: saving an item into the
 * shared media store, sharing it through a cached file, and opening its address in another app.
 * The bar only calls back. The caller owns the menu's open state, which it passes in as showMenu
 * and changes through onShowMenuChange. saveMediaToGallery and shareMedia are suspend functions
 * that download and write on the IO dispatcher and show their toasts on the main one. Both get
 * their bytes from downloadMedia, which prefers the app's local copy from MediaDownloads and
 * otherwise fetches the address that mediaUrl resolves, using the shared OkHttp client.
 */
package com.lanlaro.app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.viewmodel.MediaDownloads
import com.pandatalk.app.debug.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Top bar of the media viewer: sender and time, download and share, and a menu for the rest. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    senderName: String,
    timeLabel: String,
    onBack: () -> Unit,
    onDownload: () -> Unit,
    onShare: () -> Unit,
    onOpenExternally: () -> Unit,
    onReply: (() -> Unit)?,
    showMenu: Boolean,
    onShowMenuChange: (Boolean) -> Unit,
) {
    TopAppBar(
        title = {
            Column {
                // The sender's name sits above a smaller, 70% opaque time label, both in white to
                // stand out on the half-transparent black bar.
                Text(senderName, color = Color.White, fontSize = 16.sp)
                Text(timeLabel, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) { RegisterScreenLambda1(10)() }
        },
        actions = {
            IconButton(onClick = onDownload) {
                // Download and share are direct buttons, and each only calls back; the caller
                // chooses what runs, such as saveMediaToGallery or shareMedia.
                Icon(Icons.Default.Download, stringResource(R.string.content_desc_download), tint = Color.White)
            }
            IconButton(onClick = onShare) {
                Icon(Icons.Default.Share, stringResource(R.string.content_desc_share), tint = Color.White)
            }
            Box {
                // The overflow button only asks the caller to open the menu. The menu appears once
                // the caller passes showMenu as true.
                IconButton(onClick = { onShowMenuChange(true) }) {
                    Icon(Icons.Default.MoreVert, stringResource(R.string.content_desc_more_options), tint = Color.White)
                }
                // A dismiss asks the caller to close the menu. Every item also closes it first and
                // then runs its action, so the menu is gone before any new screen or app opens.
                DropdownMenu(expanded = showMenu, onDismissRequest = { onShowMenuChange(false) }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.navigate)) },
                        onClick = { onShowMenuChange(false); onOpenExternally() },
                    )
                    // The reply entry exists only when a reply handler is given, so passing null
                    // hides it.
                    if (onReply != null) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.reply)) },
                            onClick = { onShowMenuChange(false); onReply() },
                        )
                    }
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Black.copy(alpha = 0.5f)),
    )
}

/** Downloads the item into the device's Pictures, Movies or Downloads and says how it went. */
suspend fun saveMediaToGallery(context: Context, item: MediaItem) {
    val attachment = item.attachment
    val name = attachment.fileName()
    // All download and write work runs on the IO dispatcher inside runCatching. Any failure,
    // whether network, HTTP status, insert or stream, ends as saved = false instead of an
    // exception.
    val saved = withContext(Dispatchers.IO) {
        runCatching {
            val bytes = downloadMedia(context, item)
            val resolver = context.contentResolver
            // Chooses the collection and folder as a pair: images go to Pictures and videos to
            // Movies. Anything else goes to Downloads, using the Downloads collection on Android
            // 10 (Q) and later and the generic external files collection before that.
            val (collection, folder) = when {
                attachment.isImage() -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_PICTURES
                attachment.isVideo() -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MOVIES
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Downloads.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_DOWNLOADS
                else -> MediaStore.Files.getContentUri("external") to Environment.DIRECTORY_DOWNLOADS
            }
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                // The MIME type is written only when the attachment has one; otherwise the column
                // is left out.
                attachment.mimeType?.let { put(MediaStore.MediaColumns.MIME_TYPE, it) }
                // RELATIVE_PATH exists only from Q on. Below Q the folder chosen above is not
                // written anywhere.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            }
            // A null insert result is turned into an exception so that it counts as a failure.
            val uri = resolver.insert(collection, values) ?: throw IOException("insert failed")
            // use closes the stream after the single write. A null stream is also turned into a
            // failure.
            resolver.openOutputStream(uri)?.use { it.write(bytes) } ?: throw IOException("no output stream")
        }.isSuccess
    }
    // The toast runs on the main thread. Every kind of failure gets the same generic error text.
    withContext(Dispatchers.Main) {
        Toast.makeText(context, if (saved) R.string.quick_register_saved else R.string.error_generic, Toast.LENGTH_SHORT).show()
    }
}

/** Downloads the item into the cache and offers it to other apps. */
suspend fun shareMedia(context: Context, item: MediaItem) {
    val attachment = item.attachment
    val file = withContext(Dispatchers.IO) {
        runCatching {
            File(context.cacheDir, "shared").apply { mkdirs() }.resolve(attachment.fileName()).apply { writeBytes(downloadMedia(context, item)) }
        }.getOrNull()
    }
    if (file == null) {
        // Every failure is reported as a network error, including one that came from writing the
        // file.
        withContext(Dispatchers.Main) { Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show() }
        return
    }
    // getUriForFile throws if the cache's shared folder is not among the paths configured for the
    // provider with this authority.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = attachment.mimeType ?: "*/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the receiving app open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK allows starting from a context that is not an activity. The chooser is given no
    // title.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Opens the item's address in whatever app handles its type. */
fun openMediaExternally(context: Context, item: MediaItem) {
    val view = Intent(Intent.ACTION_VIEW).apply {
        // Unlike sharing, this hands over the remote address itself, not a downloaded copy.
        setDataAndType(Uri.parse(mediaUrl(item)), item.attachment.mimeType ?: "*/*")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // startActivity throws when no app handles the intent. runCatching turns that into a generic
    // error toast instead of a crash.
    runCatching { context.startActivity(view) }
        .onFailure { Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show() }
}

/**
 * Both the external view and the server download take their address from here.
 */
private fun mediaUrl(item: MediaItem): String = com.lanlaro.app.ui.components.resolveMediaUrl(item.attachment.url)

/** The item's bytes: the copy already downloaded into the app when there is one, else fetched from the server. */
private fun downloadMedia(context: Context, item: MediaItem): ByteArray =
    MediaDownloads.localCopy(context, item.attachment).takeIf { it.exists() }?.readBytes()
        ?: ApiClient.okHttpClient.newCall(Request.Builder().url(mediaUrl(item)).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // Reached only when no local file exists. A non-2xx status or a missing body throws
            // IOException. execute blocks, so both callers run this inside
            // withContext(Dispatchers.IO) and runCatching. Both paths load the whole file into
            // memory.
            response.body?.bytes() ?: throw IOException("empty body")
        }
