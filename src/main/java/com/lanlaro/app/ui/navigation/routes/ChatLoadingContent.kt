/*
 * Two composables that show location-lookup status: one is a row with a small spinner beside a
 * message, and the other is a single text line. Both read their strings from the given Context's
 * resources.
 */
package com.lanlaro.app.ui.navigation.routes

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

@Composable
fun gettingLocationRow(context: Context) {
    // Vertical centering lines up the 24dp spinner with the message text.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A thin 2dp stroke keeps the indicator light at this small size.
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(16.dp))
        Text(text = context.getString(R.string.getting_location_msg))
    }
}

@Composable
fun gettingLocationText(context: Context) {
    Text(text = context.getString(R.string.getting_location))
}
