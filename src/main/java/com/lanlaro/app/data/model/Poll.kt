/*
 * Gson models of a poll and its answer options. Each option carries its own vote count and whether
 * the signed-in user voted for it.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * creatorId stays null when the reply names no creator.
 */
data class Poll(
    @SerializedName("id") val id: String = "",
    @SerializedName("question") val question: String = "",
    @SerializedName("creator_id") val creatorId: String? = null,
    @SerializedName("options") val options: List<PollOption> = emptyList(),
    @SerializedName("is_closed") val isClosed: Boolean = false,
    @SerializedName("total_votes") val totalVotes: Int = 0
)

data class PollOption(
    @SerializedName("id") val id: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("vote_count") val voteCount: Int = 0,
    @SerializedName("voted_by_me") val votedByMe: Boolean = false
)
