package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Poll(
    @SerializedName("question") val question: String = "",
    @SerializedName("creator_id") val creatorId: String? = null
)
