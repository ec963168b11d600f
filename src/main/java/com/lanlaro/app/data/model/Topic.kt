/*
 * Gson model of a topic inside a channel: its counters, flag states and look. Every flag defaults
 * to false and every count to zero. A topic sent with only id and name therefore reads as open,
 * visible, unpinned and unmuted, with nothing unread. iconEmoji is the only nullable field.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Topic(
    @SerializedName("id") val id: String = "",
    @SerializedName("channel_id") val channelId: String = "",
    @SerializedName("name") val name: String = "",
    // "#RRGGBB"
    @SerializedName("icon_color") val iconColor: String = "",
    @SerializedName("message_count") val messageCount: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("is_closed") val isClosed: Boolean = false,
    @SerializedName("is_hidden") val isHidden: Boolean = false,
    @SerializedName("is_bot_topic") val isBotTopic: Boolean = false,
    @SerializedName("is_general") val isGeneral: Boolean = false,
    @SerializedName("description") val description: String = "",
    @SerializedName("icon_emoji") val iconEmoji: String? = null,
    // The user muted the topic's notifications
    @SerializedName("is_muted") val isMuted: Boolean = false
)
