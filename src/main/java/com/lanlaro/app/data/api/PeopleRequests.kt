package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.Chat
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.FingerprintData
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.model.User

// Bodies and replies of the people, group and channel endpoints (ChatApi).

/** A user's profile as the signed-in user sees it, with the media of their direct chat. */
data class UserProfileData(
    @SerializedName("user") val user: User = User(),
    @SerializedName("is_blocked") val isBlocked: Boolean = false,
    @SerializedName("is_contact") val isContact: Boolean = false,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("media") val media: List<Message> = emptyList(),
    @SerializedName("media_total") val mediaTotal: Int = 0
)

data class UserIdRequest(@SerializedName("user_id") val userId: String)

/** A new group or channel ([type]); [username] makes it public. */
data class CreateChatRequest(
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("member_ids") val memberIds: List<String> = emptyList(),
    @SerializedName("username") val username: String? = null
)

/** A page of public groups and channels; the next page starts at [nextOffset]. */
data class DiscoverData(
    @SerializedName("chats") val chats: List<Chat> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("next_offset") val nextOffset: Int = 0
)

data class JoinRequestMessage(@SerializedName("message") val message: String)

/** The safety number of a direct chat and who is on its other side. */
data class VerificationData(
    @SerializedName("fingerprint") val fingerprint: FingerprintData = FingerprintData(),
    @SerializedName("contact") val contact: ContactInfo = ContactInfo()
)
