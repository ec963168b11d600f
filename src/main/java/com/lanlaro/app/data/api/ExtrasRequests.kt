package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName

/** Where the user is and for how long the chat may follow them. */
data class LiveLocationRequest(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lng") val longitude: Double,
    @SerializedName("duration_seconds") val durationSeconds: Int
)

/** The device's newer position for a live location being shared. */
data class LiveLocationPoint(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lng") val longitude: Double
)

data class PollRequest(
    @SerializedName("question") val question: String,
    @SerializedName("options") val options: List<String>,
    @SerializedName("topic_id") val topicId: String? = null
)

data class VoteRequest(@SerializedName("option_id") val optionId: String)

/** Emails read from the device's address book. */
data class ContactMatchRequest(@SerializedName("emails") val emails: List<String>)
