/*
 * Shows the report-user label in semibold, with the user's name filled into the string resource.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.lanlaro.app.data.model.UserData
import com.pandatalk.app.debug.R

@Composable
internal fun ReportUserText(data: UserData) {
    // Falls back to the username when the display name is blank, the same rule the block
    // confirmation uses.
    val name = data.displayName.ifBlank { data.username }
    Text(stringResource(R.string.btn_report_user, name), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
}
