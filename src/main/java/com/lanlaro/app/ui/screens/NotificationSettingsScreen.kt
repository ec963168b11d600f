/*
 * Builds the notification settings screen in Compose, along with helpers that name, preview and
 * play the app's sounds. The main screen only displays a NotificationSettingsState and reports
 * every change upward through onToggle, onSound or onPreview with a string key, so it keeps no
 * copy of those settings. Each picker row owns an expanded flag and shows its dialog while that
 * flag is true. The send sound works differently: it is read from and written to the "mars_talk"
 * shared preferences under "send_sound_id" right here, and playSendSound reads the same entry when
 * a message goes out. Sample playback uses MediaPlayer instances held in remembered state,
 * released when another sample starts, when the dialog is dismissed, or when the composable leaves
 * composition.
 */
package com.lanlaro.app.ui.screens

import android.media.MediaPlayer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.viewmodel.AuthViewModel.NotificationSettingsState
import com.pandatalk.app.debug.R

/**
 * Order here is the order of rows in SoundPickerDialog. Each id needs a label case in
 * soundIdToLabel. Ids with no case in previewSound, such as "silent", play nothing when tapped.
 */
val SOUND_IDS = listOf("default", "mars_ping", "mars_bubble", "icq_message", "telegram_style", "silent")

/**
 * Settings screen bound to notifState, with no local copies. Toggles send the keys "enabled",
 * "sound_enabled", "vibration_enabled" and "in_app_sounds" to onToggle. The sound picker sends
 * "sound_type" to onSound, and the preview picker sends "preview_mode" to onPreview, so callers
 * must match these strings. onSound and onPreview default to no-ops, so if a caller omits them,
 * those picks go nowhere and the rows keep showing the old value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(
    notifState: NotificationSettingsState,
    onToggle: (String, Boolean) -> Unit,
    onSound: (String, String) -> Unit = { _, _ -> },
    onPreview: (String, String) -> Unit = { _, _ -> },
    onBack: () -> Unit
) {
    val scroll = rememberScrollState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.label_notifications)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxWidth().verticalScroll(scroll)) {
            // Shown only while error is non-null, above every section.
            notifState.error?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }

            // ── General ──────────────────────────────────────────────
            NotifSectionLabel(stringResource(R.string.notif_section_general))
            // Send sound picker — user chooses what they hear when they send
            SendSoundPickerRow()

            // ── Content ──────────────────────────────────────────────
            NotifSectionLabel(stringResource(R.string.notif_section_content))
            // Reports the chosen option key, e.g. picking the "when unlocked" row calls
            // onPreview("preview_mode", "when_unlocked").
            PreviewModeRow(value = notifState.previewMode, onSelect = { onPreview("preview_mode", it) })
            NotifDivider()
            // value is a sound id from SOUND_IDS; selecting the "mars_ping" radio calls
            // onSound("sound_type", "mars_ping").
            SoundPickerRow(value = notifState.soundType, onSelect = { onSound("sound_type", it) })

            // ── Delivery ─────────────────────────────────────────────
            NotifSectionLabel(stringResource(R.string.notif_section_delivery))
            // Each switch shows the state value and forwards the new boolean without flipping
            // anything locally, so it moves only once the caller updates notifState.
            NotifToggleRow(
                title = stringResource(R.string.label_notifications),
                subtitle = stringResource(R.string.desc_show_notifications),
                checked = notifState.notificationsEnabled,
                onCheckedChange = { onToggle("enabled", it) }
            )
            NotifDivider()
            NotifToggleRow(
                title = stringResource(R.string.label_sound),
                subtitle = stringResource(R.string.desc_play_sound),
                checked = notifState.soundEnabled,
                onCheckedChange = { onToggle("sound_enabled", it) }
            )
            NotifDivider()
            NotifToggleRow(
                title = stringResource(R.string.label_vibration),
                subtitle = stringResource(R.string.desc_vibrate),
                checked = notifState.vibrationEnabled,
                onCheckedChange = { onToggle("vibration_enabled", it) }
            )
            NotifDivider()
            // The foreground row is backed by inAppSounds and reports under the key
            // "in_app_sounds".
            NotifToggleRow(
                title = stringResource(R.string.label_notify_in_foreground),
                subtitle = stringResource(R.string.desc_foreground_notif),
                checked = notifState.inAppSounds,
                onCheckedChange = { onToggle("in_app_sounds", it) }
            )

        }
    }
}

/**
 * Lists three preview options. Tapping anywhere on a row calls onSelect with its key; the dialog
 * does not close itself, so the caller decides when to hide it. The cancel button only calls
 * onDismiss.
 */
@Composable
fun PreviewModeDialog(value: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    val opts = listOf(
        "always" to stringResource(R.string.notif_preview_always),
        "when_unlocked" to stringResource(R.string.notif_preview_when_unlocked),
        "never" to stringResource(R.string.notif_preview_never)
    )
    AlertDialog(onDismissRequest = onDismiss, confirmButton = {
        TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
    }, title = { Text(stringResource(R.string.label_message_preview)) }, text = {
        Column {
            opts.forEach { (key, label) ->
                Row(Modifier.fillMaxWidth().clickable { onSelect(key) }, verticalAlignment = Alignment.CenterVertically) {
                    // onClick is null, so the whole row is the touch target and the radio is
                    // display only.
                    RadioButton(selected = key == value, onClick = null)
                    Text(label)
                }
            }
        }
    }, containerColor = MaterialTheme.colorScheme.secondaryContainer)
}

