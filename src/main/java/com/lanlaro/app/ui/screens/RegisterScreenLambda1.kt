/*
 * Draws one fixed piece of screen content, either a single Material icon or a single line of text,
 * chosen by the integer each instance is built with. The companion object builds thirty instances
 * up front, numbered 0 to 29. Callers pass one of them where a composable slot is expected, and
 * calling it runs invoke, whose when block maps the number to a branch. Strings come from app
 * resources and most colours from the current MaterialTheme colour scheme, so output follows the
 * active locale and theme. The only state is the immutable number, so one instance can be reused
 * across calls and screens.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkRemove
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

// Shared composable content slots (icons and labels); classId selects which one is drawn.
class RegisterScreenLambda1(private val classId: Int) {
    @Composable
    operator fun invoke() {
        // Branches are positional: each companion field is tied to its number, so reordering or
        // renumbering cases changes what existing callers draw. Any number without its own case,
        // such as 29, a negative value or anything above 28, falls to the Edit icon in the else
        // branch.
        when (classId) {
            // Cases 0, 7, 20 and 25 emit the same back arrow with the same tint, so editing one
            // does not change the others.
            0 -> Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = MaterialTheme.colorScheme.onBackground)
            1 -> Text(stringResource(R.string.placeholder_bio), color = MaterialTheme.colorScheme.outlineVariant)
            // The @ sign is a literal rather than a string resource, so it is identical in every
            // locale.
            2 -> Text("@", color = MaterialTheme.colorScheme.onSurfaceVariant)
            3 -> Text(stringResource(R.string.placeholder_enter_email), color = MaterialTheme.colorScheme.outlineVariant)
            // Cases 4 and 5 pair as a heading and a body: 4 is SemiBold in onBackground, while 5
            // uses the muted onSurfaceVariant colour.
            4 -> Text(stringResource(R.string.confirm_discard), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            5 -> Text(stringResource(R.string.confirm_discard_desc), color = MaterialTheme.colorScheme.onSurfaceVariant)
            6 -> Text(stringResource(R.string.screen_my_profile), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold, fontSize = 20.sp)
            7 -> Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = MaterialTheme.colorScheme.onBackground)
            // An explicit size modifier (20dp here, 16dp for 9, 28 and the else branch) overrides
            // the icon's default size; icons without one draw at that default.
            8 -> Icon(Icons.Default.CameraAlt, stringResource(R.string.change_photo), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onPrimary)
            // Cases 9 and 10 tint with fixed white instead of a scheme colour, so they look the
            // same under light and dark schemes.
            9 -> Icon(Icons.Default.Close, stringResource(R.string.remove_avatar), modifier = Modifier.size(16.dp), tint = Color.White)
            10 -> Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = Color.White)
            11 -> Text(stringResource(R.string.label_first_name), color = MaterialTheme.colorScheme.outlineVariant)
            12 -> Text(stringResource(R.string.placeholder_first_name), color = MaterialTheme.colorScheme.outlineVariant)
            13 -> Text(stringResource(R.string.label_last_name_optional), color = MaterialTheme.colorScheme.outlineVariant)
            14 -> Text(stringResource(R.string.placeholder_last_name), color = MaterialTheme.colorScheme.outlineVariant)
            // Cases 15 and 27 pass no colour, so their text takes the colour from the surrounding
            // content colour and text style.
            15 -> Text(stringResource(R.string.quick_register_title), fontWeight = FontWeight.Bold)
            16 -> Text(stringResource(R.string.label_password), color = MaterialTheme.colorScheme.outlineVariant)
            17 -> Icon(Icons.Default.Lock, stringResource(R.string.content_desc_secure_lock), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.outlineVariant)
            18 -> Text(stringResource(R.string.placeholder_confirm_password), color = MaterialTheme.colorScheme.outlineVariant)
            // Identical to case 17, so a change to the lock icon has to be made in both branches.
            19 -> Icon(Icons.Default.Lock, stringResource(R.string.content_desc_secure_lock), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.outlineVariant)
            20 -> Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = MaterialTheme.colorScheme.onBackground)
            21 -> Text(stringResource(R.string.search_saved_messages), color = MaterialTheme.colorScheme.onSurfaceVariant)
            22 -> Icon(Icons.Default.Search, stringResource(R.string.search), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            23 -> Icon(Icons.Default.Clear, stringResource(R.string.close), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            24 -> Icon(Icons.Default.BookmarkRemove, stringResource(R.string.btn_unsave), modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            25 -> Icon(Icons.Default.ArrowBack, stringResource(R.string.back), tint = MaterialTheme.colorScheme.onBackground)
            26 -> Text(stringResource(R.string.label_edit_message), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            27 -> Text(stringResource(R.string.label_message_text))
            // Drawn from the AutoMirrored set, so the send arrow flips horizontally in
            // right-to-left layouts.
            28 -> Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.send_now), modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            else -> Icon(Icons.Default.Edit, stringResource(R.string.edit), modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    companion object {
        @JvmField val instance0: RegisterScreenLambda1 = RegisterScreenLambda1(0)
        @JvmField val instance1: RegisterScreenLambda1 = RegisterScreenLambda1(1)
        @JvmField val instance2: RegisterScreenLambda1 = RegisterScreenLambda1(2)
        @JvmField val instance3: RegisterScreenLambda1 = RegisterScreenLambda1(3)
        @JvmField val instance4: RegisterScreenLambda1 = RegisterScreenLambda1(4)
        @JvmField val instance5: RegisterScreenLambda1 = RegisterScreenLambda1(5)
        @JvmField val instance6: RegisterScreenLambda1 = RegisterScreenLambda1(6)
        @JvmField val instance7: RegisterScreenLambda1 = RegisterScreenLambda1(7)
        @JvmField val instance8: RegisterScreenLambda1 = RegisterScreenLambda1(8)
        @JvmField val instance9: RegisterScreenLambda1 = RegisterScreenLambda1(9)
        @JvmField
        val instance10: RegisterScreenLambda1 = RegisterScreenLambda1(10)
        @JvmField
        val instance11: RegisterScreenLambda1 = RegisterScreenLambda1(11)
        @JvmField
        val instance12: RegisterScreenLambda1 = RegisterScreenLambda1(12)
        @JvmField
        val instance13: RegisterScreenLambda1 = RegisterScreenLambda1(13)
        @JvmField
        val instance14: RegisterScreenLambda1 = RegisterScreenLambda1(14)
        @JvmField
        val instance15: RegisterScreenLambda1 = RegisterScreenLambda1(15)
        @JvmField
        val instance16: RegisterScreenLambda1 = RegisterScreenLambda1(16)
        @JvmField
        val instance17: RegisterScreenLambda1 = RegisterScreenLambda1(17)
        @JvmField
        val instance18: RegisterScreenLambda1 = RegisterScreenLambda1(18)
        @JvmField
        val instance19: RegisterScreenLambda1 = RegisterScreenLambda1(19)
        @JvmField
        val instance20: RegisterScreenLambda1 = RegisterScreenLambda1(20)
        @JvmField
        val instance21: RegisterScreenLambda1 = RegisterScreenLambda1(21)
        @JvmField
        val instance22: RegisterScreenLambda1 = RegisterScreenLambda1(22)
        @JvmField
        val instance23: RegisterScreenLambda1 = RegisterScreenLambda1(23)
        @JvmField
        val instance24: RegisterScreenLambda1 = RegisterScreenLambda1(24)
        @JvmField
        val instance25: RegisterScreenLambda1 = RegisterScreenLambda1(25)
        @JvmField
        val instance26: RegisterScreenLambda1 = RegisterScreenLambda1(26)
        @JvmField
        val instance27: RegisterScreenLambda1 = RegisterScreenLambda1(27)
        @JvmField
        val instance28: RegisterScreenLambda1 = RegisterScreenLambda1(28)
        /**
         * Number 29 has no case of its own, so this instance draws the else branch's Edit icon;
         * adding a case numbered 29 would change what it shows.
         */
        @JvmField val instance29: RegisterScreenLambda1 = RegisterScreenLambda1(29)
    }
}
