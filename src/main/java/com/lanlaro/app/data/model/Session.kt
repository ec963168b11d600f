package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("id") val id: String = ""
)

data class FingerprintData(
    @SerializedName("user_id") val userId: String = ""
)
