package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.AdminLogEntry
import com.lanlaro.app.data.model.CreditTransaction
import com.lanlaro.app.data.model.MessageReader
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.components.formatGridTime

// Rows of the message-readers, credit-transactions and admin-log lists.

/** A reader with their avatar and when they read it (the read receipts sheet). */
@Composable
fun ReaderItem(reader: MessageReader) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(reader.displayName, size = 36.dp, userId = reader.userId, avatarUrl = reader.avatarUrl)
        Spacer(Modifier.width(12.dp))
        Text(reader.displayName.ifBlank { reader.userId }, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
        Text(formatGridTime(reader.readAt), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

@Composable
fun TransactionRow(transaction: CreditTransaction) {
    // 16dp padding + 20dp icon + 16dp gap: the text starts at the list's 52dp divider inset.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Receipt, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(16.dp))
        Text(transaction.id, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp)
    }
}

@Composable
fun AdminLogItem(entry: AdminLogEntry) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(entry.actionType, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp)
        Text(
            text = listOfNotNull(entry.actor.id, entry.target?.id, entry.createdAt.ifBlank { null }).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
    }
}
