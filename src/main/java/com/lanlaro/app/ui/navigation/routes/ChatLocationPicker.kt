package com.lanlaro.app.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanlaro.app.ui.components.location.LocationPickerScreen
import com.lanlaro.app.viewmodel.ChatViewModel

/**
 * Location-picker content for the chat subtree, opened at [lat]/[lon].
 * Picking a point starts a live-location share for [chatId];
 * going back drops the pending coordinates.
 */
@Composable
internal fun ChatLocationPickerContent(
    lat: Double,
    lon: Double,
    pendingLocationCoords: MutableState<Pair<Double, Double>?>,
    chatViewModel: ChatViewModel,
    chatId: String,
    beginLiveLocationShare: (String, Double, Double) -> Unit,
) {
    // Both exits clear pendingLocationCoords, so the pending fix is consumed once. onBack is
    // remembered per state object to keep the same lambda across recompositions.
    LocationPickerScreen(
        initialLat = lat,
        initialLon = lon,
        onLocationSelected = { selectedLat, selectedLon ->
            pendingLocationCoords.value = null
            beginLiveLocationShare(chatId, selectedLat, selectedLon)
        },
        onBack = remember(pendingLocationCoords) {
            { pendingLocationCoords.value = null }
        },
    )
}
