/*
 * Gson models naming, by id, who acted and what was acted on.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class AdminLogActor(
    @SerializedName("id") val id: String = ""
)

data class AdminLogTarget(
    @SerializedName("id") val id: String = ""
)
