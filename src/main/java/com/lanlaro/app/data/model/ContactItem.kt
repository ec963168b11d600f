package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class ContactItem(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = ""
)

// A contact of the signed-in user, as the server's contact list returns it
data class ContactInfo(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("is_online") val isOnline: Boolean = false
)
