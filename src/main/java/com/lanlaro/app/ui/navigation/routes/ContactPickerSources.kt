/*
 * Builds the contact picker's list from two sources: contacts read from the device and contacts
 * fetched from the server. One effect, keyed on the permission answer, asks for access on entry,
 * starts the server fetch and reloads device contacts after a grant. A second effect merges server
 * contacts into [contacts] whenever either list changes. The three passed-in states are shared
 * with the picker, which shows the list, the error text and the loading flag.
 */
package com.lanlaro.app.ui.navigation.routes

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.lanlaro.app.data.contacts.loadDeviceContacts
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.ContactItem
import com.lanlaro.app.data.model.ScheduledMessage
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * The chat's contact picker asks for READ_CONTACTS when it opens; after a grant the device contacts load
 * again into [contacts] (the picker's first load failed without it). The server's contacts (loadContacts)
 * join whichever list [contacts] holds.
 */
@Composable
internal fun ContactPickerSources(
    contacts: MutableState<List<ContactItem>>,
    contactError: MutableState<String?>,
    isLoadingContacts: MutableState<Boolean>,
) {
    val ctx = LocalContext.current
    val serverContacts = remember { mutableStateOf<List<ContactInfo>>(emptyList()) }
    // Null means the permission dialog has not answered yet in this composition; the launcher
    // callback stores true or false, which reruns the effect below.
    val granted = remember { mutableStateOf<Boolean?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted.value = it }
    // Runs once with null on entry and again when the launcher answers; a denial (false) takes no
    // branch and leaves the list as it was.
    LaunchedEffect(granted.value) {
        if (granted.value == null) {
            // Asks only when access is missing, so when it is already granted, granted stays null
            // and the device contacts are not reloaded here.
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            }
            // Starts on entry whether or not the dialog was shown, with serverContacts as its
            // target, so server results reach [contacts] only through the merge effect.
            loadContacts(ctx, serverContacts, contactError, isLoadingContacts)
        } else if (granted.value == true) {
            contactError.value = null
            isLoadingContacts.value = true
            // Replaces the whole list, dropping any server entries merged before, but the new
            // value reruns the merge effect, which adds them back. A failure shows the exception's
            // message, and finally clears the loading flag either way.
            try { contacts.value = loadDeviceContacts(ctx) } catch (e: Exception) { contactError.value = e.message } finally { isLoadingContacts.value = false }
        }
    }
    // Appending changes contacts.value, which reruns this effect once more; that run finds nothing
    // missing, so it stops. Example: device users A and B, server users A and C, so C is appended
    // once and the second pass adds nothing.
    LaunchedEffect(contacts.value, serverContacts.value) {
        // Matches on userId only, so when both lists hold the same user, the device entry is kept
        // and the server one is skipped.
        val missing = serverContacts.value.filter { server -> contacts.value.none { it.userId == server.userId } }
        if (missing.isNotEmpty()) contacts.value = contacts.value + missing.map { ContactItem(it.userId, it.username, it.displayName) }
    }
}

/** Row i of the picker's [contacts] is ChatRoutesItemContent's contact row: a tap closes the picker and sends the card. */
internal fun contactPickerRow(
    vm: ChatViewModel,
    chatId: String,
    contacts: List<ContactItem>,
    showContactPicker: MutableState<Boolean>,
    snackbarError: MutableState<String?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    ChatRoutesItemContent(0, index, contacts, emptyList(), emptyList(), vm, chatId, showContactPicker, snackbarError,
        {}, "", emptyMap(), emptySet(), remember { mutableStateOf<ScheduledMessage?>(null) }, remember { mutableStateOf(false) }, {}, {})
}
