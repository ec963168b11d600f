package com.lanlaro.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.pandatalk.app.debug.R

fun checkMediaFileSizes(
    uris: List<Uri>,
    context: Context,
    fileSizeError: MutableState<String?>
) {
    uris.forEach { uri ->
        try {
            val resolver = context.contentResolver
            val mime = resolver.getType(uri) ?: ""
            // If no descriptor is returned, size is 0 and the file passes.
            val size = resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0L
            // Limit: the maximum file size saved in Data and storage (50 MB unless changed), for every MIME type.
            if (size > context.getSharedPreferences("mars_data_storage", Context.MODE_PRIVATE).getInt("max_file_size", 50) * 1024L * 1024) {
                fileSizeError.value = context.getString(
                    if (mime.startsWith("video/")) R.string.file_too_large_video else R.string.file_too_large_image
                )
                // Stops at the first oversized file; the error is never cleared here.
                return
            }
        } catch (e: Exception) {
            // Unreadable entries are skipped
        }
    }
}
