/*
 * Defines the tabs of the main screen's bottom bar, each with a label resource, a filled icon and
 * an outlined icon, and draws a tab's icon and label. The caller supplies the selection state, the
 * resolved label text and the unread count.
 */
package com.lanlaro.app.ui.components

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.DonutLarge
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.DonutLarge
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

/** The tabs of the main screen's bottom bar, in display order. */
enum class BottomNavTab(@StringRes val labelResId: Int, val selectedIcon: ImageVector, val icon: ImageVector) {
    /**
     * Declaration order is the display order, so moving an entry moves its tab.
     */
    CHATS(R.string.section_chats, Icons.AutoMirrored.Filled.Chat, Icons.AutoMirrored.Outlined.Chat),
    STATUS(R.string.status_title, Icons.Filled.DonutLarge, Icons.Outlined.DonutLarge),
    CALLS(R.string.privacy_calls_section, Icons.Filled.Call, Icons.Outlined.Call),
    SETTINGS(R.string.screen_settings, Icons.Filled.Settings, Icons.Outlined.Settings),
}

/** The tab's icon, filled when selected; the chats tab carries the unread count as a badge. */
@Composable
fun BottomNavIcon(tab: BottomNavTab, selected: Boolean, unreadChatCount: Int, label: String) {
    val icon = if (selected) tab.selectedIcon else tab.icon
    // Only the chats tab gets a badge, and only for a positive count; zero or a negative count
    // falls to the plain icon.
    if (tab == BottomNavTab.CHATS && unreadChatCount > 0) {
        // Counts above 99 are capped: 100 shows "99+", while 99 shows "99".
        BadgedBox(badge = { Badge { Text(if (unreadChatCount > 99) "99+" else unreadChatCount.toString()) } }) {
            Icon(icon, contentDescription = label)
        }
    } else {
        Icon(icon, contentDescription = label)
    }
}

@Composable
fun BottomNavLabel(label: String) {
    // maxLines = 1 cuts a long label to a single line instead of wrapping it.
    Text(label, fontSize = 11.sp, fontWeight = FontWeight.Medium, maxLines = 1)
}
