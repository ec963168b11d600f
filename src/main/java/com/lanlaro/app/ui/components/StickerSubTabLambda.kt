/*
 * Draws parts of a tabbed emoji and sticker picker that all share one selected-index state, with
 * classId choosing the part. Id 0 draws two tabs whose labels come from new instances with ids 5
 * and 6. Ids 1 to 6 draw single labels that turn primary-coloured and heavier when the shared
 * index matches their slot. Any other id draws one tab per filterTabs entry. A click writes the
 * index, and every label that reads it then recomposes.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.screens.filterTabs
import com.pandatalk.app.debug.R

// Tab rows and tab labels of the emoji sheet; classId picks which one is drawn.
class StickerSubTabLambda(private val stickerSubTab: MutableIntState, private val classId: Int) {
    /**
     * As an operator, invoke lets an instance be called like a composable lambda, as in
     * StickerSubTabLambda(state, 5)().
     */
    @Composable
    operator fun invoke() {
        // Ids without a branch, including negative ones and ones above 6, fall through to the
        // filter tabs rather than drawing nothing.
        when (classId) {
            // These tabs write indexes 0 and 1, and labels 5 and 6 highlight on those same
            // indexes. Keying remember on the state keeps each click lambda stable across
            // recompositions.
            0 -> {
                // My tab
                Tab(
                    selected = stickerSubTab.intValue == 0,
                    onClick = remember(stickerSubTab) {
                        { stickerSubTab.intValue = 0 }
                    },
                    text = { StickerSubTabLambda(stickerSubTab, 5)() },
                )
                // Explore tab
                Tab(
                    selected = stickerSubTab.intValue == 1,
                    onClick = remember(stickerSubTab) {
                        { stickerSubTab.intValue = 1 }
                    },
                    text = { StickerSubTabLambda(stickerSubTab, 6)() },
                )
            }

            // For ids 1 to 4, the selected index that highlights a label is its id minus one. For
            // example, id 3 turns bold when the index is 2.
            1 -> Text(
                text = "\uD83D\uDE00 ${stringResource(R.string.tab_emoji)}",
                fontSize = 13.sp,
                fontWeight = if (stickerSubTab.intValue == 0) FontWeight.Bold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            2 -> Text(
                text = stringResource(R.string.tab_gif),
                fontSize = 13.sp,
                fontWeight = if (stickerSubTab.intValue == 1) FontWeight.Bold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 1) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            3 -> Text(
                text = stringResource(R.string.tab_stickers),
                fontSize = 13.sp,
                fontWeight = if (stickerSubTab.intValue == 2) FontWeight.Bold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 2) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            4 -> Text(
                text = "\uD83C\uDFA8 ${stringResource(R.string.tab_custom_emoji)}",
                fontSize = 13.sp,
                fontWeight = if (stickerSubTab.intValue == 3) FontWeight.Bold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 3) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Sub-tab labels use 12sp SemiBold text, which is lighter emphasis than the 13sp Bold
            // of ids 1 to 4.
            5 -> Text(
                text = stringResource(R.string.sticker_subtab_my_packs),
                fontSize = 12.sp,
                fontWeight = if (stickerSubTab.intValue == 0) FontWeight.SemiBold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            6 -> Text(
                text = stringResource(R.string.sticker_subtab_explore),
                fontSize = 12.sp,
                fontWeight = if (stickerSubTab.intValue == 1) FontWeight.SemiBold else FontWeight.Normal,
                color = if (stickerSubTab.intValue == 1) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )

            else -> {
                // Each entry's position in filterTabs is the index its tab writes, so reordering
                // the list changes the index mapping. Entries are passed to stringResource, so
                // they must be string resource ids.
                for ((index, tab) in filterTabs.withIndex()) {
                    // The remember is keyed on the index as well, so each tab keeps its own click
                    // lambda for its own position.
                    Tab(
                        selected = stickerSubTab.intValue == index,
                        onClick = remember(stickerSubTab, index) { { stickerSubTab.intValue = index } },
                        text = { Text(stringResource(tab), fontWeight = if (stickerSubTab.intValue == index) FontWeight.Bold else FontWeight.Normal) },
                    )
                }
            }
        }
    }
}
