/*
 * Draws the small fixed pieces of a group info screen: button labels, plus lazy-list items such as
 * section headers, empty-state messages and loading spinners. An integer id, fixed at
 * construction, chooses which piece is drawn. Each instance exposes two composable invoke
 * overloads, and each overload maps the same id to its own branch. Which overload runs depends on
 * whether it is called with a RowScope or a LazyItemScope. The companion keeps one shared instance
 * per id from 0 to 29, so callers pick a branch by picking an instance. The class holds no state
 * other than the id.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.theme.Accent
import com.pandatalk.app.debug.R

/**
 * Shared composable bodies of the group info screen; [id] selects which
 * button label or list item is drawn.
 */
class GroupInfoScreenLambda4(
    private val id: Int,
) {
    /**
     * Row-scope overload that emits a single Text label. Ids 5, 6, 10 and 17 to 28 (except 23)
     * have their own label. Every other id, for example 0 or 23, falls to the else branch and
     * shows the cancel string in onSurfaceVariant. The scope argument serves only to select this
     * overload.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        when (id) {
            // Ids 5, 6 and 10 set fontSize to 13.sp. The other labels pass no size, so their size
            // comes from the surrounding text style.
            5 -> Text(text = stringResource(id = R.string.btn_decline), color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            // Approve is the only label that also sets a SemiBold weight.
            6 -> Text(text = stringResource(id = R.string.btn_approve), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            10 -> Text(text = stringResource(id = R.string.btn_unban), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
            // Leave, remove, delete and clear use the theme error color. Cancel labels use
            // onSurfaceVariant, and approve, unban and transfer use primary.
            17 -> Text(text = stringResource(id = R.string.btn_leave), color = MaterialTheme.colorScheme.error)
            18 -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Transfer ownership uses the app's Accent color rather than a color scheme role.
            19 -> Text(text = stringResource(id = R.string.btn_transfer_ownership), color = Accent)
            20 -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            21 -> Text(text = stringResource(id = R.string.remove), color = MaterialTheme.colorScheme.error)
            22 -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            24 -> Text(text = stringResource(id = R.string.btn_transfer), color = MaterialTheme.colorScheme.primary)
            25 -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            26 -> Text(text = stringResource(id = R.string.delete), color = MaterialTheme.colorScheme.error)
            27 -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            28 -> Text(text = stringResource(id = R.string.btn_clear), color = MaterialTheme.colorScheme.error)
            else -> Text(text = stringResource(id = R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /**
     * Lazy-item overload that draws one list item. Ids 0 to 4, 7 to 9 and 11 to 16 have branches.
     * All others, including button ids such as 5 or 19, fall to else and draw an 8dp spacer
     * followed by the invite link header. So passing a button instance here yields a header, not a
     * label.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (id) {
            // Id 0 is the only header drawn without an 8dp spacer above it.
            0 -> GroupSectionHeader(text = stringResource(id = R.string.section_information))
            // Empty-state text for banned words. Ids 4, 9 and 12 use the same 16dp horizontal and
            // 8dp vertical padding, 14.sp size and onSurfaceVariant color.
            1 -> Text(
                text = stringResource(id = R.string.banned_words_empty),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )

            // The spacer is emitted before the header, giving 8dp of gap above the join requests
            // header.
            2 -> {
                Spacer(modifier = Modifier.height(8.dp))
                GroupSectionHeader(text = stringResource(id = R.string.section_join_requests))
            }

            // Loading state: a 24dp spinner with a 2dp stroke, centered in a full-width box padded
            // 16dp on every side. Ids 8 and 11 draw exactly the same thing.
            3 -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // Empty-state message for join requests, styled like id 1.
            4 -> {
                Text(
                    text = stringResource(id = R.string.msg_no_join_requests),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }

            // Same spacer-then-header pattern as id 2, for history visibility.
            7 -> {
                Spacer(modifier = Modifier.height(8.dp))
                GroupSectionHeader(
                    text = stringResource(id = R.string.section_history_visibility),
                )
            }

            8 -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // Empty-state message for banned users, with the same styling as id 1.
            9 -> {
                Text(
                    text = stringResource(id = R.string.msg_no_banned_users),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }

            11 -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // Empty-state message for the admin log, with the same styling as id 1.
            12 -> {
                Text(
                    text = stringResource(id = R.string.msg_no_admin_log),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }

            // Actions header, preceded by the usual 8dp spacer.
            13 -> {
                Spacer(modifier = Modifier.height(8.dp))
                GroupSectionHeader(text = stringResource(id = R.string.section_actions))
            }

            // The e2e status title is drawn with the section header composable rather than as
            // plain text.
            14 -> {
                Spacer(modifier = Modifier.height(8.dp))
                GroupSectionHeader(text = stringResource(id = R.string.e2e_status_title))
            }

            // Unlike the other empty messages, the no-members text uses 12dp vertical padding
            // instead of 8dp.
            15 -> {
                Text(
                    text = stringResource(
                        id = R.string.msg_no_members,
                    ),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }

            // Draws only 32dp of vertical space, with no text.
            16 -> {
                Spacer(modifier = Modifier.height(32.dp))
            }

            else -> {
                // Fallback header for every id without its own branch in this overload, which
                // covers 5, 6, 10 and 17 to 29.
                Spacer(modifier = Modifier.height(8.dp))
                GroupSectionHeader(text = stringResource(id = R.string.section_invite_link))
            }
        }
    }

    /**
     * Thirty preallocated instances: instanceN holds id N for N from 0 to 29. The same object can
     * be passed to either overload, and each overload interprets the id separately.
     */
    companion object {
        val instance0 = GroupInfoScreenLambda4(0)

        val instance1 = GroupInfoScreenLambda4(1)

        val instance2 = GroupInfoScreenLambda4(2)

        val instance3 = GroupInfoScreenLambda4(3)

        val instance4 = GroupInfoScreenLambda4(4)

        val instance5 = GroupInfoScreenLambda4(5)

        val instance6 = GroupInfoScreenLambda4(6)

        val instance7 = GroupInfoScreenLambda4(7)

        val instance8 = GroupInfoScreenLambda4(8)

        val instance9 = GroupInfoScreenLambda4(9)

        val instance10 = GroupInfoScreenLambda4(10)

        val instance11 = GroupInfoScreenLambda4(11)

        val instance12 = GroupInfoScreenLambda4(12)

        val instance13 = GroupInfoScreenLambda4(13)

        val instance14 = GroupInfoScreenLambda4(14)

        val instance15 = GroupInfoScreenLambda4(15)

        val instance16 = GroupInfoScreenLambda4(16)

        val instance17 = GroupInfoScreenLambda4(17)

        val instance18 = GroupInfoScreenLambda4(18)

        val instance19 = GroupInfoScreenLambda4(19)

        val instance20 = GroupInfoScreenLambda4(20)

        val instance21 = GroupInfoScreenLambda4(21)

        val instance22 = GroupInfoScreenLambda4(22)

        val instance23 = GroupInfoScreenLambda4(23)

        val instance24 = GroupInfoScreenLambda4(24)

        val instance25 = GroupInfoScreenLambda4(25)

        val instance26 = GroupInfoScreenLambda4(26)

        val instance27 = GroupInfoScreenLambda4(27)

        val instance28 = GroupInfoScreenLambda4(28)

        /**
         * Neither overload has a branch for ids 23 and 29. So instance23 and instance29 show the
         * cancel label in a row and the invite link header in a list item.
         */
        val instance29 = GroupInfoScreenLambda4(29)
    }
}
