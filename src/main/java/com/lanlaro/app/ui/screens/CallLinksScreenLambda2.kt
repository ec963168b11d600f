/*
 * Holds a set of reusable Compose content blocks, each chosen by an integer id fixed at
 * construction. The companion object offers thirty ready-made instances with ids 0 to 29. Each
 * instance can be invoked in two ways. Invoked with a RowScope, it emits row content such as a
 * button label or an icon followed by text. Invoked with a LazyItemScope, it emits a list item.
 * Neither overload reads its scope argument; the argument only decides which overload runs. The id
 * is immutable, so instances share no state.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.ui.theme.SuccessGreen
import com.pandatalk.app.debug.R

// Each instance renders the button label or list item content selected by classId.
class CallLinksScreenLambda2(val classId: Int) {
    companion object {
        @JvmField val INSTANCE = CallLinksScreenLambda2(0)
        @JvmField val `INSTANCE$1` = CallLinksScreenLambda2(1)
        @JvmField val `INSTANCE$2` = CallLinksScreenLambda2(2)
        @JvmField val `INSTANCE$3` = CallLinksScreenLambda2(3)
        @JvmField val `INSTANCE$4` = CallLinksScreenLambda2(4)
        @JvmField val `INSTANCE$5` = CallLinksScreenLambda2(5)
        @JvmField val `INSTANCE$6` = CallLinksScreenLambda2(6)
        @JvmField val `INSTANCE$7` = CallLinksScreenLambda2(7)
        @JvmField val `INSTANCE$8` = CallLinksScreenLambda2(8)
        @JvmField val `INSTANCE$9` = CallLinksScreenLambda2(9)
        @JvmField val `INSTANCE$10` = CallLinksScreenLambda2(10)
        @JvmField val `INSTANCE$11` = CallLinksScreenLambda2(11)
        @JvmField val `INSTANCE$12` = CallLinksScreenLambda2(12)
        @JvmField val `INSTANCE$13` = CallLinksScreenLambda2(13)
        @JvmField val `INSTANCE$14` = CallLinksScreenLambda2(14)
        @JvmField val `INSTANCE$15` = CallLinksScreenLambda2(15)
        @JvmField val `INSTANCE$16` = CallLinksScreenLambda2(16)
        @JvmField val `INSTANCE$17` = CallLinksScreenLambda2(17)
        @JvmField val `INSTANCE$18` = CallLinksScreenLambda2(18)
        @JvmField val `INSTANCE$19` = CallLinksScreenLambda2(19)
        @JvmField val `INSTANCE$20` = CallLinksScreenLambda2(20)
        @JvmField val `INSTANCE$21` = CallLinksScreenLambda2(21)
        @JvmField val `INSTANCE$22` = CallLinksScreenLambda2(22)
        @JvmField val `INSTANCE$23` = CallLinksScreenLambda2(23)
        @JvmField val `INSTANCE$24` = CallLinksScreenLambda2(24)
        @JvmField val `INSTANCE$25` = CallLinksScreenLambda2(25)
        @JvmField val `INSTANCE$26` = CallLinksScreenLambda2(26)
        @JvmField val `INSTANCE$27` = CallLinksScreenLambda2(27)
        @JvmField val `INSTANCE$28` = CallLinksScreenLambda2(28)
        @JvmField val `INSTANCE$29` = CallLinksScreenLambda2(29)
    }

    /**
     * Ids 23, 24 and 29 have no branch of their own here, so they fall to else. There they render
     * the same muted cancel label as 1, 2, 3 and 27. For example, INSTANCE$24 shows cancel in
     * onSurfaceVariant. An instance built directly with an id outside 0 to 29 ends up there too.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        when (this.classId) {
            0 -> {
                Text(text = stringResource(R.string.call_links_dismiss))
            }
            // These ids share one look, so they share one branch. Changing it changes all four.
            1, 2, 3, 27 -> {
                Text(text = stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            4 -> {
                Text(text = stringResource(R.string.retry), fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
            5 -> {
                Text(text = stringResource(R.string.call_link_join_cancel))
            }
            // Ids 6, 7, 8 and 10 all show the back-to-chats label, while 9 between them shows
            // retry instead.
            6, 7, 8, 10 -> {
                Text(text = stringResource(R.string.call_link_join_back_to_chats))
            }
            9 -> {
                Text(text = stringResource(R.string.call_link_join_retry))
            }
            11 -> {
                Text(text = stringResource(R.string.call_links_requests), fontSize = 13.sp)
            }
            12 -> {
                Text(text = stringResource(R.string.call_links_revoke_action), color = ErrorRed, fontSize = 13.sp)
            }
            13 -> {
                Text(text = stringResource(R.string.call_links_create_action))
            }
            // Ids 14 and 20 set no color, so they take the content color of the enclosing
            // component, unlike the muted cancel in 1, 2, 3 and 27.
            14, 20 -> {
                Text(text = stringResource(R.string.cancel))
            }
            15 -> {
                Text(text = stringResource(R.string.close))
            }
            16 -> {
                Text(text = stringResource(R.string.call_links_approve), color = SuccessGreen)
            }
            17 -> {
                Text(text = stringResource(R.string.call_links_reject), color = ErrorRed)
            }
            // The row lays its children out in call order: a 20dp icon, an 8dp gap, then the
            // label. Reordering these calls moves the icon after the text.
            18 -> {
                // The icon has no content description, so the text that follows is the only label
                // accessibility services can read.
                Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(text = stringResource(R.string.call_links_create), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            19 -> {
                // Id 19 uses the same string and red color as id 12 but keeps the default font
                // size instead of 13sp.
                Text(text = stringResource(R.string.call_links_revoke_action), color = ErrorRed)
            }
            21 -> {
                // The copy and share branches use a smaller pairing than id 18: a 16dp icon and a
                // 6dp gap next to 13sp text.
                Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(text = stringResource(R.string.call_links_copy), fontSize = 13.sp)
            }
            22 -> {
                Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(text = stringResource(R.string.call_links_share), fontSize = 13.sp)
            }
            25 -> {
                Text(text = stringResource(R.string.retry))
            }
            26 -> {
                Text(text = stringResource(R.string.btn_leave), color = MaterialTheme.colorScheme.error)
            }
            28 -> {
                Text(text = stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
            }
            else -> {
                Text(text = stringResource(R.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }

    /**
     * Only id 23 has its own branch in this overload. Every other id, including those meant for
     * row labels, produces a 32dp vertical spacer.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        when (this.classId) {
            23 -> {
                // The padding is applied to the Text itself, so the 16dp and 12dp insets surround
                // the message inside the list item.
                Text(text = stringResource(R.string.msg_no_subscribers), modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            }
            else -> {
                // For example, invoking INSTANCE$24 in a lazy list adds an empty item 32dp tall
                // with no visible content.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
