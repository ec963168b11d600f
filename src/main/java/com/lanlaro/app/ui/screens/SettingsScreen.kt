/*
 * Builds the settings hub. At the top is a header with the avatar, name, username and plan tier,
 * followed by four titled sections of rows that each pass control to a callback. It ends with a
 * server switch and a restart notice. Tapping the avatar opens a content picker:
 * rememberAvatarPicker checks the picked file off the main thread through readAvatarProblem, which
 * gathers the header bytes, the byte count and the pixel bounds and passes them to avatarProblem.
 * A file with no problem goes to onImagePick; any other file raises a snackbar in this screen's
 * own host. The server row writes through ServerConfig.setEnv and then raises the restart dialog.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.viewmodel.AuthViewModel
import com.pandatalk.app.debug.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The settings hub: profile and avatar, account, security, legal and help entries, app actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    subscriptionState: AuthViewModel.SubscriptionState,
    user: User?,
    isLoading: Boolean,
    error: String?,
    onLogout: () -> Unit,
    onImagePick: (Uri) -> Unit,
    onEditBio: () -> Unit,
    onBlockList: () -> Unit,
    onChangePassword: () -> Unit,
    onDeleteAccount: () -> Unit,
    onForgotPassword: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTerms: () -> Unit,
    onFaq: () -> Unit,
    onPlans: () -> Unit,
    onMyDevices: () -> Unit,
    onGuide: () -> Unit,
    onWhatsNew: () -> Unit,
    onNotificationSettings: () -> Unit,
    onReportBug: () -> Unit,
    onChangeEmail: () -> Unit,
    onCheckForUpdate: () -> Unit,
    onRateApp: () -> Unit,
    onAppInfo: () -> Unit,
    onE2EConfirm: (String) -> Unit,
    onPrivacySettings: () -> Unit,
    onMessageNotifications: () -> Unit,
    onDataStorage: () -> Unit,
    onEncryption: () -> Unit,
    onVault: () -> Unit,
) {
    // Created here and passed to the picker, so avatar error snackbars appear in this Scaffold's
    // snackbar host.
    val snackbarHostState = remember { SnackbarHostState() }
    val picker = rememberAvatarPicker(snackbarHostState, onImagePick)
    // Read from ServerConfig.currentEnv only once. After that the toggle updates this state, so
    // the row label changes without reading ServerConfig again.
    val serverEnv = remember { mutableStateOf(ServerConfig.currentEnv) }
    // Only the server toggle sets this to true. Dismissing the dialog or pressing its button sets
    // it back to false.
    val restartNotice = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsSearchScreenLambda1(11)() },
                actions = {
                    TextButton(onClick = onLogout, enabled = !isLoading) {
                        Text(stringResource(R.string.sign_out), color = MaterialTheme.colorScheme.error)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // While user is null, the avatar gets an empty name and id, and the click still
                // opens the picker.
                Avatar(
                    name = user?.displayName ?: "",
                    modifier = Modifier.clickable { picker.launch("image/*") },
                    size = 72.dp,
                    userId = user?.id ?: "",
                    avatarUrl = user?.avatarUrl
                )
                Spacer(Modifier.width(16.dp))
                // weight(1f) lets this column take the space left between the avatar and the
                // spinner, which appears only sometimes.
                Column(Modifier.weight(1f)) {
                    // The name and username lines are left out until a user is loaded. The plan
                    // label below always shows.
                    user?.let {
                        Text(it.displayName, color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Text("@${it.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The tier is upper-cased with Locale.ROOT, so "pro" shows as "PRO" whatever
                    // the device language is. Tapping the label calls onPlans, the same callback
                    // as the Premium row.
                    Text(
                        stringResource(R.string.settings_plan, subscriptionState.tier.uppercase(Locale.ROOT)),
                        modifier = Modifier.padding(top = 4.dp).clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)).clickable(onClick = onPlans)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp
                    )
                }
                // The spinner shows for the same span in which the sign-out button is disabled.
                if (isLoading) CircularProgressIndicator(Modifier.size(24.dp))
            }
            error?.let { Text(it, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error) }

            // Sections appear in the order written. Each one adds a 24dp gap, its label and a
            // rounded card holding its rows.
            SettingsSection(stringResource(R.string.screen_profile)) {
                SettingsEntry(stringResource(R.string.settings_edit_profile), onEditBio)
                SettingsEntry(stringResource(R.string.settings_change_email), onChangeEmail)
                SettingsEntry(stringResource(R.string.section_change_password), onChangePassword)
                SettingsEntry(stringResource(R.string.settings_forgot_password), onForgotPassword)
                // The only row given the error color. All the others keep the default
                // onBackground.
                SettingsEntry(stringResource(R.string.settings_delete_account), onDeleteAccount, MaterialTheme.colorScheme.error)
            }
            SettingsSection(stringResource(R.string.screen_privacy)) {
                SettingsEntry(stringResource(R.string.settings_privacy_security), onPrivacySettings)
                SettingsEntry(stringResource(R.string.label_blocked_users), onBlockList)
                SettingsEntry(stringResource(R.string.screen_devices), onMyDevices)
                SettingsEntry(stringResource(R.string.screen_notifications), onNotificationSettings)
                SettingsEntry(stringResource(R.string.settings_message_notifications), onMessageNotifications)
                SettingsEntry(stringResource(R.string.screen_data_storage), onDataStorage)
                // Does nothing while user is null, because onE2EConfirm needs the signed-in user's
                // id.
                SettingsEntry(stringResource(R.string.e2e_status_title), { user?.let { onE2EConfirm(it.id) } })
                SettingsEntry(stringResource(R.string.screen_encryption), onEncryption)
                SettingsEntry(stringResource(R.string.screen_vault), onVault)
                SettingsEntry(stringResource(R.string.screen_premium), onPlans)
            }
            SettingsSection(stringResource(R.string.settings_help_title)) {
                SettingsEntry(stringResource(R.string.settings_faq), onFaq)
                SettingsEntry(stringResource(R.string.settings_guide), onGuide)
                SettingsEntry(stringResource(R.string.settings_whats_new), onWhatsNew)
                SettingsEntry(stringResource(R.string.settings_report_bug), onReportBug)
                SettingsEntry(stringResource(R.string.settings_privacy_policy), onPrivacyPolicy)
                SettingsEntry(stringResource(R.string.settings_terms), onTerms)
            }
            SettingsSection(stringResource(R.string.section_information)) {
                SettingsEntry(stringResource(R.string.settings_check_update), onCheckForUpdate)
                SettingsEntry(stringResource(R.string.settings_rate_app), onRateApp)
                SettingsEntry(stringResource(R.string.settings_app_info), onAppInfo)
                // Switches between the production and development servers; the app takes it up when restarted.
                SettingsEntry("Server: ${serverEnv.value}", {
                    // Switches between the two values. ENV_PROD becomes ENV_DEV, and any other
                    // value, including one that equals neither constant, becomes ENV_PROD.
                    serverEnv.value = if (serverEnv.value == ServerConfig.ENV_PROD) ServerConfig.ENV_DEV else ServerConfig.ENV_PROD
                    // The new value reaches ServerConfig before the notice is raised, so it is
                    // already set when the user is told to restart.
                    ServerConfig.setEnv(serverEnv.value)
                    restartNotice.value = true
                })
            }
        }
    }
    // Drawn after the Scaffold so it covers the whole screen. Its button only closes the notice
    // and restarts nothing.
    if (restartNotice.value) AlertDialog(
        onDismissRequest = { restartNotice.value = false },
        title = { ComposableSingletonsSearchScreenLambda1(9)() },
        text = { ComposableSingletonsSearchScreenLambda1(10)() },
        confirmButton = { TextButton(onClick = { restartNotice.value = false }) { ComposableSingletonsLockScreenKtLambda1(28).invoke(this) } }
    )
}

/**
 * Lays out one titled group: a 24dp gap, the section label, an 8dp gap, then the rows inside a
 * card.
 */
