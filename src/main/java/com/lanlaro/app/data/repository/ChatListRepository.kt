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
        AuthRepository.call(MarsApplication.getString(R.string.error_generic)) { ApiClient.chatApi.request() }
}
