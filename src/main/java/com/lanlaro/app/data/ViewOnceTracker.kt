/*
 * Holds the ids of consumed view-once messages in a volatile set mirrored to private
 * SharedPreferences. ensureLoaded reads the stored set once, after which consumed reflects it;
 * markConsumed loads if needed, adds the id and writes a fresh whole set back.
 */
package com.lanlaro.app.data

import android.content.Context

/** Remembers which view-once messages this device has already opened. */
object ViewOnceTracker {
    private const val PREFS = "mars_view_once"
    private const val KEY = "consumed"

    @Volatile
    var consumed: Set<String> = emptySet()
        private set
    private var loaded = false

    @Synchronized
    fun ensureLoaded(context: Context) {
        if (loaded) return
        consumed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY, null).orEmpty().toSet()
        loaded = true
    }

    @Synchronized
    fun markConsumed(context: Context, messageId: String) {
        ensureLoaded(context)
        consumed = consumed + messageId
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY, consumed).apply()
    }
}
