package com.lanlaro.app.data.repository

import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.ChatApi
import com.pandatalk.app.debug.R
import retrofit2.Response

/** Runs the chat list's calls on ApiClient's chat service and turns each reply into an [ApiResult]. */
object ChatListRepository {
    suspend fun <T> call(request: suspend ChatApi.() -> Response<ApiResponse<T>>): ApiResult<T> =
        try {
            val response = ApiClient.chatApi.request()
            val data = response.body()?.data
            if (response.isSuccessful && data != null) {
                ApiResult.Success(data)
            } else {
                val fallback = MarsApplication.getString(R.string.error_generic)
                ApiResult.Error(AuthRepositoryKt.parseErrorMessage(response, fallback), response.code())
            }
        } catch (e: Exception) {
            AuthRepositoryKt.apiErrorResult(MarsApplication.getString(R.string.error_network), e)
        }
}
