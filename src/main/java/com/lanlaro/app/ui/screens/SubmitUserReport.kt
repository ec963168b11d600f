/*
 * Sends a report of type "user" with the user's id and the reason. It then clears the submitting
 * flag, closes the report dialog, clears the chosen reason and puts a result message into
 * reportResult for the caller to show.
 */
package com.lanlaro.app.ui.screens

import com.lanlaro.app.data.model.UserData
import com.pandatalk.app.debug.R

internal suspend fun SubmitUserReport(user: UserData, reason: String, context: android.content.Context, isSubmitting: androidx.compose.runtime.MutableState<Boolean>, showReportDialog: androidx.compose.runtime.MutableState<Boolean>, selectedReason: androidx.compose.runtime.MutableState<String?>, reportResult: androidx.compose.runtime.MutableState<String?>) {
    try {
        val response = com.lanlaro.app.data.api.ApiClient.chatApi.reportUser(
            com.lanlaro.app.data.model.ReportRequest("user", user.id, reason)
        )
        isSubmitting.value = false
        showReportDialog.value = false
        selectedReason.value = null
        reportResult.value = if (response.isSuccessful) {
            context.getString(R.string.report_submitted)
        } else if (response.code() == 409) {
            context.getString(R.string.report_already_reported)
        } else {
            context.getString(R.string.report_failed)
        }
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Rethrown so that coroutine cancellation is not turned into a network-error message and
        // the dialog state is left untouched.
        throw e
    } catch (e: Exception) {
        // Any other thrown exception, not only a connection failure, is shown as a network error.
        isSubmitting.value = false
        showReportDialog.value = false
        selectedReason.value = null
        reportResult.value = context.getString(R.string.error_network)
    }
}
