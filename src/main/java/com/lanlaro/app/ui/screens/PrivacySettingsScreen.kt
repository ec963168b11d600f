/*
 * Shows the privacy settings, starting from values saved on this device. Audience rows, read
 * receipts and auto-delete are sent through onUpdatePrivacy. Call relay and screen protection are
 * only written to the local privacy prefs, and app-lock values live in the separate app-lock
 * prefs. Each value is copied into a remembered state on first composition. Server-side rows
 * change their state at once, and syncEvent later rereads the prefs for the keys it names. Turning
 * the app lock on, or choosing to change the PIN, replaces the whole screen with PinSetupScreen
 * until the PIN is set or the setup is dismissed.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

/** Choices of the "who can" rows, widest audience first; "message_me" offers only the first two. */
val PRIVACY_AUDIENCES = listOf("everyone", "contacts", "nobody")
/** Choices of the default auto-delete row, in seconds (0: off). */
val AUTO_DELETE_SECONDS = listOf(0, 3600, 86400, 604800)
/**
 * Seconds, in the same order as the timeout labels further down: 0 is immediately and 1800 is 30
 * minutes.
 */
private val LOCK_TIMEOUTS = listOf(0, 30, 60, 300, 1800)

/** The server's privacy settings as last saved on this device ([ChatViewModel.updatePrivacySetting] keeps them). */
fun privacyPrefs(context: Context): SharedPreferences = context.getSharedPreferences("mars_privacy", Context.MODE_PRIVATE)

