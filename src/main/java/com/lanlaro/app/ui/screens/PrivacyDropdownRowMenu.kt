package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.screens.chat.ScrollToBottomIcon
import com.lanlaro.app.ui.theme.Accent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Variant 0: the items of the privacy dropdown menu.
 * Variant 1: the scroll-to-bottom button with its unread badge.
 */
class `PrivacySettingsScreenKt$PrivacyDropdownRow$5$4` private constructor(
    @JvmField val classId: Int,
    @JvmField val selectedIndex: Int,
    @JvmField val expandedOrFeedback: Any,
    @JvmField val pendingOrScope: Any,
    @JvmField val onSelectedOrListState: Any,
    @JvmField val options: List<*>,
) {

    /**
     * Dropdown variant, classId 0. The expanded state goes in expandedOrFeedback, the pending
     * index in pendingOrScope and the callback in onSelectedOrListState.
     */
    constructor(
        selectedIndex: Int,
        expanded: MutableState<*>,
        pendingExpansionIndex: MutableState<*>,
        options: List<*>,
        onSelected: Function1<*, *>,
    ) : this(0, selectedIndex, expanded, pendingExpansionIndex, onSelected, options)

    /**
     * Scroll-button variant, classId 1. The unread count is carried in selectedIndex and the
     * messages in options.
     */
    constructor(
        unreadCount: Int,
        feedback: HapticFeedback,
        scope: CoroutineScope,
        listState: LazyListState,
        messages: List<*>,
    ) : this(1, unreadCount, feedback, scope, listState, messages)

    /** scope is the caller's content scope (the menu's ColumnScope); neither variant needs it. */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: Any? = null) {
        when (classId) {
            0 -> {
                val isExpanded = expandedOrFeedback as MutableState<Boolean>
                val selectedOption = selectedIndex
                val pendingExpansionIndex = pendingOrScope as MutableState<Int?>
                val onSelected = onSelectedOrListState as (Int) -> Unit
                options.forEachIndexed { index, item ->
                    val option = item as String
                    // The click handler is remembered per item and rebuilt when any captured value
                    // or the onSelected instance changes.
                    val onClick = remember(isExpanded, index, selectedOption, pendingExpansionIndex, onSelected) {
                        {
                            isExpanded.value = false
                            // Options run from the widest audience down, so a lower index widens
                            // visibility: it waits in pendingExpansionIndex for the row's confirm
                            // dialog. Any other choice applies at once.
                            if (index < selectedOption) pendingExpansionIndex.value = index else onSelected(index)
                        }
                    }
                    // Each option becomes one menu item, so an empty options list gives an empty
                    // menu.
                    DropdownMenuItem(
                        text = { DropdownOptionText(option, index, selectedOption, 0)() },
                        onClick = onClick,
                    )
                }
            }
            else -> {
                val feedback = expandedOrFeedback as HapticFeedback
                val scope = pendingOrScope as CoroutineScope
                val listState = onSelectedOrListState as LazyListState
                val messages = options
                Box {
                    val secondaryContainer = MaterialTheme.colorScheme.secondaryContainer
                    val onSecondaryContainer = MaterialTheme.colorScheme.onSecondaryContainer
                    val shape = CircleShape
                    // 48 dp circular button, with elevation built from 4 dp.
                    FloatingActionButton(
                        onClick = {
                            feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            // The newest message is the last item of the list.
                            scope.launch { listState.animateScrollToItem((messages.size - 1).coerceAtLeast(0)) }
                        },
                        modifier = Modifier.size(48.dp),
                        shape = shape,
                        containerColor = secondaryContainer,
                        contentColor = onSecondaryContainer,
                        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 4.dp),
                    ) {
                        ScrollToBottomIcon()
                    }
                    val unreadCount = selectedIndex
                    // No badge is drawn for a zero or negative count.
                    if (unreadCount > 0) {
                        // The label is capped at 99: 7 shows "7" and 150 shows "99+".
                        val label = if (unreadCount > 99) "99+" else unreadCount.toString()
                        // Anchored to the top centre of the box and lifted 6 dp above it, filled with
                        // Accent in the circular shape.
                        // At least 20 dp wide, exactly 20 dp high, with 4 dp horizontal padding, so
                        // longer labels such as "99+" widen the pill beyond 20 dp.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = (-6).dp)
                                .background(Accent, shape)
                                .widthIn(min = 20.dp)
                                .height(20.dp)
                                .padding(horizontal = 4.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // 11 sp bold white text, limited to one line.
                            Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
