/*
 * Draws single items of the channel info list from one ChannelDetails, choosing the item by
 * variant. The items are a centered header with avatar, name, subscriber count and role badge; the
 * subscribers section title; a description row; or a subscriber count row. Each variant reads only
 * details fields and string resources and keeps no state of its own. The list that creates these
 * items decides which of them appear and in what order.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.ui.components.Avatar
import com.pandatalk.app.debug.R
import java.util.Locale

/**
 * Lazy list items of the channel info screen: header (0), subscribers section
 * header (1), description row (2) and subscriber count row (other variants).
 */
class ChannelInfoItem(
    val channelDetails: ChannelDetails,
    val variant: Int
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val companion = Modifier.Companion
        val details = channelDetails
        // Any variant other than 0, 1 or 2, including negative ones, falls through to the
        // subscriber count row.
        when (variant) {
            0 -> {
                val modifier = companion.fillMaxWidth().padding(vertical = 24.dp)
                Column(modifier, Arrangement.Top, Alignment.CenterHorizontally) {
                    Avatar(
                        name = details.name, size = 96.dp, userId = details.channelId, avatarUrl = details.avatarUrl
                    )
                    Spacer(companion.height(16.dp))
                    val weight = FontWeight.Bold
                    Text(
                        details.name, companion.padding(horizontal = 16.dp),
                        color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = weight,
                        textAlign = TextAlign.Center
                    )
                    Spacer(companion.height(4.dp))
                    val subscriberCount = details.subscriberCount
                    // The count is passed twice: once to choose the plural form for the current
                    // locale, and once as the number filled into the text.
                    val subscribersText = pluralStringResource(
                        R.plurals.subscribers_count, subscriberCount, subscriberCount
                    )
                    Text(
                        subscribersText, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp, textAlign = TextAlign.Center
                    )

                    // Role badge, shown for everyone but plain subscribers
                    val role = details.myRole
                    // The badge sits in its own group so that showing or hiding it does not shift the
                    // slots of anything composed later.
                    // No badge is shown for a null role or for "subscriber".
                    if (role != null && role != "subscriber") {
                        Spacer(companion.height(8.dp))
                        // Owner and admin get translated labels. Any other role string is shown as
                        // it stands, so "moderator" becomes MODERATOR after uppercasing.
                        val roleLabel = if (role == "owner") {
                            stringResource(R.string.label_role_owner)
                        } else if (role == "admin") {
                            stringResource(R.string.label_role_admin)
                        } else {
                            role
                        }
                        // Locale.ROOT keeps the uppercasing the same on every device, so letters
                        // such as i are not changed by locale rules like the Turkish dotted I.
                        val upperLabel = roleLabel.uppercase(Locale.ROOT)
                        val sp = 11.sp
                        val primary = MaterialTheme.colorScheme.primary
                        // The badge background is the primary color at 10% alpha, and the text
                        // uses full primary.
                        val badgeColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                        Text(
                            upperLabel,
                            companion.background(badgeColor, RoundedCornerShape(12.dp))
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            color = primary, fontSize = sp, fontWeight = weight
                        )
                    }
                }
            }
            1 -> {
                Spacer(companion.height(8.dp))
                // The title is the section label followed by the count in parentheses; a count of
                // 42 adds " (42)". The count comes from the channel details, not from the length
                // of any filtered list.
                ChannelSectionHeader(
                    stringResource(R.string.section_subscribers) +
                        " (" + details.subscriberCount + ")"
                )
            }
            // The description text is passed to ChannelInfoRow unchanged.
            2 -> ChannelInfoRow(Icons.Default.Info, details.description)
            else -> ChannelInfoRow(
                Icons.Default.Groups,
                pluralStringResource(
                    R.plurals.subscribers_count, details.subscriberCount,
                    details.subscriberCount
                )
            )
        }
    }
}