/**
 * Offers two separate gestures. Tapping a row plays that sound without choosing it, while tapping
 * its radio button calls onSelect. The OK button and an outside tap both stop any sample before
 * calling onDismiss.
 */
@Composable
fun SoundPickerDialog(value: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Holds the sample currently playing so the next preview, a dismissal or disposal can release
    // it.
    val player = remember { mutableStateOf<MediaPlayer?>(null) }

    // Plays a sample of the given sound, releasing the previous sample first
    fun previewSound(id: String) {
        // Releasing first means picking "silent" still stops an earlier sample, even though
        // nothing new plays.
        player.value?.release()
        // "default" plays the telegram_style resource. "silent" and any id not listed here give
        // null.
        val res = when (id) {
            "icq_message"    -> R.raw.icq_message
            "mars_ping"      -> R.raw.mars_ping
            "mars_bubble"    -> R.raw.mars_bubble
            "telegram_style" -> R.raw.telegram_style
            "default"        -> R.raw.telegram_style
            else             -> null
        }
        if (res != null) {
            // MediaPlayer.create returns null if the resource cannot be prepared. In that case
            // start is skipped and player becomes null.
            player.value = MediaPlayer.create(context, res)?.also { it.start() }
        }
    }

    // Keyed on Unit, so it is set up once per entry into composition. onDispose releases whatever
    // sample remains when the dialog is removed, including when a radio pick closes it through the
    // parent's flag without running dismiss.
    DisposableEffect(Unit) {
        onDispose { player.value?.release() }
    }

    // Shared by onDismissRequest and the OK button. Nulling player after release stops a later
    // dispose from releasing the same instance.
    val dismiss = {
        player.value?.release()
        player.value = null
        onDismiss()
    }

    AlertDialog(onDismissRequest = dismiss, confirmButton = {
        TextButton(onClick = dismiss) { Text(stringResource(android.R.string.ok)) }
    }, title = { Text(stringResource(R.string.label_notification_sound)) }, text = {
        Column {
            // Each label comes from soundIdToLabel, so every id in SOUND_IDS shows text even
            // without a sound resource.
            SOUND_IDS.forEach { id ->
                Row(Modifier.fillMaxWidth().clickable { previewSound(id) }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = id == value, onClick = { onSelect(id) })
                    Text(stringResource(soundIdToLabel(id)))
                }
            }
        }
    }, containerColor = MaterialTheme.colorScheme.secondaryContainer)
}

/**
 * The 16dp start inset lines the divider up with the rows' horizontal padding.
 */
@Composable private fun NotifDivider() {
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
}

/**
 * A small bold caption that heads each group of rows on the screen.
 */
@Composable internal fun NotifSectionLabel(text: String) {
    Text(text,
        modifier = Modifier.padding(start = 4.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp
    )
}

/**
 * With a null subtitle only the title is drawn, with no spacer. The weight(1f) column takes the
 * leftover width, so long text wraps and the switch stays at the end.
 */
@Composable private fun NotifToggleRow(title: String, subtitle: String? = null, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = MaterialTheme.colorScheme.outlineVariant, fontSize = 13.sp)
            }
        }
        Switch(
            checked = checked, onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = MaterialTheme.colorScheme.onBackground,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
                uncheckedThumbColor = MaterialTheme.colorScheme.outlineVariant,
                uncheckedTrackColor = MaterialTheme.colorScheme.secondaryContainer, uncheckedBorderColor = MaterialTheme.colorScheme.outlineVariant)
        )
    }
}

/**
 * Any value other than "never" or "when_unlocked" shows the "always" label. For such a value, e.g.
 * "x", the dialog marks no radio, since no key equals it.
 */
@Composable private fun PreviewModeRow(value: String, onSelect: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    val label = when (value) {
        "never" -> stringResource(R.string.notif_preview_never)
        "when_unlocked" -> stringResource(R.string.notif_preview_when_unlocked)
        else -> stringResource(R.string.notif_preview_always)
    }
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable { expanded.value = true }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.label_message_preview), color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.desc_show_preview), color = MaterialTheme.colorScheme.outlineVariant, fontSize = 13.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Icon(Icons.Filled.ChevronRight, stringResource(R.string.content_desc_navigate_next),
                modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.outlineVariant)
        }
    }
    // The dialog exists only while expanded is true. Its onSelect reports the key first, then
    // closes.
    if (expanded.value) {
        PreviewModeDialog(value = value, onSelect = { onSelect(it); expanded.value = false }, onDismiss = { expanded.value = false })
    }
}

// Raw resource of a send sound, or null when sending is silent
fun rawOf(id: String): Int? = when (id) {
    "send_swoosh" -> R.raw.send_swoosh
    "send_tg"     -> R.raw.send_tg
    "silent"      -> null
    else          -> R.raw.send_soft
}

