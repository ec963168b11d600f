package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanlaro.app.ui.screens.ChatScreenLambda33
import com.lanlaro.app.viewmodel.ChatViewModel
import com.pandatalk.app.debug.R

/**
 * The chat route's location steps around the preview: the wait for a fix the provider was asked for, with its 8 s
 * fallback; the picker that fix opens, whose point goes to the preview ([pickedLocation]); and, while the user shares
 * a live location here, a bar to stop it.
 */
@Composable
internal fun ChatLocationOverlays(
    ctx: Context,
    vm: ChatViewModel,
    chatId: String,
    locationLoading: MutableState<Boolean>,
    pendingLocationCoords: MutableState<Pair<Double, Double>?>,
    pickedLocation: MutableState<Pair<Double, Double>?>,
    statusMessage: MutableState<String?>,
    statusAction: MutableState<(() -> Unit)?>,
) {
    LaunchedEffect(locationLoading.value) {
        awaitLocationTimeout(ctx, locationLoading, pendingLocationCoords, statusMessage, statusAction)
    }
    if (locationLoading.value) {
        // Dismissing stops the wait: a fix or the fallback arriving later is ignored
        AlertDialog(onDismissRequest = { locationLoading.value = false }, confirmButton = {}, text = { gettingLocationRow(ctx) })
    }
    pendingLocationCoords.value?.let { (lat, lon) ->
        Dialog(onDismissRequest = { pendingLocationCoords.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ChatLocationPickerContent(lat, lon, pendingLocationCoords, vm, chatId) { _, pickedLat, pickedLon ->
                // The picked point opens the preview, which sends it or shares it live
                pickedLocation.value = pickedLat to pickedLon
            }
        }
    }
    val live by vm.liveLocation.collectAsStateWithLifecycle()
    if (live?.chatId == chatId) {
        Box(Modifier.fillMaxSize().padding(top = 72.dp), contentAlignment = Alignment.TopCenter) {
            Surface(shape = RoundedCornerShape(20.dp), tonalElevation = 4.dp, shadowElevation = 4.dp) {
                Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.LocationOn, contentDescription = null, tint = Color(0xFFF97316))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.live_location_share))
                    TextButton(onClick = { vm.stopLiveLocation() }) { ChatScreenLambda33.INSTANCE4(this) }
                }
            }
        }
    }
}
