/*
 * Provides small pieces of composable UI, each a single Text label or a single Icon, for any slot
 * that takes a @Composable () -> Unit. One class implements that function type, and the integer
 * given at construction picks which branch invoke() draws, so a single type serves thirty
 * different slots. The companion builds one instance for each id from 0 to 29, so a slot can be
 * filled without allocating a new object. Every branch loads its text through stringResource when
 * it runs, so the strings follow the current locale and configuration.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanlaro.app.ui.theme.ErrorRed

/** Shared composable content lambdas (texts and icons), selected by [classId]. */
internal class ChatScreenLambda4(private val classId: Int) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // The branch depends only on the constructor id. Ids 0 to 28 each have their own branch.
        // Any other value falls to the else branch: 29, and values outside the companion's range
        // such as -1 or 30.
        when (classId) {
            // Muted onSurfaceVariant placeholder text with no size or weight, so it inherits the
            // text style around it.
            0 -> {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.search_in_chat),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A 16 dp close glyph. The contentDescription gives screen readers a label, because
            // the icon itself carries no text.
            1 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.close),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Cases 2 and 3 are bare labels with default colour and style, so whatever places them
            // decides how they look.
            2 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.dm_aes_dialog_title))
            }
            3 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.dm_aes_code_label))
            }
            // Cases 4 and 5 draw the same auto-mirrored back arrow, which flips in right-to-left
            // layouts. They differ only in the description read aloud.
            4 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.close_search),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            5 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            // The description reuses the search_in_chat string that case 0 shows as visible text.
            6 -> {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.search_in_chat),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Cases 6, 7 and 8 share the muted onSurfaceVariant tint and differ only in glyph and
            // description.
            7 -> {
                Icon(
                    imageVector = Icons.Filled.Call,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.call),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            8 -> {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.more),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Title style: 20 sp SemiBold in onBackground. Cases 21, 23 and 26 repeat exactly this
            // styling with other strings, so a change to the look has to be made in all four.
            9 -> {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.screen_contacts),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The only branch tinted with the primary colour, which sets this icon apart from the
            // muted ones.
            10 -> {
                Icon(
                    imageVector = Icons.Filled.Message,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.invite_via_sms),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            11 -> {
                Icon(
                    imageVector = Icons.Filled.PersonAdd,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.add_contact),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Cases 12 and 13 share placeholder_search_contacts and the outlineVariant colour, so
            // the 14 sp hint and its 20 dp search icon keep the same shade.
            12 -> {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.placeholder_search_contacts),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 14.sp,
                )
            }
            13 -> {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.placeholder_search_contacts),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.outlineVariant,
                )
            }
            // Cases 14 and 16 to 19 are unstyled labels and hints, so the component that hosts
            // them applies its own styles.
            14 -> {
                Text(
                    androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_title)
                )
            }
            // No tint is passed here, unlike cases 4, 5 and 22, so Icon uses its default tint
            // taken from the current content colour.
            15 -> {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.content_desc_back),
                )
            }
            16 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_name_label))
            }
            17 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_name_hint))
            }
            18 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_title_label))
            }
            19 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_title_hint))
            }
            // size runs before background, so the backdrop fills exactly the 16 dp box, and an 8
            // dp corner radius on a 16 dp square makes it a circle. 0xCC000000 is ARGB black with
            // alpha 0xCC, which is 204 of 255 or about 80 % opaque, and the white tint keeps the
            // cross visible against it.
            20 -> {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.create_sticker_pack_remove),
                    modifier = Modifier
                        .size(16.dp)
                        .background(
                            androidx.compose.ui.graphics.Color(0xCC000000),
                            RoundedCornerShape(8.dp),
                        ),
                    tint = androidx.compose.ui.graphics.Color.White,
                )
            }
            // Passes the text positionally but uses the same title styling as case 9.
            21 -> {
                Text(
                    androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.credits_title),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Draws the same thing as case 5 under a separate id.
            22 -> {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            23 -> {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.screen_data_storage),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Cases 24 and 25 are 14 sp hints in the default colour.
            24 -> {
                Text(text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.proxy_host_hint), fontSize = 14.sp)
            }
            25 -> {
                Text(text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.proxy_port_hint), fontSize = 14.sp)
            }
            26 -> {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.screen_devices),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The tint is the imported ErrorRed value, not a MaterialTheme.colorScheme entry like
            // most other tints. Case 28 shows the same label_terminate string as visible text.
            27 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.label_terminate),
                    modifier = Modifier.size(18.dp),
                    tint = ErrorRed,
                )
            }
            28 -> {
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.label_terminate))
            }
            else -> {
                // Reached for id 29, the last companion instance, and for any id that no branch
                // above matches.
                Text(androidx.compose.ui.res.stringResource(com.pandatalk.app.debug.R.string.btn_terminate_sessions))
            }
        }
    }
    /**
     * The instances hold nothing but their id, so one object can back the same slot in any number
     * of places and across recompositions.
     */
    companion object {
        @JvmField val instance0 = ChatScreenLambda4(0)
        @JvmField val instance1 = ChatScreenLambda4(1)
        @JvmField val instance2 = ChatScreenLambda4(2)
        @JvmField val instance3 = ChatScreenLambda4(3)
        @JvmField val instance4 = ChatScreenLambda4(4)
        @JvmField val instance5 = ChatScreenLambda4(5)
        @JvmField val instance6 = ChatScreenLambda4(6)
        @JvmField val instance7 = ChatScreenLambda4(7)
        @JvmField val instance8 = ChatScreenLambda4(8)
        @JvmField val instance9 = ChatScreenLambda4(9)
        @JvmField val instance10 = ChatScreenLambda4(10)
        @JvmField val instance11 = ChatScreenLambda4(11)
        @JvmField val instance12 = ChatScreenLambda4(12)
        @JvmField val instance13 = ChatScreenLambda4(13)
        @JvmField val instance14 = ChatScreenLambda4(14)
        @JvmField val instance15 = ChatScreenLambda4(15)
        @JvmField val instance16 = ChatScreenLambda4(16)
        @JvmField val instance17 = ChatScreenLambda4(17)
        @JvmField val instance18 = ChatScreenLambda4(18)
        @JvmField val instance19 = ChatScreenLambda4(19)
        @JvmField val instance20 = ChatScreenLambda4(20)
        @JvmField val instance21 = ChatScreenLambda4(21)
        @JvmField val instance22 = ChatScreenLambda4(22)
        @JvmField val instance23 = ChatScreenLambda4(23)
        @JvmField val instance24 = ChatScreenLambda4(24)
        @JvmField val instance25 = ChatScreenLambda4(25)
        @JvmField val instance26 = ChatScreenLambda4(26)
        @JvmField val instance27 = ChatScreenLambda4(27)
        @JvmField val instance28 = ChatScreenLambda4(28)
        @JvmField val instance29 = ChatScreenLambda4(29)
    }
}
