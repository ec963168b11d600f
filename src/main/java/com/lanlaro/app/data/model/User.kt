/*
 * Gson models for people. User is the full profile. UserData is the shape the auth endpoints
 * return and has no last_seen or subscription_tier. UserInfoLite holds a display name and avatar,
 * both of which may be null. Strings default to empty and flags to false when keys are missing.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Optional fields (bio, avatar, email, last seen, subscription tier) stay null when the server
 * omits them, while id, username, display name and creation time fall back to empty strings.
 */
data class User(
    @SerializedName("id") val id: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("last_seen") val lastSeen: String? = null,
    @SerializedName("is_online") val isOnline: Boolean = false,
    @SerializedName("two_factor_enabled") val twoFactorEnabled: Boolean = false,
    @SerializedName("subscription_tier") val subscriptionTier: String? = null
)

// User payload of the auth endpoints
data class UserData(
    @SerializedName("id") val id: String = "",
    @SerializedName("username") val username: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("is_online") val isOnline: Boolean = false,
    @SerializedName("two_factor_enabled") val twoFactorEnabled: Boolean = false
)

// Sender name and avatar override for a message bubble
data class UserInfoLite(
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null
)
