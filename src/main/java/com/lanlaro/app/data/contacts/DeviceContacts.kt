package com.lanlaro.app.data.contacts

import android.content.Context
import com.lanlaro.app.data.model.ContactItem

/** The device's address-book contacts that have an account here. Needs READ_CONTACTS; throws when it is missing. */
suspend fun loadDeviceContacts(context: Context): List<ContactItem> = TODO("issue 6")
