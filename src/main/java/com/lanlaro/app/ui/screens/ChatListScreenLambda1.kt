/*
 * A single class keeps an integer chosen at construction, and its composable invoke maps that
 * integer to one fixed bit of UI: an icon, a text label, a horizontal divider, or nothing at all.
 * Every branch reads its string from resources and its colors from the current MaterialTheme while
 * composing, so the output follows locale and theme changes. Instances share no state, and the id
 * is their only input. Any id outside 0 through 28, negative ones included, falls to the else
 * branch and shows the folder name label.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

// Small composable pieces of the chat list screens, picked by classId.
class ChatListScreenLambda1(private val classId: Int) {
    /**
     * Being an operator invoke, an instance can be called like a composable lambda, for example
     * piece(), but only from inside another composable.
     */
    @Composable
    operator fun invoke() {
        // Ids 0 through 28 each have their own branch, and else catches the rest. A new id must
        // get its own branch, or it silently renders the folder name label.
        when (classId) {
            0 -> {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.more),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Same Edit icon as id 28, but tinted onBackground at the default icon size, where id
            // 28 sets 24.dp and keeps the default tint.
            1 -> {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = stringResource(R.string.edit),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            // Id 2 emits no UI, so whatever slot it fills stays empty.
            2 -> {
            }
            3 -> {
                Text(
                    text = stringResource(R.string.action_add_subscriber),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Placeholder texts such as ids 4, 6, 7, 9, 13 and 23 use outlineVariant so they read
            // as hints, muted against the onBackground used for headings like ids 3 and 5.
            4 -> {
                Text(
                    text = stringResource(R.string.placeholder_search_name),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            5 -> {
                Text(
                    text = stringResource(R.string.screen_edit_channel),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold
                )
            }
            6 -> {
                Text(
                    text = stringResource(R.string.placeholder_channel_name),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            7 -> {
                Text(
                    text = stringResource(R.string.placeholder_channel_username),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            // The "@" is a literal rather than a resource, so it looks the same in every locale;
            // id 22's "+" works the same way.
            8 -> {
                Text(
                    text = "@",
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            9 -> {
                Text(
                    text = stringResource(R.string.placeholder_channel_desc),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            // Promote uses the primary color while demote in id 11 uses onBackground, so the two
            // actions look different at the same text size.
            10 -> {
                Text(
                    text = stringResource(R.string.btn_promote_admin),
                    color = MaterialTheme.colorScheme.primary
                )
            }
            11 -> {
                Text(
                    text = stringResource(R.string.btn_demote_member),
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
            // copy(alpha = 0.7F) keeps the error color's hue and only lowers its opacity to 70%.
            // The icon is 18.dp, smaller than the 20.dp search icons.
            12 -> {
                Icon(
                    imageVector = Icons.Default.PersonRemove,
                    contentDescription = stringResource(R.string.remove),
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7F)
                )
            }
            13 -> {
                Text(
                    text = stringResource(R.string.label_search_members),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 14.sp
                )
            }
            // Ids 14 and 24 draw the same Search icon and description and differ only in tint:
            // onSurfaceVariant here, outlineVariant in id 24.
            14 -> {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = stringResource(R.string.content_desc_search),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Ids 15 and 25 draw the same Close icon at 18.dp but take their descriptions from
            // different string resources, btn_clear here and clear in id 25.
            15 -> {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.btn_clear),
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // With no color or size given, this Text takes its color and style from the enclosing
            // content, and so do ids 18, 26 and the else branch.
            16 -> {
                Text(text = stringResource(R.string.screen_saved_messages))
            }
            // A null contentDescription makes accessibility services skip this icon. Ids 16 and 18
            // hold the matching text labels, and id 19 works the same way.
            17 -> {
                Icon(
                    imageVector = Icons.Default.Bookmark,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
            18 -> {
                Text(text = stringResource(R.string.screen_scheduled_messages))
            }
            19 -> {
                Icon(
                    imageVector = Icons.Default.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
            // The divider is exactly 1.dp thick in the outline color and spans the width its
            // parent allows.
            20 -> {
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outline,
                    thickness = 1.dp
                )
            }
            // At 12.sp SemiBold this is the smallest text in the set.
            21 -> {
                Text(
                    text = stringResource(R.string.tab_all),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            22 -> {
                Text(
                    text = "+",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            23 -> {
                Text(
                    text = stringResource(R.string.placeholder_search),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 14.sp
                )
            }
            24 -> {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = stringResource(R.string.content_desc_search),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.outlineVariant
                )
            }
            25 -> {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.clear),
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.outlineVariant
                )
            }
            26 -> {
                Text(text = stringResource(R.string.menu_new_message))
            }
            // Pairs the Message icon with the send content description at 20.dp. Id 28 reuses the
            // new message string as its description.
            27 -> {
                Icon(
                    imageVector = Icons.Default.Message,
                    contentDescription = stringResource(R.string.content_desc_send),
                    modifier = Modifier.size(20.dp)
                )
            }
            28 -> {
                Icon(
                    imageVector = Icons.Default.Edit,
                    contentDescription = stringResource(R.string.menu_new_message),
                    modifier = Modifier.size(24.dp)
                )
            }
            else -> {
                // Reached for every id without its own branch, so a stray or out of range id shows
                // this label rather than failing.
                Text(text = stringResource(R.string.folder_name_label))
            }
        }
    }
}
