/*
 * Supplies thirty fixed pieces of chat list Compose content, each one Text or one Icon, from a
 * single class keyed by an integer id. The private constructor means the only objects that exist
 * are the companion's instance0 to instance29, each created once and shared by every caller. A
 * caller passes one of these objects where a composable lambda is expected. When Compose invokes
 * it, invoke() reads the stored id and emits the matching element. No other state is kept, so the
 * same id always draws the same text or icon.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.MarkChatRead
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.pandatalk.app.debug.R

// Shared menu and dialog content slots of the chat list screen, picked by id.
internal class ChatListScreenLambda4 private constructor(
  private val id: Int,
) {
  /**
   * Must run inside a composition, because every branch calls stringResource, which reads
   * resources from the current composition.
   */
  @Composable
  public operator fun invoke() {
    // Ids 0 to 28 each have their own branch. Any other id falls to else, and since only the
    // companion can construct objects, instance29 is the only one that reaches it.
    when (id) {
      0 -> {
        Text(text=stringResource(R.string.menu_search),)
      }
      1 -> {
        Text(text=stringResource(R.string.folder_name_placeholder),)
      }
      2 -> {
        Text(text=stringResource(R.string.folder_emoji_label),)
      }
      3 -> {
        Text(text=stringResource(R.string.folder_delete_confirm_msg),)
      }
      4 -> {
        // Many actions come as a label id followed by an icon id, such as 4 and 5 for unpin. The
        // ids are not always adjacent: the archive label is 14 and its icon is 16, with the search
        // icon at 15 between them.
        Text(text=stringResource(R.string.context_unpin),)
      }
      5 -> {
        // Pin and unpin draw the same PushPin glyph. Only the content description tells them apart
        // for accessibility, so changing one description leaves the other as it is.
        Icon(imageVector=Icons.Filled.PushPin,contentDescription=stringResource(R.string.content_desc_unpin),modifier=Modifier.size(20.dp),)
      }
      6 -> {
        Text(text=stringResource(R.string.context_pin),)
      }
      7 -> {
        Icon(imageVector=Icons.Filled.PushPin,contentDescription=stringResource(R.string.content_desc_pin),modifier=Modifier.size(20.dp),)
      }
      8 -> {
        Text(text=stringResource(R.string.context_unmute),)
      }
      9 -> {
        // Mute and unmute both use NotificationsOff, so as with pin, the content description is
        // the only thing that tells them apart.
        Icon(imageVector=Icons.Filled.NotificationsOff,contentDescription=stringResource(R.string.content_desc_unmute),modifier=Modifier.size(20.dp),)
      }
      10 -> {
        Text(text=stringResource(R.string.context_mute_dots),)
      }
      11 -> {
        // Every Icon branch fixes its size at 20.dp, so icons in these slots do not follow any
        // size set by the surrounding layout.
        Icon(imageVector=Icons.Filled.NotificationsOff,contentDescription=stringResource(R.string.content_desc_mute),modifier=Modifier.size(20.dp),)
      }
      12 -> {
        Text(text=stringResource(R.string.context_unarchive),)
      }
      13 -> {
        Icon(imageVector=Icons.Filled.Unarchive,contentDescription=stringResource(R.string.content_desc_unarchive),modifier=Modifier.size(20.dp),)
      }
      14 -> {
        Text(text=stringResource(R.string.context_archive),)
      }
      15 -> {
        Icon(imageVector=Icons.Filled.Search,contentDescription=stringResource(R.string.content_desc_search),modifier=Modifier.size(20.dp),)
      }
      16 -> {
        Icon(imageVector=Icons.Filled.Archive,contentDescription=stringResource(R.string.content_desc_archive),modifier=Modifier.size(20.dp),)
      }
      17 -> {
        Text(text=stringResource(R.string.context_mark_read),)
      }
      18 -> {
        Icon(imageVector=Icons.Filled.MarkChatRead,contentDescription=stringResource(R.string.content_desc_mark_read),modifier=Modifier.size(20.dp),)
      }
      19 -> {
        Icon(imageVector=Icons.Filled.ExitToApp,contentDescription=stringResource(R.string.content_desc_leave),modifier=Modifier.size(20.dp),)
      }
      20 -> {
        // The delete label takes the theme's error color, and id 21 tints its icon with the same
        // color, so the label and icon stay matched if the theme changes.
        Text(text=stringResource(R.string.delete),color=MaterialTheme.colorScheme.error,)
      }
      21 -> {
        Icon(imageVector=Icons.Filled.Delete,contentDescription=stringResource(R.string.content_desc_delete),modifier=Modifier.size(20.dp),tint=MaterialTheme.colorScheme.error,)
      }
      22 -> {
        // Mute durations take ids 22 to 25 and 27, while id 26 is the new group menu label. A
        // caller choosing a duration by id cannot assume the durations run in one unbroken range.
        Text(text=stringResource(R.string.mute_1h),)
      }
      23 -> {
        Text(text=stringResource(R.string.mute_8h),)
      }
      24 -> {
        Text(text=stringResource(R.string.mute_24h),)
      }
      25 -> {
        Text(text=stringResource(R.string.mute_7d),)
      }
      26 -> {
        Text(text=stringResource(R.string.menu_new_group),)
      }
      27 -> {
        Text(text=stringResource(R.string.mute_forever),)
      }
      28 -> {
        // The bold confirm-delete title (28) is paired with the description in the else branch,
        // which only instance29 renders.
        Text(text=stringResource(R.string.confirm_delete_chat),fontWeight=FontWeight.Bold,)
      }
      else -> {
        Text(text=stringResource(R.string.confirm_delete_chat_desc),)
      }
    }
  }

  /**
   * These are eagerly built when the class loads. The class does not override equals, so two of
   * these values compare equal only if they are the same object.
   */
  public companion object {
    public val instance0: ChatListScreenLambda4 = ChatListScreenLambda4(0)

      public val instance1: ChatListScreenLambda4 = ChatListScreenLambda4(1)

      public val instance2: ChatListScreenLambda4 = ChatListScreenLambda4(2)

      public val instance3: ChatListScreenLambda4 = ChatListScreenLambda4(3)

      public val instance4: ChatListScreenLambda4 = ChatListScreenLambda4(4)

      public val instance5: ChatListScreenLambda4 = ChatListScreenLambda4(5)

      public val instance6: ChatListScreenLambda4 = ChatListScreenLambda4(6)

      public val instance7: ChatListScreenLambda4 = ChatListScreenLambda4(7)

      public val instance8: ChatListScreenLambda4 = ChatListScreenLambda4(8)

      public val instance9: ChatListScreenLambda4 = ChatListScreenLambda4(9)

      public val instance10: ChatListScreenLambda4 = ChatListScreenLambda4(10)

      public val instance11: ChatListScreenLambda4 = ChatListScreenLambda4(11)

      public val instance12: ChatListScreenLambda4 = ChatListScreenLambda4(12)

      public val instance13: ChatListScreenLambda4 = ChatListScreenLambda4(13)

      public val instance14: ChatListScreenLambda4 = ChatListScreenLambda4(14)

      public val instance15: ChatListScreenLambda4 = ChatListScreenLambda4(15)

      public val instance16: ChatListScreenLambda4 = ChatListScreenLambda4(16)

      public val instance17: ChatListScreenLambda4 = ChatListScreenLambda4(17)

      public val instance18: ChatListScreenLambda4 = ChatListScreenLambda4(18)

      public val instance19: ChatListScreenLambda4 = ChatListScreenLambda4(19)

      public val instance20: ChatListScreenLambda4 = ChatListScreenLambda4(20)

      public val instance21: ChatListScreenLambda4 = ChatListScreenLambda4(21)

      public val instance22: ChatListScreenLambda4 = ChatListScreenLambda4(22)

      public val instance23: ChatListScreenLambda4 = ChatListScreenLambda4(23)

      public val instance24: ChatListScreenLambda4 = ChatListScreenLambda4(24)

      public val instance25: ChatListScreenLambda4 = ChatListScreenLambda4(25)

      public val instance26: ChatListScreenLambda4 = ChatListScreenLambda4(26)

      public val instance27: ChatListScreenLambda4 = ChatListScreenLambda4(27)

      public val instance28: ChatListScreenLambda4 = ChatListScreenLambda4(28)

      /**
       * Its id of 29 has no branch of its own, so it renders the else case, the confirm-delete
       * description.
       */
      public val instance29: ChatListScreenLambda4 = ChatListScreenLambda4(29)
    
  }
}
