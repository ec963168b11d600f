/*
 * Renders many small pieces of a chat screen's interface from one class, choosing the piece by an
 * integer classId and sharing a single mutable state among them. The entry point is invoke(Any?),
 * which casts its argument by id and either draws directly or hands off to the RowScope overload
 * (button labels) or the LazyItemScope overload (list items). The state is untyped: depending on
 * the id it holds search text, a Boolean flag, or a numeric index, and a mismatch between id and
 * stored type throws ClassCastException. Some ids build a second instance over the same state, so
 * a write in one piece recomposes the other.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.SaveAlt
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.ChannelActionRow
import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.ui.theme.InfoBlue
import com.lanlaro.app.ui.theme.SuccessGreen
import com.lanlaro.app.ui.theme.WarningYellow
import com.pandatalk.app.debug.R

// Each instance renders one of several composable bodies, selected by classId.
class `NewChatScreenKt$NewChatScreen$8$1$1`(
    searchQuery: MutableState<*>,
    private val classId: Int
) {
    // Callers pass their own typed state (String, Boolean or Int); each id reads and writes the
    // type it expects.
    @Suppress("UNCHECKED_CAST")
    private val searchQuery = searchQuery as MutableState<Any?>

    /**
     * Throws ClassCastException unless the shared state currently holds a String, so it is read
     * only under classIds whose state is text; ids 9, 10, 11, 18, 19, 24, 26, 27 and the topic color
     * picker hold Boolean or Number values instead.
     */
    private val searchText: String get() = searchQuery.value as String
    /**
     * True for an empty or whitespace-only string, such as "" or "   ". It reads through
     * searchText, so it carries the same String-only requirement.
     */
    private val isBlankSearch: Boolean get() = searchText.isBlank()

    /**
     * Draws button labels whose look follows the shared state. ids 2, 8, 11, 12, 13, 14, 20, 22,
     * 23, 25, 26, 27 and 28 reach it through the Any? dispatcher. The scope is only the receiver
     * that lets these bodies sit inside a Button or Row; none of them uses it for layout. Ids
     * without their own branch fall to the post label.
     */
    @Composable
    fun invoke(scope: RowScope) {
        when (classId) {
            // Dims the deactivate label to outlineVariant while the text is blank, otherwise shows
            // WarningYellow. For example, "" gives outlineVariant and "x" gives yellow.
            2 -> {
                Text(
                    text = stringResource(R.string.btn_deactivate),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else WarningYellow,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // A save label that is dimmed while the text is blank and uses the primary colour once
            // any non-space character is present.
            8 -> {
                Text(
                    text = stringResource(R.string.save),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.primary
                )
            }
            // Id 11 is the export button label. Here the state is a Boolean that is true while an
            // export runs, so this branch must not touch searchText.
            11 -> {
                if (searchQuery.value as Boolean) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    // Keeps 8dp between the 18dp spinner and the "exporting" text in the Button's
                    // row.
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.encryption_exporting))
                } else {
                    Text(stringResource(R.string.encryption_export_btn))
                }
            }
            // Id 12 uses the same blank-to-dimmed colour rule and save text as id 8.
            12 -> {
                Text(
                    text = stringResource(R.string.save),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.primary
                )
            }
            // Add-tag label, dimmed while the tag text is blank.
            13 -> {
                Text(
                    text = stringResource(R.string.topic_tags_add),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.primary
                )
            }
            // Unlike most labels, the dimmed colour here is onSurfaceVariant rather than
            // outlineVariant, and the text is always SemiBold.
            14 -> {
                // Trimming first gives the same answer as isBlank alone. For example, "  ab "
                // trims to "ab", which is not blank, so the label is primary.
                val isSearchBlank = searchText.trim().isBlank()
                Text(
                    text = stringResource(R.string.banned_words_add),
                    fontWeight = FontWeight.SemiBold,
                    color = if (isSearchBlank) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary
                )
            }
            // Join label, dimmed while the entered text is blank.
            20 -> {
                Text(
                    text = stringResource(R.string.join),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.primary
                )
            }
            // Highlights only when the text is exactly six characters long. "12345" and "1234567"
            // stay outlineVariant and "123456" turns primary. Only the length is checked, not
            // whether the characters are digits.
            22 -> {
                Text(
                    text = stringResource(R.string.tfa_verify_btn),
                    color = if (searchText.length == 6) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                )
            }
            // Regenerate label at 13sp, dimmed while the text is blank.
            23 -> {
                Text(
                    text = stringResource(R.string.btn_regenerate),
                    color = if (isBlankSearch) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp
                )
            }
            // The state holds a marker string here. When it equals "all", both the icon tint and
            // the text switch to the copied look. Any other value, including "", shows the
            // copy-all prompt.
            25 -> {
                val text = searchText
                Icon(
                    Icons.Outlined.ContentCopy,
                    contentDescription = stringResource(R.string.content_desc_copy),
                    modifier = Modifier.size(16.dp),
                    tint = if (text == "all") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Spacing of 4dp between the 16dp icon and its text, which matches id 26.
                Spacer(Modifier.width(4.dp))
                Text(
                    text = if (text == "all") stringResource(R.string.quick_register_copied) else stringResource(R.string.quick_register_copy_all),
                    color = if (text == "all") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Boolean state: when true, the icon tint and text switch to the saved look; when
            // false, they offer the save-to-file action.
            26 -> {
                val isSaved = searchQuery.value as Boolean
                Icon(
                    Icons.Outlined.SaveAlt,
                    contentDescription = stringResource(R.string.content_desc_save),
                    modifier = Modifier.size(16.dp),
                    tint = if (isSaved) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = if (isSaved) stringResource(R.string.quick_register_saved) else stringResource(R.string.quick_register_save_file),
                    color = if (isSaved) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The icon gets no tint, so it takes the enclosing content colour, for example from a
            // Button.
            27 -> {
                Icon(
                    Icons.Outlined.ContentCopy,
                    contentDescription = stringResource(R.string.content_desc_copy),
                    modifier = Modifier.size(16.dp)
                )
                // Here only the text reacts to the Boolean copied flag; the icon stays the same.
                Spacer(Modifier.width(8.dp))
                val isCopied = searchQuery.value as Boolean
                Text(
                    text = if (isCopied) stringResource(R.string.copied) else stringResource(R.string.copy),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            else -> {
                // Reached by id 28 and by any id this overload has no branch for. It reads the
                // state as text, so those ids must hold a String. Blank text makes the white label
                // 40% transparent.
                Text(
                    text = stringResource(R.string.status_post),
                    color = if (isBlankSearch) Color.White.copy(alpha = 0.4f) else Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    /**
     * Draws list items for a lazy list. The Any? dispatcher routes ids 0, 3, 4, 5, 6, 7, 9, 15,
     * 16, 17, 19 and 21 here. Most action rows only set the shared Boolean to true, and the screen
     * reacts to that flag outside this class.
     */
    @Composable
    fun invoke(scope: LazyItemScope) {
        when (classId) {
            0 -> {
                // The interaction source is remembered so the same instance, and its focus
                // tracking, lasts across recompositions. A new source on each pass would lose the
                // focus state.
                val interactionSource = remember { MutableInteractionSource() }
                val isFocused by interactionSource.collectIsFocusedAsState()
                // The placeholder is dropped (null) while the field has focus, so the hint
                // vanishes as soon as the user taps in, even before typing.
                TextField(
                    value = searchText,
                    onValueChange = { newValue -> searchQuery.value = newValue },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = if (isFocused) null else {
                        { Text(stringResource(R.string.placeholder_search_chat)) }
                    },
                    singleLine = true,
                    interactionSource = interactionSource,
                    shape = RoundedCornerShape(12.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = MaterialTheme.colorScheme.onBackground,
                        unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                        cursorColor = MaterialTheme.colorScheme.primary,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
            // Ids 3, 4, 5, 6 and 15 are ChannelActionRow entries that differ only in icon, text
            // and tint. Each tap writes true into the shared state.
            3 -> {
                ChannelActionRow(
                    icon = Icons.Outlined.DeleteSweep,
                    text = stringResource(R.string.action_clear_history),
                    onClick = { searchQuery.value = true }
                )
            }
            4 -> {
                ChannelActionRow(
                    icon = Icons.Default.ExitToApp,
                    text = stringResource(R.string.action_leave_channel),
                    tint = MaterialTheme.colorScheme.error,
                    onClick = { searchQuery.value = true }
                )
            }
            5 -> {
                ChannelActionRow(
                    icon = Icons.Default.Delete,
                    text = stringResource(R.string.action_delete_channel),
                    tint = MaterialTheme.colorScheme.error,
                    onClick = { searchQuery.value = true }
                )
            }
            6 -> {
                ChannelActionRow(
                    icon = Icons.Outlined.PersonAdd,
                    text = stringResource(R.string.action_add_subscriber),
                    onClick = { searchQuery.value = true }
                )
            }
            // Ids 7 and 17 draw the same search field with a clear button.
            7 -> {
                SearchTextField()
            }
            // Balance card. The state is a Number and is shown as a whole number.
            9 -> {
                val gradientColors = listOf(
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
                )

                // Clipping happens before the background, so the horizontal gradient from primary
                // to 70% primary is painted inside the 16dp rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.horizontalGradient(gradientColors)
                        )
                        .padding(24.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.AccountBalanceWallet,
                                contentDescription = stringResource(R.string.content_desc_wallet),
                                modifier = Modifier.size(24.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = stringResource(R.string.credits_balance),
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = 14.sp
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // toInt truncates, so a stored 12.7 shows as "12". Any Number subtype
                        // works.
                        Text(
                            text = (searchQuery.value as Number).toInt().toString(),
                            color = Color.White,
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // This spacer sits outside the Box, so it adds 24dp of list space below the card
                // rather than inside it.
                Spacer(modifier = Modifier.height(24.dp))
            }
            15 -> {
                ChannelActionRow(
                    icon = Icons.Outlined.DeleteSweep,
                    text = stringResource(R.string.menu_clear_history),
                    tint = MaterialTheme.colorScheme.error,
                    onClick = { searchQuery.value = true }
                )
            }
            // Id 16 builds its own add-members row. clickable comes before padding, so the whole
            // padded area responds to taps.
            16 -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { searchQuery.value = true }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 44dp square gets a 22dp corner radius, which makes it a circle behind
                    // the 22dp icon.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                RoundedCornerShape(22.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Outlined.PersonAdd, contentDescription = stringResource(R.string.btn_add_members), modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(stringResource(R.string.btn_add_members), color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            }
            17 -> {
                SearchTextField()
            }
            // Media tab strip with three tabs. The state holds the selected tab index as a Number.
            19 -> {
                val tabs = listOf(
                    stringResource(R.string.media_tab_photos),
                    stringResource(R.string.media_tab_videos),
                    stringResource(R.string.media_tab_files)
                )
                val selectedTab = (searchQuery.value as Number).toInt()
                // The indicator is drawn by a second instance with id 18 over the same state. It
                // reads the same index, so it moves together with the selected tab.
                TabRow(
                    selectedTabIndex = selectedTab,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.primary,
                    indicator = { tabPositions ->
                        `NewChatScreenKt$NewChatScreen$8$1$1`(searchQuery, 18).invoke(tabPositions)
                    }
                ) {
                    // Tapping a tab stores its index, for example 2 for files. That write
                    // recomposes both the row and the indicator.
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = index == selectedTab,
                            onClick = { searchQuery.value = index },
                            text = { Text(title) }
                        )
                    }
                }
            }
            else -> {
                // Join-by-link row. Id 21 and any other id routed here without a branch get this
                // row.
                ChannelActionRow(
                    Icons.Default.Link,
                    stringResource(R.string.action_join_by_link),
                    onClick = { searchQuery.value = true }
                )
            }
        }
    }

    /**
     * Search field bound to the shared String. The trailing clear button appears only while the
     * text is non-empty and resets it to "".
     */
    @Composable
    private fun SearchTextField() {
        TextField(
            value = searchText,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            placeholder = { Text(stringResource(R.string.placeholder_search_chat)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // Writing "" hides this button on the next recomposition, because the
                    // isNotEmpty check then fails.
                    IconButton(onClick = { searchQuery.value = "" }) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onBackground,
                unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                focusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                unfocusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                cursorColor = MaterialTheme.colorScheme.primary,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }

    /**
     * Single entry point. The id decides how arg is cast: as a row scope, a list item scope, an
     * inner text field, padding values, tab positions, or snackbar data. Passing the wrong kind of
     * arg for an id throws ClassCastException. Ids not listed fall to the topic colour picker,
     * which ignores arg.
     */
    @Composable
    fun invoke(arg: Any?) {
        when (classId) {
            0, 3, 4, 5, 6, 7, 9, 15, 16, 17, 19, 21 -> invoke(arg as LazyItemScope)
            2, 8, 11, 12, 13, 14, 20, 22, 23, 25, 26, 27, 28 -> invoke(arg as RowScope)
            // Decoration for a basic text field. Box stacks its children, so the placeholder is
            // drawn first and the inner field sits over it. The placeholder shows only while the
            // text is empty.
            1 -> {
                val innerTextField = arg as @Composable () -> Unit
                Box {
                    if (searchText.isEmpty()) {
                        Text(stringResource(R.string.placeholder_search_chat), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                    innerTextField()
                }
            }
            // Encryption settings body for a scaffold. The scaffold's PaddingValues are applied
            // outside the scroll so content clears the bars. The inner 16dp padding comes after
            // verticalScroll, so it scrolls with the content.
            10 -> {
                val values = arg as PaddingValues
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(values)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(InfoBlue.copy(alpha = 0.1f))
                            .border(1.dp, InfoBlue.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                            .padding(14.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(Icons.Default.Info, contentDescription = stringResource(R.string.content_desc_info), modifier = Modifier.size(20.dp), tint = InfoBlue)
                        Spacer(Modifier.width(10.dp))
                        Text(
                            text = stringResource(R.string.encryption_info_text),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                            lineHeight = 20.sp
                        )
                    }

                    Spacer(Modifier.height(24.dp))
                    SectionLabel(stringResource(R.string.encryption_keys_section))
                    EncryptionCard {
                        // The card body is the export button. A tap raises the shared Boolean,
                        // which the screen reads to run the export; the label (id 11) shows a
                        // spinner while it is up.
                        Button(
                            onClick = { searchQuery.value = true },
                            enabled = !(searchQuery.value as Boolean),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // Here this is the Button's RowScope. The label instance shares the
                            // state with the button, so the same flag drives both the disabled
                            // state and the spinner.
                            `NewChatScreenKt$NewChatScreen$8$1$1`(searchQuery, 11).invoke(this)
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = stringResource(R.string.encryption_footer),
                        color = MaterialTheme.colorScheme.outlineVariant,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(32.dp))
                }
            }
            // Tab indicator. It uses the index stored in the shared state to pick which tab
            // position to slide under.
            18 -> {
                @Suppress("UNCHECKED_CAST")
                val tabPositions = arg as List<TabPosition>
                // Guards the list lookup. With three tabs, an index of 3 or more draws no
                // indicator instead of failing. A negative index is not caught by this check.
                if ((searchQuery.value as Number).toInt() < tabPositions.size) {
                    TabRowDefaults.SecondaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(tabPositions[(searchQuery.value as Number).toInt()]),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
            // Snackbar whose colour follows the shared Boolean: true gives ErrorRed and false
            // gives SuccessGreen, always with white text.
            24 -> {
                val data = arg as SnackbarData
                Snackbar(
                    snackbarData = data,
                    containerColor = if (searchQuery.value as Boolean) ErrorRed else SuccessGreen,
                    contentColor = Color.White
                )
            }
            else -> {
                // Topic colour picker, reached by any id without another branch. Each swatch's
                // position in TOPIC_COLORS is compared with the stored index, and the match gets a
                // 2dp ring. Tapping a swatch stores its index; for example, tapping the third
                // swatch writes 2.
                TOPIC_COLORS.forEachIndexed { i, color ->
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(color)
                            .then(
                                if (i == (searchQuery.value as Number).toInt())
                                    Modifier.border(2.dp, MaterialTheme.colorScheme.onBackground, CircleShape)
                                else Modifier
                            )
                            .clickable { searchQuery.value = i }
                    )
                }
            }
        }
    }
}
