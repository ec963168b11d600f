package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.AuthRepository
import com.pandatalk.app.debug.R
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The account's settings kept on the server. */
interface SettingsApi {
    /** Privacy settings, field -> value ("everyone"/"contacts"/"nobody", a Boolean or seconds). */
    @GET("users/me/privacy")
    suspend fun privacy(): Response<ApiResponse<Map<String, Any>>>

    /** Changes the given privacy fields; answers with all of them. */
    @PATCH("users/me/privacy")
    suspend fun updatePrivacy(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<Map<String, Any>>>

    /** What the account's files take on the server. */
    @GET("users/me/storage")
    suspend fun storage(): Response<ApiResponse<com.lanlaro.app.data.model.StorageStats>>

    /** The plans billing offers. */
    @GET("billing/plans")
    suspend fun plans(): Response<ApiResponse<List<PlanData>>>

    /** Starts paying for a plan; the answer says whether it was paid and the account's tier now. */
    @POST("billing/checkout")
    suspend fun checkout(@Body body: CheckoutRequest): Response<ApiResponse<CheckoutData>>

    /** The user's scheduled messages, soonest first, a page at a time. */
    @GET("scheduled-messages")
    suspend fun scheduledMessages(@Query("cursor") cursor: String?, @Query("limit") limit: Int = 20): Response<ApiResponse<ScheduledMessagesPage>>

    @PATCH("scheduled-messages/{id}")
    suspend fun updateScheduledMessage(@Path("id") id: String, @Body body: ScheduledMessageUpdate): Response<ApiResponse<Any>>

    @DELETE("scheduled-messages/{id}")
    suspend fun deleteScheduledMessage(@Path("id") id: String): Response<ApiResponse<Any>>

    @POST("scheduled-messages/{id}/send")
    suspend fun sendScheduledMessage(@Path("id") id: String): Response<ApiResponse<Any>>

    @GET("vault")
    suspend fun vaultStatus(): Response<ApiResponse<VaultStatus>>

    /** Sets the vault's first PIN; the vault is then open. */
    @POST("vault/pin")
    suspend fun setVaultPin(@Body body: VaultPinRequest): Response<ApiResponse<VaultOpened>>

    @POST("vault/unlock")
    suspend fun unlockVault(@Body body: VaultPinRequest): Response<ApiResponse<VaultOpened>>

    /** [type] null lists every folder. */
    @GET("vault/items")
    suspend fun vaultItems(@Header("X-Vault-Token") token: String?, @Query("type") type: String?, @Query("cursor") cursor: String?): Response<ApiResponse<VaultItemsPage>>

    @POST("vault/items")
    suspend fun addVaultItem(@Header("X-Vault-Token") token: String?, @Body body: NewVaultItem): Response<ApiResponse<VaultItemDto>>

    @GET("vault/items/{id}/content")
    suspend fun vaultItemContent(@Header("X-Vault-Token") token: String?, @Path("id") id: String): Response<ApiResponse<VaultContent>>

    @DELETE("vault/items/{id}")
    suspend fun deleteVaultItem(@Header("X-Vault-Token") token: String?, @Path("id") id: String): Response<ApiResponse<Any>>

    @GET("users/me/notification-settings")
    suspend fun notificationSettings(): Response<ApiResponse<NotificationSettingsData>>

    /** Changes the given fields (the names of [NotificationSettingsData]); answers with all of them. */
    @PATCH("users/me/notification-settings")
    suspend fun updateNotificationSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<NotificationSettingsData>>
}

data class ScheduledMessagesPage(
    @SerializedName("messages") val messages: List<com.lanlaro.app.data.model.ScheduledMessage> = emptyList(),
    // Null on the last page
    @SerializedName("next_cursor") val nextCursor: String? = null
)

data class ScheduledMessageUpdate(
    @SerializedName("content") val content: String,
    @SerializedName("scheduled_at") val scheduledAt: String
)

data class PlanData(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("price") val price: String = "",
    @SerializedName("features") val features: List<String> = emptyList()
)

data class CheckoutRequest(@SerializedName("plan_id") val planId: String)

data class CheckoutData(
    // "paid" or "unpaid"
    @SerializedName("status") val status: String = "",
    @SerializedName("tier") val tier: String = "free"
)

data class NotificationSettingsData(
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("sound_enabled") val soundEnabled: Boolean = true,
    @SerializedName("vibration_enabled") val vibrationEnabled: Boolean = true,
    @SerializedName("in_app_sounds") val inAppSounds: Boolean = true,
    @SerializedName("preview_mode") val previewMode: String = "always",
    @SerializedName("sound_type") val soundType: String = "default"
)

object SettingsRepository {
    suspend fun <T> call(request: suspend SettingsApi.() -> Response<ApiResponse<T>>): ApiResult<T> =
        AuthRepository.call(MarsApplication.getString(R.string.error_generic)) { ApiClient.settingsApi.request() }
}
