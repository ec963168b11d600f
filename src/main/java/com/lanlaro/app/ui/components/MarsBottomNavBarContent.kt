package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

@Composable
internal fun RowScope.MarsBottomNavBarContent(
    tab: BottomNavTab,
    onTabSelected: (BottomNavTab) -> Unit,
    unreadChatCount: Int,
) {
    // One item per enum entry, in declaration order. Identity comparison is enough because each
    // enum constant is a single instance.
    for (item in BottomNavTab.entries) { val selected = item === tab
    // Resolved once per item and shared by the icon and the label.
    val label = stringResource(item.labelResId)
    NavigationBarItem(
      selected = selected,
      onClick = { onTabSelected(item) },
      icon = { BottomNavIcon(item, selected, unreadChatCount, label) },
      label = { BottomNavLabel(label) },
      colors = NavigationBarItemDefaults.colors(
        selectedIconColor = MaterialTheme.colorScheme.primary,
        selectedTextColor = MaterialTheme.colorScheme.primary,
        indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
        unselectedIconColor = MaterialTheme.colorScheme.outlineVariant,
        unselectedTextColor = MaterialTheme.colorScheme.outlineVariant,
      ),
    ) }
}

@Composable
internal fun LazyItemScope.ArchivedChatsItem(
    archivedChats: List<*>,
    unreadCount: Int,
    showArchived: MutableState<Boolean>,
) {
  // The toggle lambda is remembered per state object, so recompositions keep passing the same
  // instance, and a new one is built only when a different MutableState is supplied.
  ArchivedChatsRow(
    archivedChats.size,
    unreadCount,
    showArchived.value,
    // Toggles whether the archived chats are shown
    remember(showArchived) { { showArchived.value = !showArchived.value } },
  )
  HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
}