@Composable
private fun SettingsSection(title: String, content: @Composable () -> Unit) {
    Spacer(Modifier.height(24.dp))
    SectionLabel(title)
    Spacer(Modifier.height(8.dp))
    // clip comes before background, so the fill follows the 16dp rounded shape. In the other order
    // the square background would show at the corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.secondaryContainer)
    ) { content() }
}

/**
 * The default color is read from the theme at each call, and a caller can override it, as the
 * delete row does.
 */
@Composable
private fun SettingsEntry(label: String, onClick: () -> Unit, color: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onBackground) {
    // padding comes after clickable, so the whole padded full-width area takes the tap, not just
    // the text.
    Text(label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), color = color, fontSize = 16.sp)
}

/** What is wrong with a picked profile picture, if anything. */
/** A picture picker whose pick is checked first: a problem shows its snackbar, only a picture that passes goes to [onImagePick]. */
@Composable
internal fun rememberAvatarPicker(snackbarHostState: SnackbarHostState, onImagePick: (Uri) -> Unit): ManagedActivityResultLauncher<String, Uri?> {
    // Captured during composition, since LocalContext can only be read there. It is later used for
    // the file reads and the snackbar text.
    val context = LocalContext.current
    // The scope belongs to this composition. A check still running when the screen leaves
    // composition is cancelled, and its result is dropped.
    val scope = rememberCoroutineScope()
    // A cancelled pick gives a null uri, and nothing happens.
    return rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            // The three stream reads run on Dispatchers.IO. The when then runs back on the
            // composition scope's dispatcher, so the snackbars and onImagePick are called from
            // there.
            when (withContext(Dispatchers.IO) { readAvatarProblem(context, uri) }) {
                AvatarProblem.FORMAT -> showAvatarFormatErrorSnackbar(snackbarHostState, context)
                AvatarProblem.SIZE -> showAvatarSizeErrorSnackbar(snackbarHostState, context)
                AvatarProblem.DIMENSIONS -> showAvatarDimensionsErrorSnackbar(snackbarHostState, context)
                // Only a null result, meaning every check passed, passes the uri on.
                null -> onImagePick(uri)
            }
        }
    }
}

