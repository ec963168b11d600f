package com.lanlaro.app.ui.screens

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** How long ago an ISO-8601 UTC time was, worded by the system ("5 minutes ago"); "" if unreadable. */
fun timeAgo(iso: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val time = runCatching { format.parse(iso.take(19)) }.getOrNull() ?: return ""
    return DateUtils.getRelativeTimeSpanString(time.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
