/*
 * Renders a fixed set of small Compose UI pieces (headings, prompts, input hints, action labels
 * and a few icons), each picked by an integer id. The constructor stores the id, and invoke()
 * branches on it so that each call emits only that one piece. Colors come from MaterialTheme and
 * strings from resources at composition time. The companion holds one prebuilt instance for each
 * id from 0 to 29, so callers reuse these shared objects rather than constructing their own.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Search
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

/**
 * Shared composable content blocks; each instance renders the block selected by [classId].
 */
class ComposableSingletonsHelpScreenKtLambda1(val classId: Int) {

    /**
     * Emits at most one element for the stored classId and keeps no state between calls. What it
     * draws depends only on classId, the current theme and the current resources, so a theme or
     * locale change shows up on the next recomposition.
     */
    @Composable
    operator fun invoke() {
        // Ids 0 to 28 each have their own branch. Every other value falls to the else branch and
        // shows the password label, including 29, negative numbers and anything above 29. Example:
        // classId 29 skips all 29 branches and renders label_password in outlineVariant.
        when (classId) {
            // At 20sp SemiBold, this is the largest and heaviest text in the set.
            0 -> Text(
                stringResource(R.string.settings_help_title),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
            1 -> Text(
                stringResource(R.string.confirm_clear_history),
                color = MaterialTheme.colorScheme.onBackground
            )
            // This literal is not a resource, so it stays the same in every locale. Halving the
            // alpha of outlineVariant makes it fainter than the other outlineVariant hints.
            2 -> Text(
                "my-group",
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
            3 -> Text(
                stringResource(R.string.confirm_revoke_link),
                color = MaterialTheme.colorScheme.onBackground
            )
            4 -> Text(
                stringResource(R.string.confirm_revoke_link_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Hint text uses outlineVariant and is shrunk to 14sp, as in branches 6 and 16.
            5 -> Text(
                stringResource(R.string.ban_reason_hint),
                color = MaterialTheme.colorScheme.outlineVariant,
                fontSize = 14.sp
            )
            6 -> Text(
                stringResource(R.string.admin_title_placeholder),
                color = MaterialTheme.colorScheme.outlineVariant,
                fontSize = 14.sp
            )
            7 -> Text(
                stringResource(R.string.confirm_unban_member_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            8 -> Text(
                stringResource(R.string.btn_edit_group),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold
            )
            // Placeholders 9 to 11 share outlineVariant but keep the default font size, unlike the
            // 14sp hints.
            9 -> Text(
                stringResource(R.string.placeholder_group_name),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            10 -> Text(
                stringResource(R.string.placeholder_group_desc),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            11 -> Text(
                stringResource(R.string.placeholder_group_username),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            // This literal character is not localized and uses onSurfaceVariant rather than the
            // hint color.
            12 -> Text(
                "@",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // At 11sp, this is the smallest text here.
            13 -> Text(
                stringResource(R.string.group_username_help),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
            // Empty content block
            14 -> {}
            15 -> Text(
                stringResource(R.string.btn_add_members),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.SemiBold
            )
            16 -> Text(
                stringResource(R.string.placeholder_search_contacts),
                color = MaterialTheme.colorScheme.outlineVariant,
                fontSize = 14.sp
            )
            // The content description comes from resources, so accessibility services announce a
            // localized label. The icon is fixed at 20dp.
            17 -> Icon(
                Icons.Filled.Search,
                contentDescription = stringResource(R.string.content_desc_search),
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Branches 18 and 21 use the primary color, setting them apart from the onBackground
            // actions in 19 and 20.
            18 -> Text(
                stringResource(R.string.btn_promote_admin),
                color = MaterialTheme.colorScheme.primary
            )
            19 -> Text(
                stringResource(R.string.btn_demote_member),
                color = MaterialTheme.colorScheme.onBackground
            )
            20 -> Text(
                stringResource(R.string.btn_edit_admin_title),
                color = MaterialTheme.colorScheme.onBackground
            )
            21 -> Text(
                stringResource(R.string.btn_transfer_ownership),
                color = MaterialTheme.colorScheme.primary
            )
            // Drawn in the full error color, while the remove icon in branch 23 uses the same
            // color at 0.7 alpha.
            22 -> Text(
                stringResource(R.string.action_ban_remove),
                color = MaterialTheme.colorScheme.error
            )
            // At 18dp, this icon is smaller than the 20dp search icon.
            23 -> Icon(
                Icons.Filled.PersonRemove,
                contentDescription = stringResource(R.string.remove),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
            )
            // No color or size is given, so the text falls back to the ambient content color and
            // default style of its container.
            24 -> Text(stringResource(R.string.dialog_join_by_link_title))
            // The AutoMirrored variant flips in right-to-left layouts. No tint or size is set, so
            // Icon defaults apply.
            25 -> Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back)
            )
            // Only the weight is set, so the color comes from the surrounding content.
            26 -> Text(
                stringResource(R.string.server_restart_required),
                fontWeight = FontWeight.SemiBold
            )
            27 -> Text(stringResource(R.string.server_restart_message))
            28 -> Text(
                stringResource(R.string.label_username),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            else -> Text(
                stringResource(R.string.label_password),
                color = MaterialTheme.colorScheme.outlineVariant
            )
        }
    }

    companion object {
        @JvmField val INSTANCE = ComposableSingletonsHelpScreenKtLambda1(0)
        @JvmField val INSTANCE_1 = ComposableSingletonsHelpScreenKtLambda1(1)
        @JvmField val INSTANCE_2 = ComposableSingletonsHelpScreenKtLambda1(2)
        @JvmField val INSTANCE_3 = ComposableSingletonsHelpScreenKtLambda1(3)
        @JvmField val INSTANCE_4 = ComposableSingletonsHelpScreenKtLambda1(4)
        @JvmField val INSTANCE_5 = ComposableSingletonsHelpScreenKtLambda1(5)
        @JvmField val INSTANCE_6 = ComposableSingletonsHelpScreenKtLambda1(6)
        @JvmField val INSTANCE_7 = ComposableSingletonsHelpScreenKtLambda1(7)
        @JvmField val INSTANCE_8 = ComposableSingletonsHelpScreenKtLambda1(8)
        @JvmField val INSTANCE_9 = ComposableSingletonsHelpScreenKtLambda1(9)
        @JvmField val INSTANCE_10 = ComposableSingletonsHelpScreenKtLambda1(10)
        @JvmField val INSTANCE_11 = ComposableSingletonsHelpScreenKtLambda1(11)
        @JvmField val INSTANCE_12 = ComposableSingletonsHelpScreenKtLambda1(12)
        @JvmField val INSTANCE_13 = ComposableSingletonsHelpScreenKtLambda1(13)
        @JvmField val INSTANCE_14 = ComposableSingletonsHelpScreenKtLambda1(14)
        @JvmField val INSTANCE_15 = ComposableSingletonsHelpScreenKtLambda1(15)
        @JvmField val INSTANCE_16 = ComposableSingletonsHelpScreenKtLambda1(16)
        @JvmField val INSTANCE_17 = ComposableSingletonsHelpScreenKtLambda1(17)
        @JvmField val INSTANCE_18 = ComposableSingletonsHelpScreenKtLambda1(18)
        @JvmField val INSTANCE_19 = ComposableSingletonsHelpScreenKtLambda1(19)
        @JvmField val INSTANCE_20 = ComposableSingletonsHelpScreenKtLambda1(20)
        @JvmField val INSTANCE_21 = ComposableSingletonsHelpScreenKtLambda1(21)
        @JvmField val INSTANCE_22 = ComposableSingletonsHelpScreenKtLambda1(22)
        @JvmField val INSTANCE_23 = ComposableSingletonsHelpScreenKtLambda1(23)
        @JvmField val INSTANCE_24 = ComposableSingletonsHelpScreenKtLambda1(24)
        @JvmField val INSTANCE_25 = ComposableSingletonsHelpScreenKtLambda1(25)
        @JvmField val INSTANCE_26 = ComposableSingletonsHelpScreenKtLambda1(26)
        @JvmField val INSTANCE_27 = ComposableSingletonsHelpScreenKtLambda1(27)
        @JvmField val INSTANCE_28 = ComposableSingletonsHelpScreenKtLambda1(28)
        /**
         * Id 29 has no dedicated branch, so this instance renders through the else branch.
         */
        @JvmField val INSTANCE_29 = ComposableSingletonsHelpScreenKtLambda1(29)
    }
}
