/*
 * Builds item-content lambdas for a pager and for lazy lists. Each lambda captures a list and
 * renders the element at the page or index that Compose passes in. The index must lie within the
 * captured list.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.model.AdminLogEntry
import com.lanlaro.app.data.model.CreditTransaction
import com.lanlaro.app.data.model.MessageReader

fun MediaSendPreviewItemContent(uris: List<Uri>): @Composable PagerScope.(Int) -> Unit = { page ->
    ZoomableImage(uris[page])
}

fun readerListItem(readers: List<MessageReader>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    ReaderItem(readers[index])
}

/**
 * Each transaction row is followed by a faint divider, so every row, including the last, gets one.
 */
fun transactionListItem(transactions: List<CreditTransaction>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    TransactionRow(transactions[index])
    // Divider inset past the row's leading icon
    HorizontalDivider(
        modifier = Modifier.padding(start = 52.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
    )
}

fun adminLogListItem(entries: List<AdminLogEntry>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    AdminLogItem(entries[index])
}
