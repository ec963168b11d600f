package com.lanlaro.app.data.repository

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.ApiErrorBody

/** Outcome of a repository call: the data, or a message fit to show (with the HTTP status and server code when known). */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val message: String, val httpCode: Int = 0, val code: String? = null) : ApiResult<Nothing>()
}

/** The error body the server sends: `{"error":{"code":"...","message":"..."}}`. */
data class ErrorEnvelope(@SerializedName("error") val error: ApiErrorBody? = null)
