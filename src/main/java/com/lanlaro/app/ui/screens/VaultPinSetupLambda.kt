/*
 * Draws small Compose UI pieces picked by a fixed classId, all driven by one shared
 * MutableIntState that holds a step number or a selected tab index. The RowScope overload draws a
 * button label whose wording depends on that step. The List<TabPosition> overload draws an
 * underline under the tab whose index the state holds. Reading intValue inside either overload
 * makes the composable recompose whenever the step changes, so the same state object can be shared
 * with whatever code advances it.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.steps
import com.lanlaro.app.ui.components.emojiCategories
import com.pandatalk.app.debug.R

// classId selects which content is drawn.
class VaultPinSetupLambda(
    private val stepState: MutableIntState,
    private val classId: Int,
) {
    /**
     * The RowScope argument is not used. classId 0 picks the PIN-setup label, and every other
     * classId picks the coach label.
     */
    @Composable
    operator fun invoke(content: RowScope) {
        when (classId) {
            0 -> {
                // Only step 1 shows "next". Any other value, such as 0 or 2, shows "create".
                Text(
                    text = if (stepState.intValue == 1) { stringResource(R.string.next) } else { stringResource(R.string.create) },
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp)
                )
            }
    
            else -> {
                // Compares against the last index of steps. With 3 steps, steps 0 and 1 show
                // coach_next, while step 2 or any higher value shows coach_done.
                Text(
                    text = if (stepState.intValue < steps.size - 1) stringResource(R.string.coach_next) else stringResource(R.string.coach_done),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    /**
     * Uses stepState directly as an index into tabPositions to place the indicator under the
     * selected tab.
     */
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        when (classId) {
            2 -> {
                val cats = emojiCategories
                // Skips drawing when the index is at or past the end. For example, a value of 5
                // with 5 tabs draws no indicator for that frame.
                if (stepState.intValue < tabPositions.size) {
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[stepState.intValue]),
                        height = 2.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            3 -> {
                val cats = emojiCategories
                if (stepState.intValue < tabPositions.size) {
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[stepState.intValue]),
                        height = 2.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // Same placement and guard as branches 2 and 3, but the line is 3 dp thick.
            4 -> {
                if (stepState.intValue < tabPositions.size) {
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[stepState.intValue]),
                        height = 3.dp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            else -> {
                // There is no size check here, so the state must already hold an index below
                // tabPositions.size. The height comes from the TabRowDefaults default.
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[stepState.intValue]),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
