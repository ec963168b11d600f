/*
 * Fetches the contact list through the shared chat API and writes the outcome into the caller's
 * Compose states. Contacts are set on success, and an error message is set otherwise.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.ContactInfo
import com.pandatalk.app.debug.R

suspend fun loadContacts(context: Context, contacts: MutableState<List<ContactInfo>>, contactsError: MutableState<String?>, contactsLoading: MutableState<Boolean>) {
    try {
        val resp = ApiClient.chatApi.getContacts()
        if (resp.isSuccessful && resp.body()?.ok == true) {
            // A successful response without data yields an empty list, not an error.
            contacts.value = resp.body()!!.data?.contacts ?: emptyList()
        } else {
            contactsError.value = context.getString(R.string.error_load_contacts)
        }
    } catch (_: Exception) { contactsError.value = context.getString(R.string.error_load_contacts) }
    // This runs after success, failure and any caught exception, so the loading flag always
    // clears.
    contactsLoading.value = false
}
