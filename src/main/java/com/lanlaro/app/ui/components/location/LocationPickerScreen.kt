/*
 * Keeps latitude and longitude as raw text and parses and range-checks both on every
 * recomposition. Each field shows an error while its text is not a valid coordinate. The reset
 * button and the send button both work from this text state, and send hands on a point only when
 * both parsed values are non-null. The system back gesture and the top-left button both go to
 * onBack.
 */
package com.lanlaro.app.ui.components.location

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.ChatDialogsLambda3
import com.pandatalk.app.debug.R

/**
 * Picks a point, starting at [initialLat]/[initialLon]: its latitude and longitude can be changed, the
 * location button goes back to the starting point, and the send button hands a valid point to
 * [onLocationSelected].
 */
@Composable
fun LocationPickerScreen(
    initialLat: Double,
    initialLon: Double,
    onLocationSelected: (Double, Double) -> Unit,
    onBack: () -> Unit,
) {
    // The state is kept as text rather than Double so that partial input such as "-" or "12." can
    // be typed. remember has no key, so a new initialLat passed after the first composition does
    // not reset the field.
    var lat by remember { mutableStateOf(initialLat.toString()) }
    var lon by remember { mutableStateOf(initialLon.toString()) }
    // For example, " 45.5 " trims to 45.5 and passes. "91" parses but falls outside -90..90 and
    // becomes null, the same result as "abc". NaN also fails the range check.
    val latValue = lat.trim().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
    val lonValue = lon.trim().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
    // The BackHandler takes the system back action only while this composable is in composition.
    BackHandler(onBack = onBack)
    Surface(Modifier.fillMaxSize(), color = Color(0xFF1A1A1A), contentColor = Color.White) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { ChatDialogsLambda3.INSTANCE21() }
                Text(stringResource(R.string.attach_location), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Puts back the text of the starting point. This clears the error marks only when
                // that starting point is itself in range.
                IconButton(onClick = { lat = initialLat.toString(); lon = initialLon.toString() }) { ChatDialogsLambda3.INSTANCE22() }
            }
            OutlinedTextField(
                value = lat, onValueChange = { lat = it }, singleLine = true, isError = latValue == null,
                label = { Text(stringResource(R.string.location_latitude)) }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            )
            OutlinedTextField(
                value = lon, onValueChange = { lon = it }, singleLine = true, isError = lonValue == null,
                label = { Text(stringResource(R.string.location_longitude)) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            // If either value is null, a tap does nothing, and the fields' error marks are the
            // only feedback.
            FloatingActionButton(
                onClick = { if (latValue != null && lonValue != null) onLocationSelected(latValue, lonValue) },
                modifier = Modifier.align(Alignment.End).padding(top = 24.dp),
            ) { ChatDialogsLambda3.INSTANCE23() }
        }
    }
}
