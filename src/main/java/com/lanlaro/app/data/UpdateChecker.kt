package com.lanlaro.app.data

/** Result of an update check. */
data class UpdateInfo(
    val isUpdateAvailable: Boolean = false,
    val latestVersion: String = "",
    val downloadUrl: String? = null
)

/** Asks the update feed whether a newer version of the app exists. */
object UpdateChecker {
    /** The feed's answer, or null when the check itself failed. */
    suspend fun checkForUpdate(): UpdateInfo? = TODO("issue 8")
}
