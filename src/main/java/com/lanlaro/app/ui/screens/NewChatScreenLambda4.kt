/*
 * Draws one fixed piece of Compose UI per instance, chosen by the integer given at construction.
 * The pieces are either list-row content (dividers, section headers, loading spinners) or button
 * content (a label, or an icon plus a label). Calls come in through the single-argument Any
 * invoke, which casts the argument to LazyItemScope or RowScope based on classId and forwards to
 * the matching overload. That overload switches on classId again to pick what to draw, so any new
 * id must be routed and handled consistently in both places. Nothing changes after construction:
 * strings come from Android resources, and colors come from the Material theme or the app's theme
 * constants.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.ui.theme.Accent
import com.pandatalk.app.debug.R

/* Shared composable content; classId selects which list item or button label is drawn */
class NewChatScreenLambda4(private val classId: Int) : @Composable (Any) -> Unit {
    /**
     * Draws the list-item variants, reached from the dispatcher for ids 0, 4 to 8 and 10. Id 10
     * has no branch here, so it falls into else and shows the small spinner.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The scope argument only decides which overload runs; what gets drawn depends on classId
        // alone.
        when (classId) {
            0 -> {
                // Ids 0 and 8 draw the same divider, spaced 4 dp above and below, in the
                // surfaceVariant color.
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
            4 -> {
                // Section header style shared with id 6: 13 sp semibold text in the primary color,
                // 0.5 sp letter spacing, 16 dp horizontal and 8 dp vertical padding.
                Text(
                    text = androidx.compose.ui.res.stringResource(R.string.section_contacts),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            5 -> {
                // A full-width loading row centres the spinner inside 32 dp of padding; id 7 uses
                // the same layout with a 28 dp spinner instead of 32 dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            6 -> {
                // Section header
                Text(
                    text = androidx.compose.ui.res.stringResource(R.string.section_global_search),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            7 -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            8 -> {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
            else -> {
                // Fallback spinner for id 10 and any unlisted id: 24 dp with a 2 dp stroke inside
                // 16 dp of padding, so it takes less height than the id 5 and id 7 rows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }

    /**
     * Draws button contents for ids 1 to 3, 9, 11 to 28 and any id outside 0 to 28. Composables
     * are emitted straight into the caller's Row, so multi-child cases lay out left to right.
     */
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        when (classId) {
            1 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Ids 2 and 3 are a matching pair of subscribe labels, both at 13 sp, so swapping
            // between them does not change the text size.
            2 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.action_subscribed), fontSize = 13.sp)
            }
            3 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.action_subscribe), fontSize = 13.sp)
            }
            9 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.next), color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            11 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.done))
            }
            12 -> {
                // Ids 12 and 13 draw an identical primary-colored Cancel label; ids 1, 18 and 21
                // draw it in onSurfaceVariant instead.
                Text(androidx.compose.ui.res.stringResource(R.string.cancel), color = MaterialTheme.colorScheme.primary)
            }
            13 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel), color = MaterialTheme.colorScheme.primary)
            }
            14 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.skip), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            }
            15 -> {
                // Ids 15, 16 and 20 emit three children in order: a 16 dp icon, an 8 dp spacer,
                // then the label. This spacing only lines up because the caller supplies a Row.
                Icon(Icons.Filled.ContentCopy, contentDescription = androidx.compose.ui.res.stringResource(R.string.content_desc_copy), modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(androidx.compose.ui.res.stringResource(R.string.copy))
            }
            16 -> {
                // Ids 16 and 20 are identical; the icon's contentDescription reuses the same
                // string as the visible label.
                Icon(Icons.Filled.SaveAlt, contentDescription = androidx.compose.ui.res.stringResource(R.string.save_codes_to_file), modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(androidx.compose.ui.res.stringResource(R.string.save_codes_to_file))
            }
            17 -> {
                // ErrorRed marks the labels for ids 17, 25 and 26.
                Text(androidx.compose.ui.res.stringResource(R.string.btn_disable_2fa), color = ErrorRed)
            }
            18 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            19 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.done), color = MaterialTheme.colorScheme.primary)
            }
            20 -> {
                Icon(Icons.Filled.SaveAlt, contentDescription = androidx.compose.ui.res.stringResource(R.string.save_codes_to_file), modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(androidx.compose.ui.res.stringResource(R.string.save_codes_to_file))
            }
            21 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            22 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.done), color = MaterialTheme.colorScheme.primary)
            }
            23 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.expand))
            }
            24 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel))
            }
            25 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.delete), color = ErrorRed)
            }
            26 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.delete), color = ErrorRed)
            }
            27 -> {
                Text(androidx.compose.ui.res.stringResource(R.string.cancel))
            }
            28 -> {
                // Id 28 takes the app's Accent constant rather than a Material scheme color.
                Text(androidx.compose.ui.res.stringResource(R.string.save), color = Accent)
            }
            else -> {
                // Any id outside 0 to 28 arrives here through the dispatcher's else and shows a
                // plain Cancel label.
                Text(androidx.compose.ui.res.stringResource(R.string.cancel))
            }
        }
    }

    /**
     * Implements the function type. p1 must be a LazyItemScope for ids 0, 4 to 8 and 10, and a
     * RowScope for every other id. A mismatched argument makes the as cast throw
     * ClassCastException before anything is drawn. Example: classId 5 with a LazyItemScope
     * argument goes to the list overload and shows the centred 32 dp spinner.
     */
    @Composable
    override operator fun invoke(p1: Any): Unit = when (classId) {
        0 -> invoke(p1 as LazyItemScope)
        1 -> invoke(p1 as RowScope)
        2 -> invoke(p1 as RowScope)
        3 -> invoke(p1 as RowScope)
        4 -> invoke(p1 as LazyItemScope)
        5 -> invoke(p1 as LazyItemScope)
        6 -> invoke(p1 as LazyItemScope)
        7 -> invoke(p1 as LazyItemScope)
        8 -> invoke(p1 as LazyItemScope)
        9 -> invoke(p1 as RowScope)
        // Id 10 goes to the list overload even though that overload has no case for it, so it
        // renders the else spinner.
        10 -> invoke(p1 as LazyItemScope)
        11 -> invoke(p1 as RowScope)
        12 -> invoke(p1 as RowScope)
        13 -> invoke(p1 as RowScope)
        14 -> invoke(p1 as RowScope)
        15 -> invoke(p1 as RowScope)
        16 -> invoke(p1 as RowScope)
        17 -> invoke(p1 as RowScope)
        18 -> invoke(p1 as RowScope)
        19 -> invoke(p1 as RowScope)
        20 -> invoke(p1 as RowScope)
        21 -> invoke(p1 as RowScope)
        22 -> invoke(p1 as RowScope)
        23 -> invoke(p1 as RowScope)
        24 -> invoke(p1 as RowScope)
        25 -> invoke(p1 as RowScope)
        26 -> invoke(p1 as RowScope)
        27 -> invoke(p1 as RowScope)
        // Unknown ids such as 42 are cast to RowScope, so they need a Row caller and end in the
        // Cancel fallback.
        28 -> invoke(p1 as RowScope)
        else -> invoke(p1 as RowScope)
    }
}
