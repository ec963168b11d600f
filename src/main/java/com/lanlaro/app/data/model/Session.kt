/*
 * Gson models for the account's security screens: a signed-in device session, the fingerprint kept
 * for another user, and a two-factor backup code. Defaults fill in keys the server leaves out, so
 * a missing is_current or is_verified reads as false.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("id") val id: String = "",
    @SerializedName("device_name") val deviceName: String = "",
    @SerializedName("platform") val platform: String = "",
    @SerializedName("ip_address") val ipAddress: String? = null,
    @SerializedName("last_active_at") val lastActiveAt: String = "",
    @SerializedName("is_current") val isCurrent: Boolean = false
)

data class FingerprintData(
    @SerializedName("user_id") val userId: String = "",
    // Safety number both sides compare
    @SerializedName("fingerprint") val fingerprint: String = "",
    @SerializedName("is_verified") val isVerified: Boolean = false
)

// One two-factor backup code and whether it has been used
data class BackupCode(
    @SerializedName("id") val id: String = "",
    @SerializedName("used") val used: Boolean = false
)
