package com.lanlaro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.lanlaro.app.data.model.CallRecord

/**
 * Item content for the call history LazyColumn items.
 */
@Composable
internal fun LazyItemScope.CallHistoryItemContent(
    index: Int,
    items: List<CallRecord>,
    yesterdayLabel: String,
    missedColor: Color,
    successColor: Color,
    onNavigateToUser: (CallRecord) -> Unit,
    onStartCall: (CallRecord) -> Unit,
) {
    // The index is expected to lie within items; one past the end throws.
    val record = items[index]
    // The click lambdas are rebuilt only when the record or callback changes, so the row gets the
    // same instances across recompositions.
    val onRowClick = remember(record, onNavigateToUser) { { onNavigateToUser(record) } }
    val onCallClick = remember(record, onStartCall) { { onStartCall(record) } }
    CallRow(record, yesterdayLabel, missedColor, successColor, onRowClick, onCallClick)
}
