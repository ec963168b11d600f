/*
 * Packs many small UI callbacks into one no-argument function object, where each instance holds
 * two untyped captured values and an integer that picks the action. invoke handles cases 10 and 18
 * itself and returns a computed value: a date label or a load-more flag. Every other id goes to
 * invokeAction and returns Unit. Each case casts first and second to the types it expects, so a
 * caller must pair every typeId with values of exactly those types or the cast throws.
 */
package com.lanlaro.app.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.UriHandler
import androidx.media3.exoplayer.ExoPlayer

import com.lanlaro.app.data.AccountVault
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.BannedUser
import com.lanlaro.app.data.model.BannedWord
import com.lanlaro.app.data.model.CallLink
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.data.model.FingerprintData
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.ReplyToInfo
import com.lanlaro.app.data.model.SavedMessage
import com.lanlaro.app.data.model.Session
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.data.model.UrlPreview
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserStatus
import com.lanlaro.app.ui.navigation.lanlaRoNavGraphBlock
import com.lanlaro.app.ui.navigation.routes.settingsRoutesBlock
import com.lanlaro.app.ui.screens.DiscoverScreenState
import com.lanlaro.app.ui.screens.MediaItem
import com.lanlaro.app.ui.screens.TopicChip
import com.lanlaro.app.ui.screens.VaultFolder
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.MediaGalleryState
import com.lanlaro.app.viewmodel.SearchFilter
import com.pandatalk.app.debug.R

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Shared no-argument callback; [typeId] selects which UI action runs on [first] and [second]. */
@Suppress("UNCHECKED_CAST")
class ReplyQuoteLambda(
    val first: Any?,
    val typeId: Int,
    val second: Any?,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Builds a case-20 callback with the arguments swapped: the function becomes first and the
     * item becomes second.
     */
    constructor(item: MediaItem?, function: Function1<*, *>) : this(function, 20, item)

    /**
     * Returns a String for case 10, a Boolean for case 18, and Unit for every other id.
     */
    override fun invoke(): Any? {
        when (typeId) {
            10 -> {
                // Label of the nearest date header at or above the first visible item
                val info = (first as LazyListState).layoutInfo.visibleItemsInfo.firstOrNull()
                if (info != null) {
                    // Walks backwards from the first visible index to 0, so a header scrolled
                    // above the viewport still labels the visible group. For example, with first
                    // visible index 7 and headers at 2 and 5, the loop returns the label at 5.
                    for (index in info.index downTo 0) {
                        // getOrNull turns an index past the end of the list into null, and that
                        // index is then skipped instead of throwing.
                        val entry = (second as List<*>).getOrNull(index) as MessageListItem?
                        if (entry != null && entry is MessageListItem.DateHeader) {
                            return entry.label
                        }
                    }
                }
                // Empty label when nothing is visible or no header lies at or above the first
                // visible item.
                return ""
            }
            18 -> {
                // Whether the gallery should load its next page
                val state = first as LazyListState
                val info = state.layoutInfo.visibleItemsInfo.lastOrNull()
                var shouldLoad = false
                // Fires within the last four items. With 30 items the threshold is 26, so a last
                // visible index of 26 or more qualifies. With nothing visible the index counts as
                // 0, which passes only when there are 4 items or fewer.
                if ((info?.index ?: 0) >= state.layoutInfo.totalItemsCount - 4) {
                    val galleryState = second as State<MediaGalleryState>
                    // A null cursor means there is no further page, and isLoadingMore blocks a
                    // second request while one is running.
                    if (galleryState.value.cursor != null && !galleryState.value.isLoadingMore) {
                        shouldLoad = true
                    }
                }
                return shouldLoad
            }
            else -> {
                invokeAction()
                return Unit
            }
        }
    }

    fun invokeAction() {
        // Ids without their own branch, including 10 and 18, reach the final else, which treats
        // first as a callback and second as a VaultFolder.
        when (typeId) {
            // A null callback makes this case do nothing.
            0 -> (first as ((Any?) -> Unit)?)?.invoke((second as ReplyToInfo).messageId)
            1 -> (first as (Any?) -> Unit).invoke(second as BottomNavTab)
            2 -> {
                // The toggle follows the state flag rather than asking the player; setting
                // playWhenReady resumes playback.
                val isPlaying = (second as MutableState<Boolean>).value
                val player = first as ExoPlayer
                if (isPlaying) {
                    player.pause()
                } else {
                    player.playWhenReady = true
                }
            }
            // Runs the first callback, then the second.
            3 -> {
                (first as () -> Unit).invoke()
                (second as () -> Unit).invoke()
            }
            4 -> {
                val preview = first as UrlPreview
                val url = if (preview.url.startsWith("http")) preview.url else "https://" + preview.url
                try {
                    (second as UriHandler).openUri(url)
                } catch (_: Exception) {
                }
            }
            5 -> try {
                val context = second as Context
                // Prefers the in-memory user id and falls back to the stored "active_user_id"
                // preference; with neither, nothing is written.
                val userId = ApiClient.userId
                    ?: (first as SharedPreferences).getString("active_user_id", null)
                if (userId != null) {
                    // Prefer the live token, otherwise the one stored for this account
                    val token = ApiClient.token?.takeIf { !it.isBlank() }
                        ?: AccountVault.loadAccounts(context).firstOrNull { it.user_id == userId }?.access_token
                    // The vault is updated only with a non-blank token, with an empty string as
                    // the last argument. Any exception in this case is ignored.
                    if (token != null && !token.isBlank()) {
                        AccountVault.updateAccountToken(context, userId, token, "")
                    }
                }
            } catch (_: Exception) {
            }
            6 -> {
                val model = first as AuthViewModel
                val context = second as Context
                // The new scope has its own job, so this work is not cancelled along with the
                // caller's scope.
                CoroutineScope(Dispatchers.Main).launch { lanlaRoNavGraphBlock(context, model) }
            }
            7 -> {
                val context = first as Context
                // The toast appears before the work starts in the caller's scope, so cancelling
                // that scope cancels the work.
                Toast.makeText(context, context.getString(R.string.update_checking), Toast.LENGTH_SHORT).show()
                (second as CoroutineScope).launch { settingsRoutesBlock(context) }
            }
            // Stores only the link id, whereas cases 9, 13 and 17 store the whole object.
            8 -> (second as MutableState<Any?>).value = (first as CallLink).id
            9 -> (second as MutableState<Any?>).value = first as ChannelSubscriber
            11 -> (first as (Any?) -> Unit).invoke((second as User).id)
            // Opens the image picker only while the list holds fewer than 120 entries; at 120 or
            // more the tap does nothing.
            12 -> if ((first as SnapshotStateList<*>).size < 120) {
                (second as ManagedActivityResultLauncher<String, *>).launch("image/*")
            }
            13 -> (second as MutableState<Any?>).value = first as Session
            14 -> (first as (Any?) -> Unit).invoke((second as TopicChip).key)
            15 -> (first as (Any?) -> Unit).invoke((second as DiscoverScreenState).query)
            16 -> (first as ((Any?) -> Unit)?)?.invoke((second as BannedWord).id)
            17 -> (second as MutableState<Any?>).value = first as BannedUser
            19 -> {
                val item = first as MediaItem?
                if (item != null) {
                    val context = second as Context
                    val attachment = item.attachment
                    try {
                        // Relative attachment paths are joined to the API base URL with its
                        // "/api/v1/" suffix removed. For example, a base of "X/api/v1/" becomes
                        // "X" before the path is appended.
                        val base = ApiClient.baseUrl.removeSuffix("/api/v1/")
                        val url = if (attachment.url.startsWith("http")) attachment.url else base + attachment.url
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(attachment.originalName, url))
                        Toast.makeText(context, R.string.media_viewer_copy_url_toast, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        // Any failure is reported to the user with the exception message instead
                        // of crashing.
                        Toast.makeText(context, "Copy failed: " + e.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            20 -> {
                // A null item makes the call do nothing.
                val item = second as MediaItem?
                if (item != null) {
                    (first as (Any?) -> Unit).invoke(item.attachment)
                }
            }
            // Passes false to the first callback, then runs the second.
            21 -> {
                (first as (Any?) -> Unit).invoke(false)
                (second as () -> Unit).invoke()
            }
            22 -> (first as (Any?) -> Unit).invoke((second as SavedMessage).messageId)
            23 -> {
                // Passes the chat id first and the message id second.
                val message = second as SavedMessage
                (first as (Any?, Any?) -> Unit).invoke(message.chatId, message.messageId)
            }
            24 -> (first as (Any?) -> Unit).invoke(second as SearchFilter)
            25 -> {
                val message = second as Message
                (first as (Any?, Any?) -> Unit).invoke(message.chatId, message.id)
            }
            26 -> (first as (Any?) -> Unit).invoke((second as FingerprintData).userId)
            27 -> (first as (Any?) -> Unit).invoke((second as UserStatus).id)
            28 -> (second as MutableState<Any?>).value = (first as Topic).id
            else -> (first as (Any?) -> Unit).invoke(second as VaultFolder)
        }
    }
}
