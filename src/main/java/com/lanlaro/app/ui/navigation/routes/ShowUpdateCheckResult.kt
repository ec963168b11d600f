package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.widget.Toast
import com.lanlaro.app.data.UpdateChecker
import com.pandatalk.app.debug.R

/** Check for an app update and show a toast with the outcome. */
suspend fun showUpdateCheckResult(settingsContext: Context) {
    val updateInfo = UpdateChecker.checkForUpdate()
    when {
        // A null result means the check itself failed. It is reported apart from "no update", and
        // it must come first so the later branches can read its fields.
        updateInfo == null ->
            Toast.makeText(settingsContext, settingsContext.getString(R.string.update_check_failed), Toast.LENGTH_LONG).show()
        updateInfo.isUpdateAvailable ->
            Toast.makeText(settingsContext, settingsContext.getString(R.string.update_available_message, updateInfo.latestVersion), Toast.LENGTH_LONG).show()
        else ->
            Toast.makeText(settingsContext, settingsContext.getString(R.string.update_no_update), Toast.LENGTH_LONG).show()
    }
}

/** The same update check under the name the settings route block calls it by. */
suspend fun settingsRoutesBlock(settingsContext: Context) = showUpdateCheckResult(settingsContext)
