package com.lanlaro.app.data.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract.CommonDataKinds.Email
import androidx.core.content.ContextCompat
import com.lanlaro.app.data.api.ContactMatchRequest
import com.lanlaro.app.data.api.chatRequest
import com.lanlaro.app.data.model.ContactItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's address-book contacts that have an account here. Needs READ_CONTACTS; throws when it is missing. */
suspend fun loadDeviceContacts(context: Context): List<ContactItem> {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        throw SecurityException("Contacts permission denied")
    }
    // The address book's emails are matched to accounts by the server
    val emails = withContext(Dispatchers.IO) {
        context.contentResolver.query(Email.CONTENT_URI, arrayOf(Email.ADDRESS), null, null, null)?.use { cursor ->
            buildList { while (cursor.moveToNext()) cursor.getString(0)?.trim()?.takeIf { it.isNotEmpty() }?.let(::add) }
        }.orEmpty()
    }
    if (emails.isEmpty()) return emptyList()
    return chatRequest { matchContacts(ContactMatchRequest(emails.distinct())) }?.contacts.orEmpty()
        .map { ContactItem(it.userId, it.username, it.displayName) }
}
