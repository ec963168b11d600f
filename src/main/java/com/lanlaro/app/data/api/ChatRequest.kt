package com.lanlaro.app.data.api

import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.repository.AuthRepositoryKt
import com.pandatalk.app.debug.R
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/** A request the server refused ([code] is its error code) or that could not reach it ([code] "NETWORK"). */
class RequestFailure(val code: String?, message: String) : Exception(message)

/** Runs [request] against the chat API and returns the reply's data; throws [RequestFailure] otherwise. */
suspend fun <T> chatRequest(request: suspend ChatApi.() -> Response<ApiResponse<T>>): T? {
    val response = try {
        ApiClient.chatApi.request()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        throw RequestFailure("NETWORK", MarsApplication.getString(R.string.error_network))
    }
    if (response.isSuccessful) return response.body()?.data
    val (code, message) = AuthRepositoryKt.parseErrorEnvelope(response)
    throw RequestFailure(code, message ?: MarsApplication.getString(R.string.error_generic))
}
