/*
 * Builds a Jetpack Compose settings page for storage use, cache clearing, auto-download presets,
 * media limits and proxy fields. DataStorageScreen takes storage stats and loading and error flags
 * from its caller, but only the usage card uses them. The other three cards read SharedPreferences
 * themselves, seed Compose state from it when they enter composition, and write each change
 * straight back with apply(). StorageUsageCard and StorageBar each derive the same four categories
 * from StorageStats.breakdown, and formatFileSize turns byte counts into text with localized unit
 * names for both.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.StorageStats
import com.lanlaro.app.ui.components.DataStorageSkeleton
import com.pandatalk.app.debug.R

// ─── Storage category colors ───────────────────────────────────────

private val ColorPhotos = com.lanlaro.app.ui.theme.InfoBlue
/**
 * These four colors are shared by the StorageBar segments and the LegendItem dots, so each legend
 * entry matches the color of its bar segment.
 */
private val ColorVideos = com.lanlaro.app.ui.theme.Purple
private val ColorFiles = com.lanlaro.app.ui.theme.Accent
private val ColorOther = com.lanlaro.app.ui.theme.TextMuted

/**
 * Data & Storage settings sub-page.
 *
 * Shows:
 * - Storage usage breakdown with color-coded linear progress bar
 * - Used space, compared with the device capacity when it can be read
 * - Clear cache button with progress and success states
 * - Auto-download settings summary (tap a row to cycle its preset)
 * - Media download limits (max file size, photo quality)
 * - Proxy settings (SOCKS5 / HTTP)
 *
 * @param storageStats storage statistics, or null if none are available
 * @param isLoading shows a skeleton while true
 * @param error error message, if any
 * @param onBack navigate back
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DataStorageScreen(
    storageStats: StorageStats?,
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
) {
    // The scroll state is remembered here, above the loading branch, so the scroll position
    // survives recomposition; only the loaded content uses it.
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The bar has an empty title and carries only the back button, which calls onBack
        // directly.
        TopAppBar(
            title = {},
            navigationIcon = {
                IconButton(onClick = onBack) {
                    androidx.compose.material3.Icon(
                        Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(28.dp),
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        )

        // While loading, the skeleton replaces all four cards, so the clear button and the
        // settings rows cannot be reached. Because the cards leave composition, their remembered
        // state is read again from SharedPreferences when loading ends.
        if (isLoading) {
            // Skeleton shimmer placeholder
            DataStorageSkeleton()
        } else {
            // verticalScroll comes before padding, so the 16 dp padding belongs to the scrolled
            // content and scrolls with it rather than framing the viewport.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(16.dp),
            ) {
                // ── Storage Usage ───────────────────────────────────
                SectionTitle(stringResource(R.string.section_storage_usage))
                Spacer(Modifier.height(8.dp))
                // Only this card receives storageStats and error. The auto-download, limits and
                // proxy cards take no parameters and depend only on SharedPreferences.
                StorageUsageCard(
                    storageStats = storageStats,
                    error = error,
                )

                // ── Auto-Download ───────────────────────────────────
                Spacer(Modifier.height(24.dp))
                SectionTitle(stringResource(R.string.section_auto_download))
                Spacer(Modifier.height(8.dp))
                // AutoDownloadCard stores its switches in the "mars_media_download" preferences
                // file, while LimitsCard and ProxyCard share the "mars_data_storage" file under
                // separate keys.
                AutoDownloadCard()

                // ── Media Download Limits ───────────────────────────
                Spacer(Modifier.height(24.dp))
                SectionTitle(stringResource(R.string.section_limits))
                Spacer(Modifier.height(8.dp))
                LimitsCard()

                // ── Proxy ───────────────────────────────────────────
                Spacer(Modifier.height(24.dp))
                SectionTitle(stringResource(R.string.section_proxy))
                Spacer(Modifier.height(8.dp))
                ProxyCard()

                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

// ─── Storage Usage Section ──────────────────────────────────────────

@Composable
private fun StorageUsageCard(
    storageStats: StorageStats?,
    error: String?,
) {
    // The context is used for formatFileSize and string lookups, and it is also captured by the IO
    // coroutine to find the cache directories.
    val context = LocalContext.current
    // This scope is tied to the card's place in composition, so it is cancelled when the card
    // leaves composition.
    val scope = rememberCoroutineScope()
    // isClearing drives the button's enabled flag, the spinner and the label; clearDone keeps the
    // cleared label on screen after a run finishes.
    var isClearing by remember { mutableStateOf(false) }
    var clearDone by remember { mutableStateOf(false) }
    // The first tap asks for a second one (StorageUsageCardSlot's confirm label); the second clears.
    val confirmClear = remember { mutableStateOf(false) }
    // The device capacity is the data partition's block size times its block count. For example,
    // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which formatFileSize
    // shows as 3.8 plus the GB unit. With no keys it is read once while the card stays in
    // composition, and any exception gives 0, which selects the fallback text below.
    val deviceTotalBytes = remember {
        try {
            val stat = android.os.StatFs(android.os.Environment.getDataDirectory().path)
            stat.blockSizeLong * stat.blockCountLong
        } catch (_: Exception) { 0L }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer)
            .padding(16.dp),
    ) {
        // Stats take priority over error, so an error message appears only when no stats arrived.
        // The clear-cache button below is shown in all three branches.
        if (storageStats != null) {
            // Get breakdown by category
            val photosSize = storageStats.breakdown.find { it.category == "images" }?.size ?: 0L
            val videosSize = storageStats.breakdown.find { it.category == "videos" }?.size ?: 0L
            // Documents and audio are added together into the single files category. For example,
            // 100 bytes of documents plus 50 bytes of audio gives 150.
            val filesSize = (storageStats.breakdown.find { it.category == "documents" }?.size ?: 0L) +
                          (storageStats.breakdown.find { it.category == "audio" }?.size ?: 0L)
            // Other is whatever the three named categories leave out of filesSize, and it is
            // floored at 0. For example, 1000 − 400 − 300 − 150 = 150, while known sizes adding up
            // to more than the total give 0.
            val otherSize = (storageStats.filesSize - photosSize - videosSize - filesSize)
                .coerceAtLeast(0L)

            // Storage bar
            StorageBar(
                storageStats = storageStats,
            )

            Spacer(Modifier.height(12.dp))

            // Legend
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The legend lists photos, videos, files and other in the same left-to-right
                    // order as the bar segments, two entries per row.
                    LegendItem(ColorPhotos, stringResource(R.string.category_photos), photosSize)
                    LegendItem(ColorVideos, stringResource(R.string.category_videos), videosSize)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    LegendItem(ColorFiles, stringResource(R.string.category_files), filesSize)
                    LegendItem(ColorOther, stringResource(R.string.category_other), otherSize)
                }
            }

            Spacer(Modifier.height(12.dp))

            // A capacity of 0 means the StatFs read failed, so only the used size is shown,
            // without a total to compare it against.
            val usedText = if (deviceTotalBytes > 0) {
                stringResource(
                    R.string.storage_used_of,
                    formatFileSize(storageStats.filesSize, context),
                    formatFileSize(deviceTotalBytes, context),
                )
            } else {
                stringResource(R.string.storage_used_mb, formatFileSize(storageStats.filesSize, context))
            }
            Text(
                text = usedText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        } else if (error != null) {
            // The error string itself is never displayed. Any non-null error shows the same
            // generic load-failed text.
            Text(
                text = stringResource(R.string.error_load_failed),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )
        } else {
            Text(
                text = stringResource(R.string.msg_no_storage_data),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )
        }

        // Clear cache button
        Spacer(Modifier.height(12.dp))
        // The first tap only arms confirmation and clears any earlier cleared label before
        // returning. The second tap disarms confirmation and starts the clearing, unless a clear
        // is already running.
        OutlinedButton(
            onClick = {
                if (!confirmClear.value) { confirmClear.value = true; clearDone = false; return@OutlinedButton }
                confirmClear.value = false
                if (!isClearing) {
                    // Both flags are set on the main thread before the coroutine starts. Because
                    // enabled is !isClearing, the button is disabled before the IO work begins, so
                    // repeated taps cannot start a second job.
                    isClearing = true
                    clearDone = false
                    // Delete cache directory and external cache
                    scope.launch(Dispatchers.IO) { try {
                        // listOfNotNull drops externalCacheDir when it is null, which Android
                        // returns when external storage is not available.
                        val cacheDirs = listOfNotNull(
                            context.cacheDir,
                            context.externalCacheDir,
                        )
                        // Each directory is removed with deleteRecursively, and its Boolean result
                        // is not checked. Only a thrown exception skips the line that sets
                        // clearDone.
                        cacheDirs.forEach { dir ->
                            if (dir.exists()) {
                                dir.deleteRecursively()
                            }
                        }
                        // This is reached only when no exception was thrown during the loop.
                        // Only the next tap on the button sets it back to false.
                        clearDone = true
                    } catch (_: Exception) {}
                    // This line runs after the try/catch whether the deletion succeeded or threw,
                    // so the button is always enabled again once the coroutine finishes.
                    isClearing = false }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            enabled = !isClearing,
            content = {
                if (isClearing) {
                    // The small spinner sits before the label inside the button's row content,
                    // only while isClearing is true.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                if (confirmClear.value) StorageUsageCardSlot(remember(clearDone) { mutableStateOf(clearDone) }, confirmClear, 0)(this)
                else Text(
                    text = when {
                        // clearDone is checked before isClearing. A new run resets clearDone at
                        // its start, so during a run the clearing label shows; after a successful
                        // run the cleared label stays until the next tap.
                        clearDone -> stringResource(R.string.cache_cleared)
                        isClearing -> stringResource(R.string.clearing_cache)
                        else -> stringResource(R.string.clear_cache)
                    },
                    fontSize = 14.sp,
                )
            },
        )
    }
}

/**
 * Draws one legend entry: a colored dot followed by the label and, when the size is known, the
 * formatted size.
 */
