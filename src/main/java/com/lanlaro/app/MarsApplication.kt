package com.lanlaro.app

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes

class MarsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        /** The application context, set in onCreate; read by Kotlin and Java code that has no context of its own. */
        @JvmField
        var appContext: Context? = null

        /** A string resource in the app's current locale. */
        fun getString(@StringRes id: Int): String = getStringOr(id, "")

        /** A string resource, or [fallback] while no context is set or the id is unknown. */
        fun getStringOr(@StringRes id: Int, fallback: String): String =
            runCatching { appContext?.getString(id) }.getOrNull() ?: fallback
    }
}
