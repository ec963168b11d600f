/*
 * Lists the entries of an EditHistoryState, each as its text and its edit time.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.viewmodel.EditHistoryState

/** Earlier versions of the message whose edit history is open, oldest first. */
@Composable
fun EditHistoryList(state: EditHistoryState) {
    LazyColumn {
        // No key is given, so items are tracked by position.
        items(state.entries) { entry ->
            Column(Modifier.padding(vertical = 6.dp)) {
                Text(entry.content)
                // editedAt is shown as the raw string, with no formatting.
                Text(entry.editedAt, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
