package com.lanlaro.app.data

import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Result of an update check. */
data class UpdateInfo(
    val isUpdateAvailable: Boolean = false,
    val latestVersion: String = "",
    val downloadUrl: String? = null
)

/** Asks the update feed whether a newer version of the app exists. */
object UpdateChecker {
    /** The feed's answer, or null when the check itself failed. */
    suspend fun checkForUpdate(): UpdateInfo? = withContext(Dispatchers.Main) {
        // The answer is for the UI (a toast), so it comes back on the main thread whatever scope asked.
        check()
    }

    private suspend fun check(): UpdateInfo? {
        val feed = try {
            ApiClient.authApi.updateFeed().takeIf { it.isSuccessful }?.body()?.data
        } catch (e: Exception) {
            null
        } ?: return null
        val latest = feed.latestVersion ?: return UpdateInfo()
        return UpdateInfo(isNewerVersion(latest, installedVersion()), latest, feed.downloadUrl)
    }

    /** The version name this install carries; "0" when the package has none. */
    private fun installedVersion(): String {
        val context = MarsApplication.appContext ?: return "0"
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        } catch (e: Exception) {
            "0"
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); missing parts count as 0. */
    fun isNewerVersion(latest: String, installed: String): Boolean {
        val a = latest.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val b = installed.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