@Composable
private fun LegendItem(
    color: Color,
    label: String,
    sizeBytes: Long = 0L,
) {
    val context = LocalContext.current
    // A size of 0 or less adds no suffix, so an empty category shows its label alone. For example,
    // 1536 bytes adds " · 1.5" followed by the KB unit string.
    val sizeText = if (sizeBytes > 0) " · ${formatFileSize(sizeBytes, context)}" else ""
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 8 dp box with a 4 dp corner radius is fully rounded, which draws a circle in the
        // category color.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(color),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = label + sizeText,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}

/**
 * Animated storage bar showing proportional segments for each category.
 * Renders a horizontal [LinearProgressIndicator]-style bar with [animateFloatAsState] per segment.
 */
@Composable
private fun StorageBar(
    storageStats: StorageStats,
) {
    // The total is floored at 1 so the divisions below never divide by zero. With filesSize 0,
    // every fraction becomes its size divided by 1.
    val safeTotal = storageStats.filesSize.coerceAtLeast(1L)
    val photosSize = storageStats.breakdown.find { it.category == "images" }?.size ?: 0L
    val videosSize = storageStats.breakdown.find { it.category == "videos" }?.size ?: 0L
    val filesSize = (storageStats.breakdown.find { it.category == "documents" }?.size ?: 0L) +
                  (storageStats.breakdown.find { it.category == "audio" }?.size ?: 0L)
    // Unlike the card, other is taken from safeTotal, so the four sizes add up to the total
    // whenever the named categories fit inside it, and the fractions then add up to 1.
    val otherSize = (safeTotal - photosSize - videosSize - filesSize).coerceAtLeast(0L)
    // Worked example: total 1000, images 400, videos 300, documents plus audio 150, other 150
    // gives fractions 0.4, 0.3, 0.15 and 0.15.
    val photosFraction = photosSize.toFloat() / safeTotal
    val videosFraction = videosSize.toFloat() / safeTotal
    val filesFraction = filesSize.toFloat() / safeTotal
    val otherFraction = otherSize.toFloat() / safeTotal

    // On first composition animateFloatAsState starts at its target, so the bar appears without
    // animating. Later changes to the stats move each segment over 600 ms, and the label only
    // names the animation for tooling.
    val photosAnim by animateFloatAsState(
        targetValue = photosFraction,
        animationSpec = tween(durationMillis = 600),
        label = "images",
    )
    val videosAnim by animateFloatAsState(
        targetValue = videosFraction,
        animationSpec = tween(durationMillis = 600),
        label = "videos",
    )
    val filesAnim by animateFloatAsState(
        targetValue = filesFraction,
        animationSpec = tween(durationMillis = 600),
        label = "files",
    )
    val otherAnim by animateFloatAsState(
        targetValue = otherFraction,
        animationSpec = tween(durationMillis = 600),
        label = "other",
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)),
    ) {
        // Zero-width segments are skipped entirely. Any visible segment gets a weight of at least
        // 0.01, since Row weights must be positive and are shared out relative to one another.
        if (photosAnim > 0f) {
            Box(
                modifier = Modifier
                    .weight(photosAnim.coerceAtLeast(0.01f))
                    .fillMaxHeight()
                    .background(ColorPhotos),
            )
        }
        if (videosAnim > 0f) {
            Box(
                modifier = Modifier
                    .weight(videosAnim.coerceAtLeast(0.01f))
                    .fillMaxHeight()
                    .background(ColorVideos),
            )
        }
        if (filesAnim > 0f) {
            Box(
                modifier = Modifier
                    .weight(filesAnim.coerceAtLeast(0.01f))
                    .fillMaxHeight()
                    .background(ColorFiles),
            )
        }
        if (otherAnim > 0f) {
            Box(
                modifier = Modifier
                    .weight(otherAnim.coerceAtLeast(0.01f))
                    .fillMaxHeight()
                    .background(ColorOther),
            )
        }
        // Filler for remainder of bar
        val remainingFraction = 1f - (photosAnim + videosAnim + filesAnim + otherAnim)
        // The transparent filler takes up whatever share the four segments leave, for example
        // while they animate, so the track background shows through. When the named categories
        // exceed the total, the fractions add up to more than 1, no filler is drawn, and the
        // relative weights stretch the segments across the whole bar.
        if (remainingFraction > 0f) {
            Box(
                modifier = Modifier
                    .weight(remainingFraction.coerceAtLeast(0.01f))
                    .fillMaxHeight()
                    .background(Color.Transparent),
            )
        }
    }
}

