package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.pandatalk.app.debug.R
import kotlinx.coroutines.delay

/**
 * Suspending utility: waits 8 seconds and checks if the location
 * fetch has timed out. If still loading, activates the mock fallback
 * with default coordinates (Moscow).
 */
internal suspend fun awaitLocationTimeout(
    chatContext: Context,
    locationLoading: MutableState<Boolean>,
    pendingLocationCoords: MutableState<Pair<Double, Double>?>,
    snackbarError: MutableState<String?>,
    snackbarRetry: MutableState<(() -> Unit)?>,
) {
    // With no fetch pending, this returns at once without delaying.
    if (!locationLoading.value) return
    delay(8000L)
    // The flag is re-read after 8000 ms. A fix or error that arrived meanwhile cleared it, so the
    // default applies only while still waiting.
    if (locationLoading.value) {
        Log.w("ChatRoutes", "location: timeout \u2014 falling back to default coords (Moscow)")
        // Default to Moscow Centre as a safe mock-location fallback.
        pendingLocationCoords.value = Pair(55.7558, 37.6173)
        locationLoading.value = false
        snackbarError.value = chatContext.getString(R.string.location_timeout_default)
        snackbarRetry.value = null
    }
}
