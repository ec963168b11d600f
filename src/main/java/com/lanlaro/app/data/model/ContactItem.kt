package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class ContactItem(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = ""
)
