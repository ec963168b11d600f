/*
 * Shows the block-user confirmation text in the theme's on-background colour, with the user's name
 * filled into the string resource.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.lanlaro.app.data.model.UserData
import com.pandatalk.app.debug.R

@Composable
internal fun ConfirmBlockUserText(data: UserData) {
    // A blank display name falls back to the username.
    val name = data.displayName.ifBlank { data.username }
    Text(stringResource(R.string.confirm_block_user, name), color = MaterialTheme.colorScheme.onBackground)
}
