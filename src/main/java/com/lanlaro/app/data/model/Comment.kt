package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Comment(
    @SerializedName("sender_id") val senderId: String? = null
)
