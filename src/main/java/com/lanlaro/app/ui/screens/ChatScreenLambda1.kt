/*
 * Supplies thirty fixed composable bodies for the chat screen, each one a single Icon or Text call
 * chosen during composition by the integer classId. The companion object builds one shared
 * instance for each id from 0 to 29 when it is initialized. Callers pass these wherever a
 * parameterless composable function is expected. invoke reads string resources and color-scheme
 * colors as it runs, so it must be called from inside composition where the theme and resources
 * are available. No state is held apart from classId, which is fixed at construction.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlaro.app.ui.theme.SuccessGreen
import com.pandatalk.app.debug.R

// Shared composable bodies of the chat screen; classId picks which icon or text is drawn.
internal class ChatScreenLambda1(val classId: Int) : @Composable () -> Unit {
   @Composable
   override fun invoke() {
      // Modifier.Companion is the empty modifier, and each sized branch chains its own size onto
      // it, so a size set in one branch never carries into another.
      val companion = Modifier.Companion
      // Ids 0 through 28 each have their own branch, while 29 and any other value, such as -1 or
      // 30, fall to else; for example ChatScreenLambda1(29) and ChatScreenLambda1(-1) draw the
      // same dismiss icon.
      when (classId) {
         0 -> {
            // The modifier is left at its default, so this icon keeps the default
            // size rather than the fixed 20, 18 or 16 used elsewhere. The tint is read from the
            // color scheme on each pass, so a theme change is picked up.
            Icon(Icons.Default.Close, stringResource(R.string.exit_selection), tint = MaterialTheme.colorScheme.onBackground)
         }
         1 -> {
            // The tint is left at its default.
            Icon(Icons.Default.Group, null, modifier = companion.size(20.dp))
         }
         2 -> {
            // Every argument after the text takes its default.
            Text(stringResource(R.string.menu_new_channel))
         }
         3 -> {
            // Like branch 1, the content description is null, so accessibility services treat this
            // icon as decorative and announce nothing for it.
            Icon(Icons.Default.Campaign, null, modifier = companion.size(20.dp))
         }
         4 -> {
            Text(stringResource(R.string.search_in_chat))
         }
         5 -> {
            // Also decorative with a null description, unlike branches 7 to 22, whose icons all
            // carry a spoken description.
            Icon(Icons.Default.Search, null, modifier = companion.size(20.dp))
         }
         6 -> {
            Text(stringResource(R.string.menu_video_call))
         }
         7 -> {
            // From here to 22, the branches mostly alternate: a text label at one id and a 20 dp
            // icon at the next.
            Icon(Icons.Default.Videocam, stringResource(R.string.content_desc_video_call), modifier = companion.size(20.dp))
         }
         8 -> {
            Text(stringResource(R.string.menu_shared_media))
         }
         9 -> {
            Icon(Icons.Default.Image, stringResource(R.string.content_desc_shared_media), modifier = companion.size(20.dp))
         }
         10 -> {
            Text(stringResource(R.string.menu_clear_history))
         }
         11 -> {
            Icon(Icons.Default.Delete, stringResource(R.string.content_desc_delete), modifier = companion.size(20.dp))
         }
         12 -> {
            // Branches 12 and 13 read the same action_disappearing string, so the label and the
            // icon's description always match.
            Text(stringResource(R.string.action_disappearing))
         }
         13 -> {
            Icon(Icons.Default.Timer, stringResource(R.string.action_disappearing), modifier = companion.size(20.dp))
         }
         14 -> {
            // This branch matches branch 0 in default size and onBackground tint, differing only
            // in icon and description; it is the one icon between 2 and 22 without a fixed size.
            Icon(Icons.Default.ContentCopy, stringResource(R.string.copy), tint = MaterialTheme.colorScheme.onBackground)
         }
         15 -> {
            Text(stringResource(R.string.menu_export_chat))
         }
         16 -> {
            Icon(Icons.Default.Description, stringResource(R.string.content_desc_export_chat), modifier = companion.size(20.dp))
         }
         17 -> {
            // The error color read from the color scheme is used instead of the default text color.
            Text(stringResource(R.string.menu_delete_chat), color = MaterialTheme.colorScheme.error)
         }
         18 -> {
            // This branch draws the same icon as 11
            // but tinted with the error color, to match the text in 17.
            Icon(Icons.Default.Delete, stringResource(R.string.content_desc_delete), modifier = companion.size(20.dp), tint = MaterialTheme.colorScheme.error)
         }
         19 -> {
            // Branches 19 and 20 share the join string for the label and the icon description.
            Text(stringResource(R.string.join))
         }
         20 -> {
            // The primary tint here differs from the error tint used for the leave and delete
            // icons.
            Icon(Icons.Default.Notifications, stringResource(R.string.join), modifier = companion.size(20.dp), tint = MaterialTheme.colorScheme.primary)
         }
         21 -> {
            // Uses the error color like branch 17, and branch 22 tints its icon to match.
            Text(stringResource(R.string.btn_leave), color = MaterialTheme.colorScheme.error)
         }
         22 -> {
            Icon(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.btn_leave), modifier = companion.size(20.dp), tint = MaterialTheme.colorScheme.error)
         }
         23 -> {
            // Branches 23, 24 and 26 draw the same 18 dp Close icon with the onSurfaceVariant
            // tint; only the content description differs.
            Icon(Icons.Default.Close, stringResource(R.string.cancel_reply), modifier = companion.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
         }
         24 -> {
            Icon(Icons.Default.Close, stringResource(R.string.content_desc_cancel_edit), modifier = companion.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
         }
         25 -> {
            // Like branches 0 and 14, the size is left at its default.
            Icon(Icons.AutoMirrored.Filled.Forward, stringResource(R.string.forward), tint = MaterialTheme.colorScheme.onBackground)
         }
         26 -> {
            Icon(Icons.Default.Close, stringResource(R.string.cancel), modifier = companion.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
         }
         27 -> {
            // The onPrimary tint is the scheme's color for content drawn on a primary-colored
            // surface, unlike the other 18 dp icons, which use onSurfaceVariant.
            Icon(Icons.AutoMirrored.Filled.Forward, stringResource(R.string.send), modifier = companion.size(18.dp), tint = MaterialTheme.colorScheme.onPrimary)
         }
         28 -> {
            // Same icon, description and tint as branch 26, but drawn at 16 dp instead of 18.
            Icon(Icons.Default.Close, stringResource(R.string.cancel), modifier = companion.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
         }
         else -> {
            // copy returns a new Color with only the alpha changed to 0.7. Because SuccessGreen is
            // a fixed value rather than a scheme color, this tint does not follow theme changes.
            Icon(Icons.Default.Close, stringResource(R.string.content_desc_dismiss), modifier = companion.size(16.dp), tint = SuccessGreen.copy(alpha = 0.7f))
         }
      }
   }

   companion object {
      /**
       * INSTANCE holds id 0. In every other name the suffix number equals the id passed in, so
       * INSTANCE$n draws branch n.
       */
      @JvmField val INSTANCE: ChatScreenLambda1 = ChatScreenLambda1(0)
      @JvmField val `INSTANCE$1`: ChatScreenLambda1 = ChatScreenLambda1(1)
      @JvmField val `INSTANCE$2`: ChatScreenLambda1 = ChatScreenLambda1(2)
      @JvmField val `INSTANCE$3`: ChatScreenLambda1 = ChatScreenLambda1(3)
      @JvmField val `INSTANCE$4`: ChatScreenLambda1 = ChatScreenLambda1(4)
      @JvmField val `INSTANCE$5`: ChatScreenLambda1 = ChatScreenLambda1(5)
      @JvmField val `INSTANCE$6`: ChatScreenLambda1 = ChatScreenLambda1(6)
      @JvmField val `INSTANCE$7`: ChatScreenLambda1 = ChatScreenLambda1(7)
      @JvmField val `INSTANCE$8`: ChatScreenLambda1 = ChatScreenLambda1(8)
      @JvmField val `INSTANCE$9`: ChatScreenLambda1 = ChatScreenLambda1(9)
      @JvmField val `INSTANCE$10`: ChatScreenLambda1 = ChatScreenLambda1(10)
      @JvmField val `INSTANCE$11`: ChatScreenLambda1 = ChatScreenLambda1(11)
      @JvmField val `INSTANCE$12`: ChatScreenLambda1 = ChatScreenLambda1(12)
      @JvmField val `INSTANCE$13`: ChatScreenLambda1 = ChatScreenLambda1(13)
      @JvmField val `INSTANCE$14`: ChatScreenLambda1 = ChatScreenLambda1(14)
      @JvmField val `INSTANCE$15`: ChatScreenLambda1 = ChatScreenLambda1(15)
      @JvmField val `INSTANCE$16`: ChatScreenLambda1 = ChatScreenLambda1(16)
      @JvmField val `INSTANCE$17`: ChatScreenLambda1 = ChatScreenLambda1(17)
      @JvmField val `INSTANCE$18`: ChatScreenLambda1 = ChatScreenLambda1(18)
      @JvmField val `INSTANCE$19`: ChatScreenLambda1 = ChatScreenLambda1(19)
      @JvmField val `INSTANCE$20`: ChatScreenLambda1 = ChatScreenLambda1(20)
      @JvmField val `INSTANCE$21`: ChatScreenLambda1 = ChatScreenLambda1(21)
      @JvmField val `INSTANCE$22`: ChatScreenLambda1 = ChatScreenLambda1(22)
      @JvmField val `INSTANCE$23`: ChatScreenLambda1 = ChatScreenLambda1(23)
      @JvmField val `INSTANCE$24`: ChatScreenLambda1 = ChatScreenLambda1(24)
      @JvmField val `INSTANCE$25`: ChatScreenLambda1 = ChatScreenLambda1(25)
      @JvmField val `INSTANCE$26`: ChatScreenLambda1 = ChatScreenLambda1(26)
      @JvmField val `INSTANCE$27`: ChatScreenLambda1 = ChatScreenLambda1(27)
      @JvmField val `INSTANCE$28`: ChatScreenLambda1 = ChatScreenLambda1(28)
      /**
       * INSTANCE$29 is the only shared instance whose id reaches the else branch.
       */
      @JvmField val `INSTANCE$29`: ChatScreenLambda1 = ChatScreenLambda1(29)
   }
}
