/*
 * Small composable slot contents for chat screens: an empty slot, a contact search placeholder and
 * icon, and an edit-history title. Each one reads its text from string resources.
 */
package com.lanlaro.app.ui.navigation.routes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.pandatalk.app.debug.R

/**
 * Empty composable content.
 */
@Composable
internal fun emptyChatRoutesContent() {
    // Intentionally renders nothing.
}

/**
 * Placeholder text for the contact search field.
 */
@Composable
internal fun placeholderSearchContactsContent() {
    Text(
        androidx.compose.ui.res.stringResource(R.string.placeholder_search_contacts),
    )
}

/**
 * Search icon whose content description comes from resources so screen readers announce it.
 */
@Composable
internal fun searchIconContent() {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = androidx.compose.ui.res.stringResource(R.string.content_desc_search),
    )
}

/**
 * Title for the edit history view, set in SemiBold weight.
 */
@Composable
internal fun editHistoryTitleContent() {
    Text(
        text = androidx.compose.ui.res.stringResource(R.string.edit_history_title),
        fontWeight = FontWeight.SemiBold,
    )
}
