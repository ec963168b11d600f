/*
 * Gson models of a channel as its viewer sees it, and of one of its subscribers. Every field has a
 * default, so Kotlin gives each class a no-arg constructor, and Gson leaves any field the reply
 * omits at that default.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * avatarUrl, myRole and username stay null when the reply leaves them out.
 */
data class ChannelDetails(
    @SerializedName("channel_id") val channelId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("subscriber_count") val subscriberCount: Int = 0,
    // "owner", "admin" or "subscriber"
    @SerializedName("my_role") val myRole: String? = null,
    @SerializedName("username") val username: String? = null
)

data class ChannelSubscriber(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("role") val role: String = ""
)