// ─── Auto-Download Section ──────────────────────────────────────────

@Composable
private fun AutoDownloadCard() {
    val context = LocalContext.current
    // The preferences handle is remembered without keys, so it is looked up once while this card
    // stays in composition.
    val prefs = remember { context.getSharedPreferences("mars_media_download", Context.MODE_PRIVATE) }
    // Each summary is Compose state built from the stored switches. The defaults given here must
    // match the ones in the click handlers below, or the first summary and the first cycle would
    // disagree.
    var wifiSummary by remember {
        mutableStateOf(autoDownloadSummary(context, prefs.getBoolean("wifi_photos", true), prefs.getBoolean("wifi_videos", true), prefs.getBoolean("wifi_files", true)))
    }
    var mobileSummary by remember {
        // The default presets differ by network: Wi-Fi has all three on, mobile has photos only,
        // and roaming has nothing on.
        mutableStateOf(autoDownloadSummary(context, prefs.getBoolean("mobile_photos", true), prefs.getBoolean("mobile_videos", false), prefs.getBoolean("mobile_files", false)))
    }
    var roamingSummary by remember {
        mutableStateOf(autoDownloadSummary(context, prefs.getBoolean("roaming_photos", false), prefs.getBoolean("roaming_videos", false), prefs.getBoolean("roaming_files", false)))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer),
    ) {
        // The click writes the next preset, then reads the same keys back to rebuild the summary.
        // apply() updates the in-memory preferences at once, so the read sees the new values.
        SettingsRow(
            title = stringResource(R.string.auto_download_wifi),
            subtitle = wifiSummary,
            onClick = {
                cycleAutoDownload(
                    getPhotos = { prefs.getBoolean("wifi_photos", true) },
                    getVideos = { prefs.getBoolean("wifi_videos", true) },
                    getFiles = { prefs.getBoolean("wifi_files", true) },
                    setPhotos = { prefs.edit().putBoolean("wifi_photos", it).apply() },
                    setVideos = { prefs.edit().putBoolean("wifi_videos", it).apply() },
                    setFiles = { prefs.edit().putBoolean("wifi_files", it).apply() },
                )
                wifiSummary = autoDownloadSummary(
                    context,
                    prefs.getBoolean("wifi_photos", true),
                    prefs.getBoolean("wifi_videos", true),
                    prefs.getBoolean("wifi_files", true),
                )
            },
        )
        RowDivider()
        SettingsRow(
            title = stringResource(R.string.auto_download_mobile),
            subtitle = mobileSummary,
            onClick = {
                cycleAutoDownload(
                    getPhotos = { prefs.getBoolean("mobile_photos", true) },
                    getVideos = { prefs.getBoolean("mobile_videos", false) },
                    getFiles = { prefs.getBoolean("mobile_files", false) },
                    setPhotos = { prefs.edit().putBoolean("mobile_photos", it).apply() },
                    setVideos = { prefs.edit().putBoolean("mobile_videos", it).apply() },
                    setFiles = { prefs.edit().putBoolean("mobile_files", it).apply() },
                )
                mobileSummary = autoDownloadSummary(
                    context,
                    prefs.getBoolean("mobile_photos", true),
                    prefs.getBoolean("mobile_videos", false),
                    prefs.getBoolean("mobile_files", false),
                )
            },
        )
        RowDivider()
        SettingsRow(
            title = stringResource(R.string.auto_download_roaming),
            subtitle = roamingSummary,
            onClick = {
                cycleAutoDownload(
                    getPhotos = { prefs.getBoolean("roaming_photos", false) },
                    getVideos = { prefs.getBoolean("roaming_videos", false) },
                    getFiles = { prefs.getBoolean("roaming_files", false) },
                    setPhotos = { prefs.edit().putBoolean("roaming_photos", it).apply() },
                    setVideos = { prefs.edit().putBoolean("roaming_videos", it).apply() },
                    setFiles = { prefs.edit().putBoolean("roaming_files", it).apply() },
                )
                roamingSummary = autoDownloadSummary(
                    context,
                    prefs.getBoolean("roaming_photos", false),
                    prefs.getBoolean("roaming_videos", false),
                    prefs.getBoolean("roaming_files", false),
                )
            },
        )
    }
}