/** Plays the send sound picked below (stored under "send_sound_id"), as a message is sent. */
fun playSendSound(context: android.content.Context) {
    // "send_soft" is the fallback both when the key is absent and when getString yields null. The
    // file name and key must match SendSoundPickerRow.
    val id = context.getSharedPreferences("mars_talk", android.content.Context.MODE_PRIVATE).getString("send_sound_id", "send_soft") ?: "send_soft"
    // A new player is created for each send and releases itself on completion. "silent" yields
    // null and plays nothing, and unknown ids fall through rawOf to send_soft.
    rawOf(id)?.let { MediaPlayer.create(context, it)?.apply { setOnCompletionListener { p -> p.release() }; start() } }
}

/**
 * Self-contained: it takes no callbacks and persists the choice straight to shared preferences,
 * unlike the other rows.
 */
@Composable private fun SendSoundPickerRow() {
    val context  = LocalContext.current
    // Same file name as in playSendSound, so a pick here changes what is heard on the next send.
    val prefs    = remember { context.getSharedPreferences("mars_talk", android.content.Context.MODE_PRIVATE) }
    // Read once when the row enters composition. After that, current drives the display and
    // changes together with the stored preference.
    val current  = remember { mutableStateOf(prefs.getString("send_sound_id", "send_soft") ?: "send_soft") }
    val expanded = remember { mutableStateOf(false) }
    val playing  = remember { mutableStateOf<MediaPlayer?>(null) }

    DisposableEffect(Unit) {
        onDispose { playing.value?.release() }
    }

    // Keys must agree with rawOf, e.g. "send_tg" plays R.raw.send_tg. The string resource is the
    // label shown in the row and the dialog.
    val opts = listOf(
        "send_soft"   to R.string.send_sound_soft,
        "send_swoosh" to R.string.send_sound_swoosh,
        "send_tg"     to R.string.send_sound_telegram,
        "silent"      to R.string.send_sound_off
    )

    // Null when the stored id is not in opts. The row then shows the soft label, matching rawOf,
    // which plays send_soft for unknown ids.
    val label = opts.firstOrNull { it.first == current.value }

    Row(Modifier.fillMaxWidth().clickable { expanded.value = true }.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.send_sound_title), color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.send_sound_desc), color = MaterialTheme.colorScheme.outlineVariant, fontSize = 13.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(label?.second ?: R.string.send_sound_soft),
                color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Icon(Icons.Filled.ChevronRight, null,
                modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.outlineVariant)
        }
    }
    // Built inline rather than as a separate composable, so it shares current, prefs and playing
    // with the row.
    if (expanded.value) {
        val dismiss = {
            playing.value?.release()
            playing.value = null
            expanded.value = false
        }
        AlertDialog(onDismissRequest = dismiss,
            confirmButton = {
                TextButton(onClick = dismiss) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(stringResource(R.string.send_sound_title)) },
            text = {
                Column {
                    // A tap commits at once: it updates current, saves the key, stops the previous
                    // sample and plays the new one. The dialog stays open until OK or an outside
                    // tap.
                    opts.forEach { (key, labelRes) ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                current.value = key
                                // apply() updates the in-memory preferences right away and writes
                                // to disk in the background, so playSendSound sees the new id on
                                // the next send.
                                prefs.edit().putString("send_sound_id", key).apply()
                                playing.value?.release()
                                // This sample has no completion listener; it is kept in playing so
                                // the next tap, a dismissal or disposal can release it. For
                                // "silent", playing stays null.
                                playing.value = rawOf(key)?.let { MediaPlayer.create(context, it)?.also { p -> p.start() } }
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = current.value == key, onClick = null)
                            Text(stringResource(labelRes))
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}

/**
 * Same pattern as PreviewModeRow. The current sound id is shown through soundIdToLabel, and a
 * radio pick reports the id, then closes the dialog.
 */
@Composable private fun SoundPickerRow(value: String, onSelect: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable { expanded.value = true }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.label_notification_sound), color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp)
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.desc_message_tone), color = MaterialTheme.colorScheme.outlineVariant, fontSize = 13.sp)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(soundIdToLabel(value)), color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Icon(Icons.Filled.ChevronRight, stringResource(R.string.content_desc_navigate_next),
                modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.outlineVariant)
        }
    }
    if (expanded.value) {
        SoundPickerDialog(value = value, onSelect = { onSelect(it); expanded.value = false }, onDismiss = { expanded.value = false })
    }
}

/**
 * Maps a sound id to its label resource. "default" and any id not listed fall to
 * notif_sound_default, so the lookup always returns a valid string resource.
 */
fun soundIdToLabel(soundId: String): Int = when (soundId) {
    "telegram_style" -> R.string.notif_sound_telegram
    "mars_ping"      -> R.string.notif_sound_mars_ping
    "icq_message"    -> R.string.notif_sound_icq
    "mars_bubble"    -> R.string.notif_sound_mars_bubble
    "silent"         -> R.string.notif_sound_silent
    else             -> R.string.notif_sound_default
}
