package com.lanlaro.app.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.FileAttachment
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.ui.components.resolveMediaUrl
import com.pandatalk.app.debug.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

/**
 * Downloads of message files into the app's storage, on [scope]: their progress (0..1 by message id) goes to
 * [progress]; a paused one keeps its progress and its partial file and is listed in [paused].
 */
class MediaDownloads(
    private val scope: CoroutineScope,
    private val progress: MutableStateFlow<Map<String, Float>>,
    private val paused: MutableStateFlow<Set<String>>,
) {
    private val running = ConcurrentHashMap<String, Job>()
    /** Paused or cancelled downloads that may still be writing their last chunk. */
    private val stopping = ConcurrentHashMap<String, Job>()

    /**
     * A tap on [message]'s file: pauses its download while it runs, else starts or resumes it; a file already
     * downloaded goes straight to [onDone], as does one whose download ends.
     */
    fun toggle(context: Context, message: Message, onDone: (File) -> Unit) {
        val attachment = message.fileAttachment ?: return
        val id = message.id
        val target = localCopy(context, attachment)
        when {
            running.containsKey(id) -> {
                running.remove(id)?.let { it.cancel(); stopping[id] = it }
                paused.update { it + id }
            }
            target.exists() -> onDone(target)
            else -> start(context.applicationContext, id, attachment, target, onDone)
        }
    }

    /** Starts fetching [message]'s file unless it is on its way, paused or already here. */
    fun prefetch(context: Context, message: Message) {
        val attachment = message.fileAttachment ?: return
        val target = localCopy(context, attachment)
        if (!running.containsKey(message.id) && message.id !in paused.value && !target.exists()) start(context.applicationContext, message.id, attachment, target) {}
    }

    /** Stops the download of message [id] and drops what it had fetched. */
    fun cancel(context: Context, message: Message) {
        val attachment = message.fileAttachment ?: return
        val stopped = running.remove(message.id)?.also { it.cancel(); stopping[message.id] = it } ?: stopping[message.id]
        progress.update { it - message.id }
        paused.update { it - message.id }
        // Once the download has written its last chunk
        scope.launch { stopped?.join(); partOf(localCopy(context, attachment)).delete() }
    }

    private fun start(context: Context, id: String, attachment: FileAttachment, target: File, onDone: (File) -> Unit) {
        paused.update { it - id }
        progress.update { it + (id to (progress.value[id] ?: 0f)) }
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // A resumed download waits until the paused one has let go of the partial file
                stopping.remove(id)?.join()
                withContext(Dispatchers.IO) {
                    val part = partOf(target)
                    // A chunk that lands after a pause or cancel leaves the progress as they left it
                    fetchInto(resolveMediaUrl(attachment.url), part) { done -> progress.update { if (isActive) it + (id to done) else it } }
                    if (!part.renameTo(target)) throw IOException("cannot keep $target")
                }
                progress.update { it - id }
                onDone(target)
            } catch (e: IOException) {
                progress.update { it - id }
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show()
            } finally {
                running.remove(id, coroutineContext[Job])
            }
        }
        running[id] = job
        job.start()
    }

    companion object {
        /** Where [attachment] is kept once downloaded: the app's files, under its file id and name. */
        fun localCopy(context: Context, attachment: FileAttachment): File {
            val name = attachment.fileName()
            val key = attachment.fileId.ifBlank { Integer.toHexString(attachment.url.hashCode()) }
            return File(File(context.filesDir, "downloads"), "$key-${name.replace('/', '_')}")
        }

        private fun partOf(target: File) = File(target.path + ".part")

        /**
         * Appends to [part] what it lacks of [url]: it asks for the bytes after those it holds, and starts over when
         * the server sends the whole file instead. [onProgress] gets the share held after each chunk.
         */
        suspend fun fetchInto(url: String, part: File, onProgress: (Float) -> Unit) {
            part.parentFile?.mkdirs()
            val held = if (part.exists()) part.length() else 0L
            val request = Request.Builder().url(url).apply { if (held > 0) header("Range", "bytes=$held-") }.build()
            ApiClient.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("empty body")
                val resumed = response.code == 206
                var done = if (resumed) held else 0L
                val total = done + body.contentLength()
                FileOutputStream(part, resumed).use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            done += read
                            if (total > 0) onProgress(done.toFloat() / total)
                        }
                    }
                }
            }
        }

        /**
         * Opens [url] in the app that handles it: a downloaded file ("file:" or a path) through the file provider
         * with the type its name gives, anything else as an address resolved against the server.
         */
        fun open(context: Context, url: String) {
            val uri = Uri.parse(url)
            val intent = if (uri.scheme == "file" || url.startsWith("/")) {
                val file = File(uri.path ?: url)
                val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
                Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file), type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(resolveMediaUrl(url)))
            }
            try {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