/** Privacy settings; [syncEvent] names the settings the server changed, [onUpdatePrivacy] sends one change. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacySettingsScreen(
    blockedCount: Int,
    onNavigateToBlockedUsers: () -> Unit,
    syncEvent: Set<String>,
    onUpdatePrivacy: (String, Any) -> Unit,
) {
    val context = LocalContext.current
    val prefs = remember { privacyPrefs(context) }
    val securePrefs = remember { appLockPrefs(context) }
    // Must keep the same order as PRIVACY_AUDIENCES, because a row index maps to a label here and
    // to a stored value there.
    val audiences = listOf(R.string.privacy_everyone, R.string.privacy_contacts, R.string.privacy_nobody).map { stringResource(it) }
    // Each field gets its own state, and a key missing from the prefs starts as "everyone".
    val audienceFields = listOf("last_seen", "profile_photo", "bio", "status", "message_me", "add_to_groups", "call_me")
    // No keys are given, so the prefs are read once per entry into composition. After that, the
    // values change only from this screen or through syncEvent.
    val audience = remember { audienceFields.associateWith { mutableStateOf(prefs.getString(it, "everyone")!!) } }
    val readReceipts = remember { mutableStateOf(prefs.getBoolean("read_receipts", true)) }
    val autoDelete = remember { mutableStateOf(prefs.getInt("auto_delete", 0)) }
    val relayCalls = remember { mutableStateOf(prefs.getBoolean("always_relay_calls", false)) }
    val screenProtection = remember { mutableStateOf(prefs.getBoolean("screen_protection", false)) }
    val appLockEnabled = remember { mutableStateOf(appLockOn(context)) }
    // A missing timeout reads as 0, which is the first option, immediately.
    val appLockTimeout = remember { mutableStateOf(securePrefs.getInt(APP_LOCK_TIMEOUT, 0)) }
    val showPinSetup = remember { mutableStateOf(false) }
    val pinSetupRequiresCurrent = remember { mutableStateOf(false) }
    // What the server saved (or kept, after a refused change) is read back from the prefs.
    LaunchedEffect(syncEvent) {
        // Keys that are not audience fields find no state, so the safe call skips them. Only
        // read_receipts and auto_delete are handled besides those, and any other key, such as
        // always_relay_calls, is ignored here.
        syncEvent.forEach { key ->
            audience[key]?.value = prefs.getString(key, "everyone")!!
            if (key == "read_receipts") readReceipts.value = prefs.getBoolean(key, true)
            if (key == "auto_delete") autoDelete.value = prefs.getInt(key, 0)
        }
    }
    // While a PIN is being set up, the settings are not drawn at all. The remembered states above
    // stay, because this composable itself stays in composition.
    if (showPinSetup.value) {
        // Only a finished setup turns the lock on: it stores hashPin of the new PIN, which carries
        // a fresh salt, and sets the enabled flag before closing. Dismissing leaves everything as
        // it was.
        PinSetupScreen(
            requiresCurrent = pinSetupRequiresCurrent.value,
            onPinSet = { pin ->
                securePrefs.edit().putString("app_lock_pin_hash", hashPin(pin)).putBoolean(APP_LOCK_ENABLED, true).apply()
                appLockEnabled.value = true
                showPinSetup.value = false
            },
            onDismiss = { showPinSetup.value = false }
        )
        return
    }
    // Returns a composable lambda, which each row calls right away. A stored value that is not in
    // PRIVACY_AUDIENCES gives indexOf -1, which is raised to 0, so the row then shows the first
    // option.
    fun audienceRow(field: String, title: Int, desc: Int, options: List<String> = audiences): @Composable () -> Unit = {
        val state = audience.getValue(field)
        PrivacyDropdownRow(stringResource(title), stringResource(desc), options, PRIVACY_AUDIENCES.indexOf(state.value).coerceAtLeast(0)) {
            // The stored string, not the shown label, is what gets saved and sent. The state
            // changes before the request, so the row shows the choice at once.
            state.value = PRIVACY_AUDIENCES[it]
            onUpdatePrivacy(field, PRIVACY_AUDIENCES[it])
        }
    }
    // Writes only the local prefs and never calls onUpdatePrivacy, so these two switches stay on
    // this device.
    fun localToggle(key: String, state: MutableState<Boolean>): (Boolean) -> Unit = {
        state.value = it
        prefs.edit().putBoolean(key, it).apply()
    }
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.screen_privacy)) }) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            PrivacyCard(R.string.privacy_who_can_see) {
                audienceRow("last_seen", R.string.privacy_last_seen_online, R.string.privacy_last_seen_online_desc)()
                PrivacyDivider()
                audienceRow("profile_photo", R.string.privacy_profile_photo, R.string.privacy_profile_photo_desc)()
                PrivacyDivider()
                audienceRow("bio", R.string.privacy_bio, R.string.privacy_bio_desc)()
                PrivacyDivider()
                audienceRow("status", R.string.privacy_status_updates, R.string.privacy_status_updates_desc)()
                PrivacyDivider()
                // Read receipts send a Boolean value, while audience rows send a String and
                // auto-delete sends an Int.
                PrivacyToggleRow(stringResource(R.string.privacy_read_receipts), stringResource(R.string.privacy_read_receipts_desc), readReceipts.value) {
                    readReceipts.value = it
                    onUpdatePrivacy("read_receipts", it)
                }
            }
            PrivacyCard(R.string.privacy_who_can) {
                // Only the first two options are offered here. A stored "nobody" still gives index
                // 2 from PRIVACY_AUDIENCES, so the row text shows empty.
                audienceRow("message_me", R.string.privacy_message_me, R.string.privacy_message_me_desc, audiences.take(2))()
                PrivacyDivider()
                audienceRow("add_to_groups", R.string.privacy_add_to_groups, R.string.privacy_add_to_groups_desc)()
                PrivacyDivider()
                audienceRow("call_me", R.string.privacy_call_me, R.string.privacy_call_me_desc)()
            }
            PrivacyCard(R.string.privacy_calls_section) {
                PrivacyToggleRow(stringResource(R.string.call_relay_mode), stringResource(R.string.call_relay_mode_desc), relayCalls.value,
                    localToggle("always_relay_calls", relayCalls))
            }
            PrivacyCard(R.string.section_screen_protection) {
                PrivacyToggleRow(stringResource(R.string.screen_protection_title), stringResource(R.string.screen_protection_desc), screenProtection.value,
                    localToggle("screen_protection", screenProtection))
            }
            PrivacyCard(R.string.section_app_lock) {
                PrivacyToggleRow(stringResource(R.string.app_lock_title), stringResource(R.string.app_lock_desc), appLockEnabled.value) { on ->
                    if (on) {
                        // Turning the lock on only opens the setup screen, without asking for a
                        // current PIN; the toggle stays off until a PIN is set.
                        pinSetupRequiresCurrent.value = false
                        showPinSetup.value = true
                    } else {
                        // Turning the lock off removes the hash and clears the flag at once,
                        // without asking for the PIN.
                        securePrefs.edit().remove("app_lock_pin_hash").putBoolean(APP_LOCK_ENABLED, false).apply()
                        appLockEnabled.value = false
                    }
                }
                // The timeout and change-PIN rows exist only while the lock is on.
                if (appLockEnabled.value) {
                    PrivacyDivider()
                    val timeouts = listOf(R.string.lock_timeout_immediately, R.string.lock_timeout_30sec, R.string.lock_timeout_1min,
                        R.string.lock_timeout_5min, R.string.lock_timeout_30min).map { stringResource(it) }
                    // Times are not audiences, so a choice is saved without the confirm dialog and
                    // is written only to the app-lock prefs.
                    PrivacyDropdownRow(stringResource(R.string.lock_timeout_title), stringResource(R.string.lock_timeout_desc), timeouts,
                        LOCK_TIMEOUTS.indexOf(appLockTimeout.value).coerceAtLeast(0), confirmWidening = false) {
                        appLockTimeout.value = LOCK_TIMEOUTS[it]
                        securePrefs.edit().putInt(APP_LOCK_TIMEOUT, LOCK_TIMEOUTS[it]).apply()
                    }
                    PrivacyDivider()
                    Text(stringResource(R.string.lock_change_pin), Modifier.fillMaxWidth().clickable {
                        // Changing the PIN asks for the current one first, unlike the first setup.
                        pinSetupRequiresCurrent.value = true
                        showPinSetup.value = true
                    }.padding(16.dp), color = MaterialTheme.colorScheme.primary)
                }
            }
            PrivacyCard(R.string.privacy_auto_delete) {
                // The labels follow AUTO_DELETE_SECONDS in order: off is 0, one hour is 3600, 24
                // hours is 86400 and seven days is 604800.
                val labels = listOf(R.string.disappearing_off, R.string.disappearing_1h, R.string.disappearing_24h, R.string.disappearing_7d).map { stringResource(it) }
                // A null description leaves this row with a title only.
                PrivacyDropdownRow(stringResource(R.string.privacy_auto_delete_title), null, labels,
                    AUTO_DELETE_SECONDS.indexOf(autoDelete.value).coerceAtLeast(0), confirmWidening = false) {
                    autoDelete.value = AUTO_DELETE_SECONDS[it]
                    onUpdatePrivacy("auto_delete", AUTO_DELETE_SECONDS[it])
                }
            }
            Text(stringResource(R.string.desc_auto_delete), Modifier.padding(4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            PrivacyCard(R.string.privacy_blocked_users) {
                Row(Modifier.fillMaxWidth().clickable(onClick = onNavigateToBlockedUsers).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.label_blocked_users), Modifier.weight(1f), fontSize = 16.sp)
                    Text(blockedCount.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
                }
            }
        }
    }
}

@Composable
private fun PrivacyCard(label: Int, content: @Composable ColumnScope.() -> Unit) {
    // Every card adds 16dp above its label, so cards stacked in the scrolling column keep even
    // gaps. The content is laid out in a clipped, rounded column on the secondary container color.
    Spacer(Modifier.height(16.dp))
    PrivacySectionLabel(stringResource(label))
    Spacer(Modifier.height(8.dp))
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.secondaryContainer), content = content)
}
