package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.ApiErrorBody
import com.lanlaro.app.data.model.UserData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The server's reply envelope: `{"ok":true,"data":{...}}`, or `{"error":{"code","message"}}` with an error status. */
data class ApiResponse<T>(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("data") val data: T? = null,
    @SerializedName("error") val error: ApiErrorBody? = null
)

data class AuthData(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("refresh_token") val refreshToken: String = "",
    @SerializedName("expires_in") val expiresIn: Long = 0,
    @SerializedName("user") val user: UserData? = null
)

/** Quick registration: the server picks the username and password and shows them once. */
data class QuickRegisterData(
    @SerializedName("username") val username: String = "",
    @SerializedName("password") val password: String = "",
    @SerializedName("session") val session: AuthData = AuthData()
)

data class SubscriptionData(
    @SerializedName("tier") val tier: String = "free",
    @SerializedName("expires_at") val expiresAt: String? = null
)

data class LoginRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)

data class RegisterRequest(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String,
    @SerializedName("display_name") val displayName: String
)

data class QuickRegisterRequest(@SerializedName("display_name") val displayName: String)

interface AuthApi {
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<ApiResponse<AuthData>>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<ApiResponse<AuthData>>

    @POST("auth/quick-register")
    suspend fun quickRegister(@Body body: QuickRegisterRequest): Response<ApiResponse<QuickRegisterData>>

    @POST("auth/logout")
    suspend fun logout(): Response<ApiResponse<Any>>

    @GET("users/me")
    suspend fun me(): Response<ApiResponse<UserData>>

    @GET("users/me/subscription")
    suspend fun subscription(): Response<ApiResponse<SubscriptionData>>
}
