/*
 * Declares the account, session and two-factor endpoints for Retrofit, with paths relative to
 * ApiClient.baseUrl, and the JSON bodies they carry, whose snake_case names @SerializedName maps.
 * Every call is a suspend function returning Response<ApiResponse<T>>, so an error status comes
 * back as a value for the caller to read rather than as an exception, and the envelope holds
 * either data or error. Paths starting with "auth/" resolve under ".../api/v1/auth/", which
 * ApiClient treats as auth calls: no refresh before them and no refresh-and-retry on their 401.
 */
package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.ApiErrorBody
import com.lanlaro.app.data.model.UserData
import retrofit2.Response
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The server's reply envelope: `{"ok":true,"data":{...}}`, or `{"error":{"code","message"}}` with an error status. */
data class ApiResponse<T>(
    @SerializedName("ok") val ok: Boolean = false,
    @SerializedName("data") val data: T? = null,
    @SerializedName("error") val error: ApiErrorBody? = null
)

/**
 * expiresIn is in seconds: ApiClient.setSession turns 3600 into now plus 3,600,000 ms, and 0
 * leaves the expiry unknown, so no refresh happens ahead of time. Every field has a default, which
 * gives Gson a no-arg constructor, so omitted fields keep these values.
 */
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

/**
 * tier is "free" when the reply omits it; expiresAt is kept as the raw string the server sends.
 */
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

/** Profile fields to change; null ones stay as they are. */
data class UpdateProfileRequest(
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("email") val email: String? = null
)

/** [code] is the 2FA code, "" when two-factor authentication is off. */
data class ChangePasswordRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String,
    @SerializedName("code") val code: String
)

data class ForgotPasswordRequest(@SerializedName("login") val login: String)

data class DeleteAccountRequest(
    @SerializedName("password") val password: String,
    @SerializedName("code") val code: String
)

/** The update feed: the newest published version, null when none is published. */
data class UpdateFeed(
    @SerializedName("latest_version") val latestVersion: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null
)

/**
 * An omitted list reads as empty rather than null.
 */
data class SessionsData(@SerializedName("sessions") val sessions: List<com.lanlaro.app.data.model.Session> = emptyList())

data class LinkDeviceRequest(@SerializedName("token") val token: String)

/** A new two-factor secret, in base32 for an authenticator app, until a code confirms it. */
data class TwoFactorSetupData(
    @SerializedName("secret") val secret: String = "",
    @SerializedName("otpauth_url") val otpauthUrl: String = ""
)

/**
 * Carries the authenticator code for both verifyTwoFactor and disableTwoFactor.
 */
data class TwoFactorCodeRequest(@SerializedName("code") val code: String)

/** The backup codes made when two-factor authentication is turned on; shown once. */
data class NewBackupCodesData(@SerializedName("backup_codes") val backupCodes: List<String> = emptyList())

/**
 * remaining and total are taken as the server counts them; nothing here checks one against the
 * other.
 */
data class BackupCodesData(
    @SerializedName("codes") val codes: List<com.lanlaro.app.data.model.BackupCode> = emptyList(),
    @SerializedName("remaining") val remaining: Int = 0,
    @SerializedName("total") val total: Int = 0
)

data class BlockedUsersData(@SerializedName("users") val users: List<UserData> = emptyList())

interface AuthApi {
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<ApiResponse<AuthData>>

    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<ApiResponse<AuthData>>

    @POST("auth/quick-register")
    suspend fun quickRegister(@Body body: QuickRegisterRequest): Response<ApiResponse<QuickRegisterData>>

    @POST("auth/logout")
    suspend fun logout(): Response<ApiResponse<Any>>

    // Not under auth/, so a 401 here makes ApiClient refresh the session once and repeat the call.
    @GET("users/me")
    suspend fun me(): Response<ApiResponse<UserData>>

    @GET("users/me/subscription")
    suspend fun subscription(): Response<ApiResponse<SubscriptionData>>

    @Multipart
    @POST("users/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): Response<ApiResponse<UserData>>

    // Declared through @HTTP without hasBody, so the DELETE goes out with no body.
    @HTTP(method = "DELETE", path = "users/me/avatar")
    suspend fun deleteAvatar(): Response<ApiResponse<UserData>>

    /** The server draws a picture for the user. */
    @POST("users/me/avatar/random")
    suspend fun randomAvatar(): Response<ApiResponse<UserData>>

    @PATCH("users/me")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<ApiResponse<UserData>>

    @POST("auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<ApiResponse<Any>>

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): Response<ApiResponse<Any>>

    // Retrofit rejects a @Body on its plain DELETE annotation, so @HTTP with hasBody = true
    // carries the password and code.
    @HTTP(method = "DELETE", path = "users/me", hasBody = true)
    suspend fun deleteAccount(@Body body: DeleteAccountRequest): Response<ApiResponse<Any>>

    @GET("users/me/blocked")
    suspend fun blockedUsers(): Response<ApiResponse<BlockedUsersData>>

    // userId is substituted into the path and URL-encoded by Retrofit.
    @HTTP(method = "DELETE", path = "users/me/blocked/{userId}")
    suspend fun unblockUser(@Path("userId") userId: String): Response<ApiResponse<Any>>

    // UpdateChecker calls this and treats a failed status, a missing data field and a thrown error
    // alike as a failed check.
    @GET("app/update")
    suspend fun updateFeed(): Response<ApiResponse<UpdateFeed>>

    @GET("auth/sessions")
    suspend fun sessions(): Response<ApiResponse<SessionsData>>

    // sessionId fills the path. The call is under auth/, so a 401 ends without a refresh attempt.
    @HTTP(method = "DELETE", path = "auth/sessions/{sessionId}")
    suspend fun terminateSession(@Path("sessionId") sessionId: String): Response<ApiResponse<Any>>

    /** Ends every session of the account but the one making the call. */
    @POST("auth/sessions/terminate-others")
    suspend fun terminateOtherSessions(): Response<ApiResponse<Any>>

    /** Signs in the device that shows [LinkDeviceRequest.token] as this account. */
    @POST("auth/link-device")
    suspend fun linkDevice(@Body body: LinkDeviceRequest): Response<ApiResponse<Any>>

    // The returned secret stays unconfirmed until verifyTwoFactor sends a code made from it; that
    // call answers with the backup codes, which are shown once.
    @POST("auth/2fa/setup")
    suspend fun setupTwoFactor(): Response<ApiResponse<TwoFactorSetupData>>

    @POST("auth/2fa/verify")
    suspend fun verifyTwoFactor(@Body body: TwoFactorCodeRequest): Response<ApiResponse<NewBackupCodesData>>

    @POST("auth/2fa/disable")
    suspend fun disableTwoFactor(@Body body: TwoFactorCodeRequest): Response<ApiResponse<Any>>

    @GET("auth/2fa/backup-codes")
    suspend fun backupCodes(): Response<ApiResponse<BackupCodesData>>
}
