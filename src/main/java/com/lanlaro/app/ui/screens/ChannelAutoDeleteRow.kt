/*
 * Builds the disappearing-messages setting of the channel info list. One variant draws a row
 * showing the current auto-delete duration and hosts a dropdown; the other fills that dropdown
 * with the durations the user can pick. Both variants share the showAutoDeleteMenu state: clicking
 * the row sets it true, and dismissing the menu or picking an option sets it false. The row
 * variant creates the menu variant inside its DropdownMenu and passes on the same state, callback
 * and current value. invoke must therefore get a LazyItemScope for variant 0 and a ColumnScope for
 * any other variant.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.ChannelActionRow
import com.pandatalk.app.debug.R

/**
 * Variant 0: the disappearing-messages row with its dropdown.
 * Variant 1: the dropdown content listing the auto-delete choices.
 */
@Suppress("UNCHECKED_CAST")
class ChannelAutoDeleteRow private constructor(
    val variant: Int,
    val showAutoDeleteMenu: MutableState<Boolean>,
    val autoDeleteSeconds: Int,
    val onAutoDeleteChange: (Int) -> Unit
) {

    /**
     * Creates the row variant (0). It takes the same values as the menu constructor, and the
     * parameter order alone decides which variant is built.
     */
    constructor(
        showAutoDeleteMenu: MutableState<Boolean>,
        autoDeleteSeconds: Int,
        onAutoDeleteChange: (Int) -> Unit
    ) : this(0, showAutoDeleteMenu, autoDeleteSeconds, onAutoDeleteChange)

    /**
     * Creates the menu variant (1). Here the callback comes before the seconds value.
     */
    constructor(
        showAutoDeleteMenu: MutableState<Boolean>,
        onAutoDeleteChange: (Int) -> Unit,
        autoDeleteSeconds: Int
    ) : this(1, showAutoDeleteMenu, autoDeleteSeconds, onAutoDeleteChange)

    @Composable
    operator fun invoke(scope: Any?) {
        // The scope is cast without a check, so giving a variant the wrong scope type throws a
        // ClassCastException.
        if (variant == 0) {
            invokeItem(scope as LazyItemScope)
        } else {
            invokeMenu(scope as ColumnScope)
        }
    }

    @Composable
    private fun invokeItem(scope: LazyItemScope) {
        Box {
            val timer = Icons.Default.Timer
            val label = stringResource(R.string.action_disappearing)
            // Remembered per state object, so recomposition keeps the same click lambda while the
            // state holder stays the same.
            val openMenu = remember(showAutoDeleteMenu) { { showAutoDeleteMenu.value = true } }
            // The trailing label names the current choice; a value outside the list shows as off.
            val current = when (autoDeleteSeconds) {
                // For example, 300 seconds picks the five-minute label, while 120 matches no case
                // and shows as off.
                30 -> R.string.disappearing_30s
                300 -> R.string.disappearing_5m
                3600 -> R.string.disappearing_1h
                86400 -> R.string.disappearing_24h
                604800 -> R.string.disappearing_7d
                else -> R.string.disappearing_off
            }
            ChannelActionRow(
                timer, label, onClick = openMenu,
                trailing = {
                    Text(stringResource(current), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
            )

            // Reading the value here makes this composition observe it, so the menu opens and
            // closes when the state changes.
            val expanded = showAutoDeleteMenu.value
            val dismissMenu = remember(showAutoDeleteMenu) { { showAutoDeleteMenu.value = false } }
            DropdownMenu(expanded, dismissMenu) {
                // The nested instance comes from the menu constructor, so its variant is 1 and it
                // renders invokeMenu in this DropdownMenu's ColumnScope.
                ChannelAutoDeleteRow(showAutoDeleteMenu, onAutoDeleteChange, autoDeleteSeconds)(this)
            }
        }
    }

    @Composable
    private fun invokeMenu(scope: ColumnScope) {
        // Auto-delete durations in seconds with their labels
        val options = listOf(
            0 to stringResource(R.string.disappearing_off),
            30 to stringResource(R.string.disappearing_30s),
            300 to stringResource(R.string.disappearing_5m),
            3600 to stringResource(R.string.disappearing_1h),
            86400 to stringResource(R.string.disappearing_24h),
            604800 to stringResource(R.string.disappearing_7d)
        )
        // Options are emitted in list order, from off up to seven days.
        for ((seconds, label) in options) {
            val text = DropdownOptionText(label, autoDeleteSeconds, seconds, 1)
            // The seconds value is also a key, so each option keeps its own remembered click
            // handler.
            val select = remember(showAutoDeleteMenu, onAutoDeleteChange, seconds) {
                {
                    onAutoDeleteChange(seconds)
                    // The callback runs first with the chosen seconds, for example 3600 for one
                    // hour, and only then is the menu closed.
                    showAutoDeleteMenu.value = false
                }
            }
            DropdownMenuItem(text = { text() }, onClick = select)
        }
    }
}
