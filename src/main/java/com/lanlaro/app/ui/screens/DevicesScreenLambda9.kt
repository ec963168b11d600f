/*
 * Supplies fixed pieces of composable UI content, each a single Text or Icon. The class implements
 * a no-argument composable function, so any instance fits wherever a composable () -> Unit slot is
 * expected. The companion object builds thirty instances, one per classId from 0 to 29. When
 * invoked, an instance switches on its classId to pick one string resource and, for some branches,
 * a theme color, font size, weight or icon size.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

import kotlin.jvm.internal.Lambda

/** Shared composable content slots; [classId] selects which one is rendered. */
class DevicesScreenLambda9(private val classId: Int) :
    Lambda<Unit>(2),
    @Composable () -> Unit {
    companion object {
        @JvmField val INSTANCE = DevicesScreenLambda9(0)
        @JvmField val INSTANCE1 = DevicesScreenLambda9(1)
        @JvmField val INSTANCE2 = DevicesScreenLambda9(2)
        @JvmField val INSTANCE3 = DevicesScreenLambda9(3)
        @JvmField val INSTANCE4 = DevicesScreenLambda9(4)
        @JvmField val INSTANCE5 = DevicesScreenLambda9(5)
        @JvmField val INSTANCE6 = DevicesScreenLambda9(6)
        @JvmField val INSTANCE7 = DevicesScreenLambda9(7)
        @JvmField val INSTANCE8 = DevicesScreenLambda9(8)
        @JvmField val INSTANCE9 = DevicesScreenLambda9(9)
        @JvmField val INSTANCE10 = DevicesScreenLambda9(10)
        @JvmField val INSTANCE11 = DevicesScreenLambda9(11)
        @JvmField val INSTANCE12 = DevicesScreenLambda9(12)
        @JvmField val INSTANCE13 = DevicesScreenLambda9(13)
        @JvmField val INSTANCE14 = DevicesScreenLambda9(14)
        @JvmField val INSTANCE15 = DevicesScreenLambda9(15)
        @JvmField val INSTANCE16 = DevicesScreenLambda9(16)
        @JvmField val INSTANCE17 = DevicesScreenLambda9(17)
        @JvmField val INSTANCE18 = DevicesScreenLambda9(18)
        @JvmField val INSTANCE19 = DevicesScreenLambda9(19)
        @JvmField val INSTANCE20 = DevicesScreenLambda9(20)
        @JvmField val INSTANCE21 = DevicesScreenLambda9(21)
        @JvmField val INSTANCE22 = DevicesScreenLambda9(22)
        @JvmField val INSTANCE23 = DevicesScreenLambda9(23)
        @JvmField val INSTANCE24 = DevicesScreenLambda9(24)
        @JvmField val INSTANCE25 = DevicesScreenLambda9(25)
        @JvmField val INSTANCE26 = DevicesScreenLambda9(26)
        @JvmField val INSTANCE27 = DevicesScreenLambda9(27)
        @JvmField val INSTANCE28 = DevicesScreenLambda9(28)
        @JvmField val INSTANCE29 = DevicesScreenLambda9(29)
    }

    /**
     * stringResource and MaterialTheme.colorScheme both read composition locals, so this must run
     * inside a composition. The text and colors come from the current locale and theme each time
     * it recomposes.
     */
    @Composable
    override operator fun invoke() {
        // classId is fixed at construction, so a given instance always takes the same branch.
        // Values 0 to 28 have their own branch; 29 and any other value go to else.
        when (classId) {
            // Without style arguments, Text uses the inherited text style and color.
            0 -> return Text(stringResource(R.string.confirm_terminate_all))
            // Only tint is passed by name, so the icon keeps Icon's default size. Branch 15
            // renders the same icon with the same description and tint.
            1 -> return Icon(Icons.Filled.ArrowBack,
                    stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground)
            // outlineVariant at 15sp gives this text a muted look next to the regular text.
            2 -> return Text(stringResource(R.string.discover_search_hint),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 15.sp)
            // Modifier and tint are passed by position here, so the fourth argument is the tint.
            // Branch 24 matches this one except its tint is onSurfaceVariant.
            3 -> return Icon(Icons.Filled.Search,
                    stringResource(R.string.content_desc_search),
                    Modifier.size(20.dp),
                    MaterialTheme.colorScheme.outlineVariant)
            // Like branch 25, but 25 uses 18dp and the clear string as its description.
            4 -> return Icon(Icons.Filled.Close,
                    stringResource(R.string.close),
                    Modifier.size(20.dp),
                    MaterialTheme.colorScheme.onSurfaceVariant)
            // Heading text at 20sp and SemiBold.
            5 -> return Text(stringResource(R.string.screen_encryption),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold)
            // ChevronRight at 20dp in the muted outlineVariant color.
            6 -> return Icon(Icons.Filled.ChevronRight,
                    stringResource(R.string.content_desc_navigate_next),
                    Modifier.size(20.dp),
                    MaterialTheme.colorScheme.outlineVariant)
            // No color is given, so this title takes the inherited content color.
            7 -> return Text(stringResource(R.string.encryption_export_dialog_title),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold)
            // Branches 8 and 9 differ only in their string, and both are 13sp.
            8 -> return Text(stringResource(R.string.encryption_export_password),
                    fontSize = 13.sp)
            9 -> return Text(stringResource(R.string.encryption_export_confirm_password),
                    fontSize = 13.sp)
            // SemiBold weight but no font size, so the size comes from the inherited style.
            10 -> return Text(stringResource(R.string.screen_group_info),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold)
            // Branches 11 and 14 are both 14dp Close icons. 11 uses the primary color and the
            // remove description; 14 uses onSurfaceVariant and the clear description.
            11 -> return Icon(Icons.Filled.Close,
                    stringResource(R.string.remove),
                    Modifier.size(14.dp),
                    MaterialTheme.colorScheme.primary)
            // Branches 12, 13 and 23 are muted outlineVariant text. 12 is 13sp, while 13 and 23
            // are 14sp.
            12 -> return Text(stringResource(R.string.topic_tags_hint),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 13.sp)
            13 -> return Text(stringResource(R.string.banned_words_hint),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 14.sp)
            14 -> return Icon(Icons.Filled.Close,
                    stringResource(R.string.btn_clear),
                    Modifier.size(14.dp),
                    MaterialTheme.colorScheme.onSurfaceVariant)
            15 -> return Icon(Icons.Filled.ArrowBack,
                    stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground)
            // Like branches 18 to 22, this is plain text with only a string resource.
            16 -> return Text(stringResource(R.string.context_unmute))
            17 -> return Icon(Icons.Filled.Edit,
                    stringResource(R.string.edit),
                    tint = MaterialTheme.colorScheme.onBackground)
            // Branches 18 to 22 differ only in which mute duration string they show.
            18 -> return Text(stringResource(R.string.mute_1h))
            19 -> return Text(stringResource(R.string.mute_8h))
            20 -> return Text(stringResource(R.string.mute_24h))
            21 -> return Text(stringResource(R.string.mute_7d))
            22 -> return Text(stringResource(R.string.mute_forever))
            23 -> return Text(stringResource(R.string.label_search_members),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 14.sp)
            24 -> return Icon(Icons.Filled.Search,
                    stringResource(R.string.content_desc_search),
                    Modifier.size(20.dp),
                    MaterialTheme.colorScheme.onSurfaceVariant)
            25 -> return Icon(Icons.Filled.Close,
                    stringResource(R.string.btn_clear),
                    Modifier.size(18.dp),
                    MaterialTheme.colorScheme.onSurfaceVariant)
            // Branches 26 and 28 share the onSurfaceVariant color. Branch 27 and else use
            // onBackground.
            26 -> return Text(stringResource(R.string.confirm_leave_group_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            27 -> return Text(stringResource(R.string.owner_leave_title),
                    color = MaterialTheme.colorScheme.onBackground)
            28 -> return Text(stringResource(R.string.confirm_remove_member_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> return Text(stringResource(R.string.btn_transfer_ownership),
                    color = MaterialTheme.colorScheme.onBackground)
        }
    }
}