/**
 * Builds the row subtitle from the three switches. The labels of the enabled kinds are joined with
 * ", " in the order photos, videos, files.
 */
private fun autoDownloadSummary(
    context: Context,
    photos: Boolean,
    videos: Boolean,
    files: Boolean,
): String {
    val parts = mutableListOf<String>()
    if (photos) parts.add(context.getString(R.string.auto_download_photos))
    if (videos) parts.add(context.getString(R.string.auto_download_videos))
    if (files) parts.add(context.getString(R.string.auto_download_files))
    // When all three are off, the download-nothing string is returned instead of an empty
    // subtitle.
    return if (parts.isEmpty()) {
        context.getString(R.string.download_nothing)
    } else {
        parts.joinToString(", ")
    }
}

/**
 * Advances an auto-download preset:
 * all → photos + videos → photos only → nothing; any other combination → all.
 */
private fun cycleAutoDownload(
    getPhotos: () -> Boolean,
    getVideos: () -> Boolean,
    getFiles: () -> Boolean,
    setPhotos: (Boolean) -> Unit,
    setVideos: (Boolean) -> Unit,
    setFiles: (Boolean) -> Unit,
) {
    // All three values are read before any write, so the chosen branch depends only on the state
    // before this tap.
    val photos = getPhotos()
    val videos = getVideos()
    val files = getFiles()
    // Trace: all on → files turned off; photos and videos → videos turned off; photos only →
    // everything off; nothing on → else branch → all on, which closes the loop.
    if (photos && videos && files) {
        setPhotos(true)
        setVideos(true)
        setFiles(false)
    } else if (photos && videos && !files) {
        setPhotos(true)
        setVideos(false)
        setFiles(false)
    } else if (photos && !videos && !files) {
        setPhotos(false)
        setVideos(false)
        setFiles(false)
    } else {
        // The else branch also catches combinations outside the cycle, such as videos on with
        // photos off, and resets them to all on.
        setPhotos(true)
        setVideos(true)
        setFiles(true)
    }
}

