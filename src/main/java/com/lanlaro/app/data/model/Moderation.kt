package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class BannedUser(
    @SerializedName("user_id") val userId: String = ""
)

data class BannedWord(
    @SerializedName("id") val id: String = ""
)

data class ReportRequest(
    // "user", "message", ...
    @SerializedName("type") val type: String = "",
    @SerializedName("target_id") val targetId: String = "",
    @SerializedName("reason") val reason: String = ""
)
