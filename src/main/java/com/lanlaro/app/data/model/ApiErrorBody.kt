package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

// Body of {"error": {...}} in a failed response
data class ApiErrorBody(
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null
)
