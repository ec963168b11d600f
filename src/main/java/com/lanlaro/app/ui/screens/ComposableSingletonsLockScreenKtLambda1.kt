/*
 * Holds thirty fixed composable bodies in one class, and a private integer id picks which one an
 * instance draws. Each instance is built once in the companion object, so callers share one object
 * per id. A caller passes its scope to the untyped invoke. That entry casts the scope by id and
 * forwards it to the overload for lazy list items, lazy grid items or row content. Each overload
 * then switches on the same id again to pick its content.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

/**
 * The id is fixed at construction and never changes, so an instance always draws the same content.
 * Only ids 0 to 29 are created below; any other id takes the row path and its fallback label.
 */
class ComposableSingletonsLockScreenKtLambda1(private val classId: Int) {
    // Picks the content for this instance's slot kind: lazy list item, lazy grid item or button row.
    @Composable
    operator fun invoke(scope: Any) {
        // The cast has to match the scope the caller really supplies. Passing a RowScope for id 9,
        // for example, fails with a ClassCastException before anything is drawn.
        when (classId) {
            // Id 27 is routed here but has no case of its own in the list-item overload, so it
            // draws that overload's 16dp spacer.
            9, 12, 13, 18, 19, 20, 23, 24, 25, 26, 27 -> invoke(scope as LazyItemScope)
            // Id 17 is the only id that reaches the grid overload.
            17 -> invoke(scope as LazyGridItemScope)
            else -> invoke(scope as RowScope)
        }
    }

    /**
     * Draws the text label for a dialog or row button. Ids with no case of their own, such as 29,
     * draw the semibold join-request send label in the primary color.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        when (classId) {
            // Seven ids share the same cancel label, so changing this line changes every one of
            // them at once.
            0, 2, 4, 6, 8, 10, 22 -> Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            1 -> Text(stringResource(R.string.btn_revoke), color = MaterialTheme.colorScheme.error)
            3 -> Text(stringResource(R.string.btn_ban), color = MaterialTheme.colorScheme.error)
            5 -> Text(stringResource(R.string.save), color = MaterialTheme.colorScheme.primary)
            15 -> Text(stringResource(R.string.back), color = MaterialTheme.colorScheme.onSurfaceVariant)
            7 -> Text(stringResource(R.string.btn_unban), color = MaterialTheme.colorScheme.primary)
            28 -> Text(stringResource(R.string.ok), color = MaterialTheme.colorScheme.primary)
            // No color is given here, so the text keeps the content color supplied by its
            // surrounding container.
            14 -> Text(stringResource(R.string.join_action_retry))
            // This color is a fixed ARGB literal rather than a theme color, so it does not follow
            // the theme's color scheme.
            21 -> Text(stringResource(R.string.discard), color = Color(0xFFF97316))
            // This is the only label taken from a literal string instead of a string resource, so
            // it is not translated.
            16 -> Text("OK")
            11 -> Text(stringResource(R.string.close), color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> Text(stringResource(R.string.join_request_send_btn), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
        }
    }

    /**
     * Holds one shared instance for each id from 0 to 29. Code that needs a given body refers to
     * the matching field instead of building a new object.
     */
    companion object {
        val instance0 = ComposableSingletonsLockScreenKtLambda1(0)
        val instance1 = ComposableSingletonsLockScreenKtLambda1(1)
        val instance2 = ComposableSingletonsLockScreenKtLambda1(2)
        val instance3 = ComposableSingletonsLockScreenKtLambda1(3)
        val instance4 = ComposableSingletonsLockScreenKtLambda1(4)
        val instance5 = ComposableSingletonsLockScreenKtLambda1(5)
        val instance6 = ComposableSingletonsLockScreenKtLambda1(6)
        val instance7 = ComposableSingletonsLockScreenKtLambda1(7)
        val instance8 = ComposableSingletonsLockScreenKtLambda1(8)
        val instance9 = ComposableSingletonsLockScreenKtLambda1(9)
        val instance10 = ComposableSingletonsLockScreenKtLambda1(10)
        val instance11 = ComposableSingletonsLockScreenKtLambda1(11)
        val instance12 = ComposableSingletonsLockScreenKtLambda1(12)
        val instance13 = ComposableSingletonsLockScreenKtLambda1(13)
        val instance14 = ComposableSingletonsLockScreenKtLambda1(14)
        val instance15 = ComposableSingletonsLockScreenKtLambda1(15)
        val instance16 = ComposableSingletonsLockScreenKtLambda1(16)
        val instance17 = ComposableSingletonsLockScreenKtLambda1(17)
        val instance18 = ComposableSingletonsLockScreenKtLambda1(18)
        val instance19 = ComposableSingletonsLockScreenKtLambda1(19)
        val instance20 = ComposableSingletonsLockScreenKtLambda1(20)
        val instance21 = ComposableSingletonsLockScreenKtLambda1(21)
        val instance22 = ComposableSingletonsLockScreenKtLambda1(22)
        val instance23 = ComposableSingletonsLockScreenKtLambda1(23)
        val instance24 = ComposableSingletonsLockScreenKtLambda1(24)
        val instance25 = ComposableSingletonsLockScreenKtLambda1(25)
        val instance26 = ComposableSingletonsLockScreenKtLambda1(26)
        val instance27 = ComposableSingletonsLockScreenKtLambda1(27)
        val instance28 = ComposableSingletonsLockScreenKtLambda1(28)
        val instance29 = ComposableSingletonsLockScreenKtLambda1(29)
    }

    /**
     * Draws fixed lazy-list rows such as section headers, loading rows, dividers and an
     * empty-result message. Ids with no case of their own fall through to a 16dp spacer.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (classId) {
            13 -> {
                Spacer(Modifier.height(8.dp))
                GroupSectionHeader(stringResource(R.string.section_content_protection))
            }
            12 -> Text(stringResource(R.string.perm_section_subtitle), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            9 -> {
                Spacer(Modifier.height(8.dp))
                GroupSectionHeader(stringResource(R.string.section_permissions))
            }
            // Three ids share the same loading-more row, so each list that uses it gets identical
            // content.
            18, 19, 20 -> LoadingMoreRow()
            25 -> Text(stringResource(R.string.section_popular_channels), modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
            24 -> HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = MaterialTheme.colorScheme.surfaceVariant)
            23 -> Text(stringResource(R.string.section_channels), modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
            // Id 26 shows a not-found message above a dimmer hint. The hint uses the same
            // onSurfaceVariant color at 0.7 alpha.
            26 -> Column(modifier = Modifier.fillMaxWidth().padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = stringResource(R.string.msg_user_not_found), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(4.dp))
                Text(text = stringResource(R.string.hint_try_username), color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f), style = MaterialTheme.typography.bodyMedium)
            }
            else -> Spacer(Modifier.height(16.dp))
        }
    }

    /**
     * Draws nothing for any id other than 17, so calling this overload with another id leaves the
     * grid cell empty.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        if (classId == 17) {
            // The 1:1 aspect ratio makes the placeholder a square tile sized by the grid's cell
            // width, with a 24dp spinner centered inside it.
            Box(modifier = Modifier.aspectRatio(1f).background(MaterialTheme.colorScheme.surfaceVariant, RectangleShape), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
            }
        }
    }
}