// ─── Media Download Limits ──────────────────────────────────────────

@Composable
private fun LimitsCard() {
    val context = LocalContext.current
    // This preferences file is also used by ProxyCard, and the two cards keep separate keys in it.
    val prefs = remember { context.getSharedPreferences("mars_data_storage", Context.MODE_PRIVATE) }

    // The stored size is a number of megabytes and defaults to 50, which is one of the four
    // options.
    var maxFileSize by remember { mutableStateOf(prefs.getInt("max_file_size", 50)) }
    var photoQuality by remember { mutableStateOf(prefs.getString("photo_quality", "high") ?: "high") }

    // If the stored value is not in this list, indexOf returns −1, and (−1 + 1) % 4 = 0 makes the
    // next tap pick 25. Otherwise each tap steps forward, for example 200 → index 3 → (3 + 1) % 4
    // = 0 → 25.
    val maxFileSizeOptions = listOf(25, 50, 100, 200)
    // The quality cycle works the same way: auto → high → original → auto. An unknown stored value
    // is shown as raw text, and the next tap turns it into auto.
    val photoQualityOptions = listOf("auto", "high", "original")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer),
    ) {
        // Max file size
        SettingsRow(
            title = stringResource(R.string.max_file_size),
            subtitle = "${maxFileSize} ${stringResource(R.string.size_mb)}",
            onClick = {
                val current = maxFileSizeOptions.indexOf(maxFileSize)
                val next = maxFileSizeOptions[(current + 1) % maxFileSizeOptions.size]
                maxFileSize = next
                prefs.edit().putInt("max_file_size", next).apply()
            },
        )

        RowDivider()

        // Photo send quality
        SettingsRow(
            title = stringResource(R.string.photo_send_quality),
            subtitle = when (photoQuality) {
                "auto" -> context.getString(R.string.quality_auto)
                "high" -> context.getString(R.string.quality_high)
                "original" -> context.getString(R.string.quality_original)
                else -> photoQuality
            },
            onClick = {
                val current = photoQualityOptions.indexOf(photoQuality)
                photoQuality = photoQualityOptions[(current + 1) % photoQualityOptions.size]
                prefs.edit().putString("photo_quality", photoQuality).apply()
            },
        )
    }
}

