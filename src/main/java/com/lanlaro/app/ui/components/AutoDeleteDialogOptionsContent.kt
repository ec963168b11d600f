/*
 * Shows a vertical list of timer choices, one row per seconds and label pair, each with a radio
 * button and its label. It keeps no selection state: taps only report a row's seconds through
 * onSelected, so the caller must update currentAutoDeleteSeconds for the mark to move.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Selection is by equality on seconds, so if no option matches no button is marked, and rows
 * sharing a seconds value are marked together.
 */
@Composable
fun AutoDeleteDialogOptionsContent(
    currentAutoDeleteSeconds: Int,
    timerOptions: List<Pair<Int, String>>,
    onSelected: (Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows follow list order; an empty list renders an empty column.
        timerOptions.forEach { (seconds, label) ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onSelected(seconds) }.padding(horizontal = 4.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This button and its whole row both call onSelected with the same seconds, so
                // either tap target gives the same result.
                RadioButton(
                    selected = currentAutoDeleteSeconds == seconds,
                    onClick = { onSelected(seconds) }
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
