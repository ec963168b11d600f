/*
 * Renders one small chat-dialog element chosen by an integer index fixed when the instance is
 * built, such as a confirmation text, a placeholder, a close, delete, search or send icon, or a
 * rounded bar. Each companion field holds a prebuilt instance for one index, so callers reuse a
 * shared object. Calling the instance as a function inside a composition reads the current color
 * scheme and string resources and emits the matching element. The object holds no mutable state.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import com.pandatalk.app.debug.R

/**
 * Only invoke reads the index. Any value no branch matches, including negatives and 29, renders
 * the cancel-recording icon.
 */
@Suppress("FunctionName") // Synthetic composable lambda wrapper
class ChatDialogsLambda3(
	private val classId: Int,
) {
	/**
	 * Must run in a composable scope, because stringResource and MaterialTheme.colorScheme read
	 * composition locals. Text and tints therefore follow the active locale and theme on
	 * recomposition.
	 */
	@Composable
	operator fun invoke() {
		// The scheme is read once per call, so every branch takes its colors from the same scheme.
		val cs = MaterialTheme.colorScheme
		// Each call emits exactly one element. Branches 0 through 28 are matched literally, so a
		// new case needs both a branch and a companion field with the same number.
		when (classId) {
			// Texts with no explicit color or size, such as 8, 9 and 28, inherit them from the
			// surrounding text style.
			0 -> Text(
				text = stringResource(R.string.confirm_delete_messages_desc),
				color = cs.onSurfaceVariant,
			)
			1 -> Text(
				text = stringResource(R.string.confirm_delete_message),
				color = cs.onBackground,
			)
			2 -> Text(
				text = stringResource(R.string.confirm_delete_message_desc),
				color = cs.onSurfaceVariant,
			)
			// This uses the same close glyph as 20 at 12dp, but it is tinted onError and carries
			// the remove-attachment description.
			3 -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.content_desc_remove_attachment), modifier = Modifier.size(12.dp), tint = cs.onError)
			4 -> Icon(Icons.Default.Close, contentDescription = stringResource(R.string.content_desc_close), tint = cs.outlineVariant)
			5 -> Text(text = stringResource(R.string.comment_placeholder), color = cs.outlineVariant)
			6 -> Icon(imageVector = Icons.Default.Delete, contentDescription = stringResource(R.string.content_desc_delete), modifier = Modifier.size(16.dp), tint = cs.outlineVariant)
			// Padding comes before size, so the element takes 40dp by 28dp of layout (12 + 4 +
			// 12). The background comes after size, so it paints only the inner 40 by 4 dp strip.
			// The 2dp corner radius is half the height, which makes both ends fully round.
			7 -> Box(modifier = Modifier.padding(vertical = 12.dp).size(width = 40.dp, height = 4.dp).background(color = cs.onSurfaceVariant.copy(alpha = 0.4f), shape = RoundedCornerShape(2.dp)))
			8 -> Text(text = stringResource(R.string.label_question))
			9 -> Text(stringResource(R.string.placeholder_question))
			10 -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.remove_option), modifier = Modifier.size(18.dp), tint = cs.error)
			11 -> Text(text = stringResource(R.string.placeholder_search_gifs), color = cs.outlineVariant, fontSize = 14.sp)
			12 -> Icon(imageVector = Icons.Default.Search, contentDescription = stringResource(R.string.content_desc_search), modifier = Modifier.size(20.dp), tint = cs.outlineVariant)
			// The items are start-aligned and vertically centred: a 16sp clock glyph, a 4dp gap,
			// then the recent label at 12sp medium weight.
			13 -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) { Text("🕒", fontSize = 16.sp); Spacer(modifier = Modifier.width(4.dp)); Text(text = stringResource(R.string.custom_emoji_recent), fontSize = 12.sp, fontWeight = FontWeight.Medium) }
			// Branches 12, 14, 16 and 18 emit identical search icons. The branch after each one
			// carries a different search placeholder.
			14 -> Icon(imageVector = Icons.Default.Search, contentDescription = stringResource(R.string.content_desc_search), modifier = Modifier.size(20.dp), tint = cs.outlineVariant)
			15 -> Text(text = stringResource(R.string.placeholder_search_my_stickers), color = cs.outlineVariant, fontSize = 14.sp)
			16 -> Icon(imageVector = Icons.Default.Search, contentDescription = stringResource(R.string.content_desc_search), modifier = Modifier.size(20.dp), tint = cs.outlineVariant)
			17 -> Text(text = stringResource(R.string.placeholder_search_sticker_packs), color = cs.outlineVariant, fontSize = 14.sp)
			18 -> Icon(imageVector = Icons.Default.Search, contentDescription = stringResource(R.string.content_desc_search), modifier = Modifier.size(20.dp), tint = cs.outlineVariant)
			19 -> Text(text = stringResource(R.string.custom_emoji_search), color = cs.outlineVariant, fontSize = 14.sp)
			20 -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.remove), modifier = Modifier.size(12.dp), tint = cs.onSurfaceVariant)
			// The tint is fixed white rather than a scheme color, so it does not change with the
			// theme. Branch 23 does the same.
			21 -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.cancel), tint = Color.White)
			22 -> Icon(imageVector = Icons.Default.MyLocation, contentDescription = stringResource(R.string.getting_location))
			23 -> Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.send_location_btn), tint = Color.White)
			24 -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.content_desc_close_reply), modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant)
			// No tint is passed, so Icon falls back to its default tint, taken from the current
			// content color.
			25 -> Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = stringResource(R.string.send_voice_message), modifier = Modifier.size(22.dp))
			26 -> Icon(imageVector = Icons.Default.EmojiEmotions, contentDescription = stringResource(R.string.content_desc_emoji), modifier = Modifier.size(24.dp), tint = cs.outlineVariant)
			27 -> Text(text = stringResource(R.string.placeholder_message), color = cs.outlineVariant)
			28 -> Text(stringResource(R.string.schedule_time))
			
			else -> Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.cancel_recording), modifier = Modifier.size(24.dp), tint = cs.error)
		}
	}

	/**
	 * These fields are created once, when the companion is initialised, so every access for an
	 * index returns the same instance.
	 */
	companion object {
		/**
		 * INSTANCE carries index 0, and each INSTANCEn below carries n.
		 */
		@JvmField val INSTANCE = ChatDialogsLambda3(0)
		@JvmField val INSTANCE1 = ChatDialogsLambda3(1)
		@JvmField val INSTANCE2 = ChatDialogsLambda3(2)
		@JvmField val INSTANCE3 = ChatDialogsLambda3(3)
		@JvmField val INSTANCE4 = ChatDialogsLambda3(4)
		@JvmField val INSTANCE5 = ChatDialogsLambda3(5)
		@JvmField val INSTANCE6 = ChatDialogsLambda3(6)
		@JvmField val INSTANCE7 = ChatDialogsLambda3(7)
		@JvmField val INSTANCE8 = ChatDialogsLambda3(8)
		@JvmField val INSTANCE9 = ChatDialogsLambda3(9)
		@JvmField val INSTANCE10 = ChatDialogsLambda3(10)
		@JvmField val INSTANCE11 = ChatDialogsLambda3(11)
		@JvmField val INSTANCE12 = ChatDialogsLambda3(12)
		@JvmField val INSTANCE13 = ChatDialogsLambda3(13)
		@JvmField val INSTANCE14 = ChatDialogsLambda3(14)
		@JvmField val INSTANCE15 = ChatDialogsLambda3(15)
		@JvmField val INSTANCE16 = ChatDialogsLambda3(16)
		@JvmField val INSTANCE17 = ChatDialogsLambda3(17)
		@JvmField val INSTANCE18 = ChatDialogsLambda3(18)
		@JvmField val INSTANCE19 = ChatDialogsLambda3(19)
		@JvmField val INSTANCE20 = ChatDialogsLambda3(20)
		@JvmField val INSTANCE21 = ChatDialogsLambda3(21)
		@JvmField val INSTANCE22 = ChatDialogsLambda3(22)
		@JvmField val INSTANCE23 = ChatDialogsLambda3(23)
		@JvmField val INSTANCE24 = ChatDialogsLambda3(24)
		@JvmField val INSTANCE25 = ChatDialogsLambda3(25)
		@JvmField val INSTANCE26 = ChatDialogsLambda3(26)
		@JvmField val INSTANCE27 = ChatDialogsLambda3(27)
		@JvmField val INSTANCE28 = ChatDialogsLambda3(28)
		/**
		 * Index 29 has no branch of its own and reaches the else case.
		 */
		@JvmField val INSTANCE29 = ChatDialogsLambda3(29)
	}
}