// ─── Proxy ──────────────────────────────────────────────────────────

@Composable
private fun ProxyCard() {
    val context = LocalContext.current
    // The preferences handle is remembered once and shares the file used by LimitsCard.
    val prefs = remember { context.getSharedPreferences("mars_data_storage", Context.MODE_PRIVATE) }

    // Each field is seeded once from preferences. The proxy is off by default, the type defaults
    // to SOCKS5, and host and port default to empty strings.
    var useProxy by remember { mutableStateOf(prefs.getBoolean("use_proxy", false)) }
    var proxyType by remember { mutableStateOf(prefs.getString("proxy_type", "SOCKS5") ?: "SOCKS5") }
    var proxyHost by remember { mutableStateOf(prefs.getString("proxy_host", "") ?: "") }
    var proxyPort by remember { mutableStateOf(prefs.getString("proxy_port", "") ?: "") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer),
    ) {
        // Toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.use_proxy),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // Toggling writes use_proxy straight away. The info banner below is shown whether the
            // switch is on or off.
            Switch(
                checked = useProxy,
                onCheckedChange = { enabled ->
                    useProxy = enabled
                    prefs.edit().putBoolean("use_proxy", enabled).apply()
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = MaterialTheme.colorScheme.primary,
                    uncheckedThumbColor = Color.White,
                    uncheckedTrackColor = MaterialTheme.colorScheme.outline,
                ),
            )
        }

        // Info banner
        Text(
            text = stringResource(R.string.proxy_not_available),
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )

        // The configuration fields are hidden while the proxy is off, but their stored values stay
        // in preferences and come back when it is turned on.
        if (useProxy) {
            RowDivider()

            // Proxy configuration
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text(
                    text = stringResource(R.string.configure_proxy),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )

                Spacer(Modifier.height(10.dp))

                // Protocol toggle
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Selection is an exact string match, so a stored type other than SOCKS5 or
                    // HTTP leaves both chips unselected until one is tapped.
                    listOf("SOCKS5", "HTTP").forEach { type ->
                        val selected = proxyType == type
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(
                                    if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                                    else MaterialTheme.colorScheme.surface,
                                )
                                .clickable {
                                    // clickable comes before padding in the chain, so the padding
                                    // area also responds to taps.
                                    proxyType = type
                                    prefs.edit().putString("proxy_type", type).apply()
                                }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            Text(
                                text = type,
                                color = if (selected) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(10.dp))

                // Host + port
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Every keystroke is written to preferences with apply(), so the host is saved
                    // exactly as typed, with no separate save step.
                    OutlinedTextField(
                        value = proxyHost,
                        onValueChange = {
                            proxyHost = it
                            prefs.edit().putString("proxy_host", it).apply()
                        },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 14.sp,
                        ),
                        placeholder = { Text("Host", fontSize = 14.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        ),
                    )
                    // The port is kept as a string, exactly as typed. The number keyboard type
                    // only changes which on-screen keyboard is offered.
                    OutlinedTextField(
                        value = proxyPort,
                        onValueChange = {
                            proxyPort = it
                            prefs.edit().putString("proxy_port", it).apply()
                        },
                        modifier = Modifier.width(80.dp),
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 14.sp,
                        ),
                        placeholder = { Text("Port", fontSize = 14.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        ),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                        ),
                    )
                }
            }
        }
    }
}

