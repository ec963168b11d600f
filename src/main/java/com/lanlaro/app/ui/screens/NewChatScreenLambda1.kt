/*
 * Renders one small piece of screen content, either a single Text or a single Icon, chosen by the
 * integer given to the constructor. That integer is the only state, and each call to invoke reads
 * it again. Labels come from string resources. Most colors come from the current MaterialTheme
 * color scheme, so they follow the active theme, while a few are fixed. Some indices draw
 * identical content, such as the back arrow at 1, 15 and 21.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share

import com.pandatalk.app.debug.R

// Shared composable bodies of the new chat, channel and group screens, picked by classId.
internal class NewChatScreenLambda1(private val classId: Int) {

	/**
	 * invoke is composable because it calls stringResource and reads MaterialTheme, so it can only
	 * run inside a composition. It keeps nothing between calls, so each recomposition evaluates
	 * the when afresh.
	 */
	@Composable
	operator fun invoke() {
		// companion is the empty Modifier chain. Only the 20.dp icons (8 to 11 and 13) build on
		// it; the other branches keep the component's default size.
		val companion = Modifier
		// Each of 0 to 28 matches exactly one branch. Any other value, for example 29 or -1,
		// reaches else and shows the public username hint, so a new index needs its own branch
		// ahead of else.
		when (classId) {
			0 -> {
				Text(
					stringResource(R.string.screen_new_chat),
					color = MaterialTheme.colorScheme.onBackground,
					fontWeight = FontWeight.SemiBold,
				)
			}
			// This duplicates branches 15 and 21, so restyling one back arrow leaves the other two
			// unchanged.
			1 -> {
				Icon(
					Icons.AutoMirrored.Filled.ArrowBack,
					contentDescription = stringResource(R.string.back),
					tint = MaterialTheme.colorScheme.onBackground,
				)
			}
			2 -> {
				Text(
					stringResource(R.string.confirm_discard),
					color = Color.White,
				)
			}
			3 -> {
				Text(
					stringResource(R.string.confirm_discard_desc),
					color = MaterialTheme.colorScheme.onSurfaceVariant,
				)
			}
			// Same glyph as branch 8, but here it keeps the default icon size and uses the close
			// string rather than content_desc_close.
			4 -> {
				Icon(
					Icons.Filled.Close,
					contentDescription = stringResource(R.string.close),
					tint = Color.White,
				)
			}
			5 -> {
				Icon(
					Icons.Filled.Delete,
					contentDescription = stringResource(R.string.remove),
					tint = Color(0xFFF97316),
				)
			}
			6 -> {
				Text(
					stringResource(R.string.media_preview_add_caption),
					color = Color(0xFFA3A3A3),
				)
			}
			7 -> {
				// No tint is passed, so the Icon takes the default tint from the surrounding
				// content color.
				Icon(
					Icons.AutoMirrored.Filled.Send,
					contentDescription = stringResource(R.string.send),
				)
			}
			8 -> {
				Icon(
					Icons.Filled.Close,
					contentDescription = stringResource(R.string.content_desc_close),
					modifier = companion.size(20.dp),
					tint = Color.White,
				)
			}
			9 -> {
				Icon(
					Icons.Filled.Share,
					contentDescription = stringResource(R.string.content_desc_share),
					modifier = companion.size(20.dp),
					tint = Color.White,
				)
			}
			10 -> {
				Icon(
					Icons.AutoMirrored.Filled.Reply,
					contentDescription = stringResource(R.string.content_desc_forward),
					modifier = companion.size(20.dp),
					tint = Color.White,
				)
			}
			11 -> {
				Icon(
					Icons.Filled.MoreVert,
					contentDescription = stringResource(R.string.content_desc_more_options),
					modifier = companion.size(20.dp),
					tint = Color.White,
				)
			}
			12 -> {
				// This shares its string with branch 13, which uses the same text as an icon
				// content description instead of visible text.
				Text(stringResource(R.string.content_desc_download))
			}
			13 -> {
				Icon(
					Icons.Filled.Download,
					contentDescription = stringResource(R.string.content_desc_download),
					modifier = companion.size(20.dp),
				)
			}
			14 -> {
				Text(
					stringResource(R.string.screen_new_channel),
					color = MaterialTheme.colorScheme.onBackground,
					fontSize = 18.sp,
					fontWeight = FontWeight.SemiBold,
				)
			}
			15 -> {
				Icon(
					Icons.AutoMirrored.Filled.ArrowBack,
					contentDescription = stringResource(R.string.back),
					tint = MaterialTheme.colorScheme.onBackground,
				)
			}
			16 -> {
				Text(
					stringResource(R.string.placeholder_channel_name),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			17 -> {
				Text(
					stringResource(R.string.placeholder_channel_desc),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			18 -> {
				// copy makes a new color at half alpha without changing the theme, so this
				// placeholder is fainter than the other outlineVariant placeholders.
				Text(
					stringResource(R.string.placeholder_link),
					color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
				)
			}
			19 -> {
				Text(
					stringResource(R.string.join_request_message_hint),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			20 -> {
				Text(
					stringResource(R.string.placeholder_invite_code),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			21 -> {
				Icon(
					Icons.AutoMirrored.Filled.ArrowBack,
					contentDescription = stringResource(R.string.back),
					tint = MaterialTheme.colorScheme.onBackground,
				)
			}
			22 -> {
				// With one line and an ellipsis, a hint longer than the available width is cut off
				// with a trailing ellipsis instead of wrapping.
				Text(
					stringResource(R.string.placeholder_search_name),
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1,
				)
			}
			23 -> {
				Text(
					stringResource(R.string.screen_new_group),
					color = MaterialTheme.colorScheme.onBackground,
					fontSize = 18.sp,
					fontWeight = FontWeight.SemiBold,
				)
			}
			24 -> {
				Text(
					stringResource(R.string.placeholder_group_name),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			25 -> {
				// No color is set, so the text takes the surrounding content color, unlike the
				// outlineVariant placeholders around it.
				Text(stringResource(R.string.label_group_desc))
			}
			26 -> {
				Text(
					stringResource(R.string.placeholder_group_desc),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
			27 -> {
				// The error color from the scheme sets this text apart from the username label and
				// hint branches that follow.
				Text(
					stringResource(R.string.chat_public_username_invalid),
					color = MaterialTheme.colorScheme.error,
				)
			}
			28 -> {
				Text(stringResource(R.string.chat_public_username_label))
			}
			else -> {
				Text(
					stringResource(R.string.chat_public_username_hint),
					color = MaterialTheme.colorScheme.outlineVariant,
				)
			}
		}
	}
}
