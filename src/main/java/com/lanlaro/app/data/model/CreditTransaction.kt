/*
 * Gson model of a credit transaction that carries only its id.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class CreditTransaction(
    @SerializedName("id") val id: String = ""
)