// ─── Shared Components ──────────────────────────────────────────────

@Composable
internal fun SectionTitle(title: String) {
    // Kotlin's uppercase() uses the invariant locale, so the capitalized title does not change
    // with the device language.
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.5.sp,
    )
}

/**
 * A full-width row with the title on the left and the current value on the right; tapping anywhere
 * on the row runs onClick.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title's weight takes all the width the subtitle leaves, which pushes the subtitle to
        // the end at its natural width.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        Text(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
    }
}

@Composable
private fun RowDivider() {
    // The 16 dp start inset lines the divider up with the text inside SettingsRow and the proxy
    // rows.
    HorizontalDivider(
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
        modifier = Modifier.padding(start = 16.dp),
    )
}

/**
 * Format a byte count into a human-readable string.
 *
 * @param bytes the number of bytes
 * @param context app context for accessing localized unit strings
 */
fun formatFileSize(bytes: Long, context: Context): String {
    // Units are looked up from string resources on each call, from bytes up to gigabytes. GB is
    // the largest unit.
    val units = arrayOf(
        context.getString(R.string.size_b),
        context.getString(R.string.size_kb),
        context.getString(R.string.size_mb),
        context.getString(R.string.size_gb),
    )
    // Zero and negative counts both return "0" followed by the bytes unit.
    if (bytes <= 0) return "0 ${units[0]}"

    var size = bytes.toDouble()
    var unitIndex = 0
    // Each pass divides by 1024 and moves up one unit, stopping at GB. For example, 5 × 1024⁴
    // bytes comes out as 5120.0 GB.
    while (size >= 1024 && unitIndex < units.size - 1) {
        size /= 1024
        unitIndex++
    }

    // Counts below 1024 keep their exact integer value, for example "500" plus the bytes unit.
    // Larger counts get one decimal place, such as 1536 → 1.5 KB, and the decimal separator
    // follows the default locale.
    return if (unitIndex == 0) {
        "$bytes ${units[0]}"
    } else {
        "%.1f %s".format(size, units[unitIndex])
    }
}
