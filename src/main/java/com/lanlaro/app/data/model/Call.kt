package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class CallLink(
    @SerializedName("id") val id: String = "",
    @SerializedName("slug") val slug: String = "",
    @SerializedName("title") val title: String? = null,
    // "video" or "voice"
    @SerializedName("call_type") val callType: String = ""
)

data class CallRecord(
    @SerializedName("id") val id: String = ""
)