/**
 * Listed in the order avatarProblem checks them. Only the first check that fails is reported.
 */
enum class AvatarProblem { FORMAT, SIZE, DIMENSIONS }

/**
 * 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that size passes, since the check is
 * strictly greater than.
 */
const val AVATAR_MAX_BYTES = 10L * 1024 * 1024
/**
 * Compared with the shorter side, so a 99×4000 image fails even though its long side is within
 * range.
 */
const val AVATAR_MIN_SIDE = 100
/**
 * Compared with the longer side. Both bounds are inclusive, so 100×8000 passes and 100×8001 fails.
 */
const val AVATAR_MAX_SIDE = 8000

/**
 * The avatar rules: a JPEG, PNG or WebP file (told by its first bytes), at most [AVATAR_MAX_BYTES], each side
 * from [AVATAR_MIN_SIDE] to [AVATAR_MAX_SIDE] pixels. Checked in that order.
 */
fun avatarProblem(header: ByteArray, sizeBytes: Long, width: Int, height: Int): AvatarProblem? {
    // True when the header is at least as long as the pattern and matches it byte for byte. A
    // short header, such as one read from a tiny file, matches neither pattern.
    fun starts(vararg bytes: Int) = header.size >= bytes.size && bytes.indices.all { header[it] == bytes[it].toByte() }
    // Checks for ASCII RIFF at offset 0 and WEBP at offset 8, leaving bytes 4 to 7 unchecked. All
    // 12 header bytes must be present.
    val webp = header.size >= 12 && String(header, 0, 4, Charsets.US_ASCII) == "RIFF" && String(header, 8, 4, Charsets.US_ASCII) == "WEBP"
    return when {
        // Format is checked first, so a non-image file over the size limit reports FORMAT, not
        // SIZE.
        !starts(0xFF, 0xD8, 0xFF) && !starts(0x89, 0x50, 0x4E, 0x47) && !webp -> AvatarProblem.FORMAT
        sizeBytes > AVATAR_MAX_BYTES -> AvatarProblem.SIZE
        // Width and height are tested together, so an image that is both too narrow and too tall
        // still reports a single DIMENSIONS.
        minOf(width, height) < AVATAR_MIN_SIDE || maxOf(width, height) > AVATAR_MAX_SIDE -> AvatarProblem.DIMENSIONS
        else -> null
    }
}

/** Reads what [avatarProblem] needs from the picked file; an unreadable file counts as a wrong format. */
internal fun readAvatarProblem(context: Context, uri: Uri): AvatarProblem? = try {
    val resolver = context.contentResolver
    // The first stream reads up to 12 bytes. A shorter file gives a shorter array, which fails the
    // format check. A null stream makes !! throw, and the catch turns that into FORMAT.
    val header = resolver.openInputStream(uri)!!.use { it.readNBytes(12) }
    // A single 64 KiB buffer is reused for every read. Only the counts are kept; the data is
    // thrown away.
    val buffer = ByteArray(64 * 1024)
    // A second stream reads the whole file to get its byte count. read returns -1 at the end,
    // which ends the sequence, and the counts are summed as Long.
    val size = resolver.openInputStream(uri)!!.use { input -> generateSequence { input.read(buffer).takeIf { it >= 0 } }.sumOf { it.toLong() } }
    // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, without allocating
    // pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A third stream is needed because use closed each earlier one after reading it.
    resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
    // When the bounds decode fails, BitmapFactory leaves outWidth and outHeight at -1. That falls
    // below the minimum, so the result is DIMENSIONS unless the format check failed first.
    avatarProblem(header, size, bounds.outWidth, bounds.outHeight)
} catch (e: Exception) {
    // Any exception, such as an I/O or permission failure while opening or reading, is reported as
    // FORMAT, so the user sees the format snackbar.
    AvatarProblem.FORMAT
}
