package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 管理员操作日志条目
 */
data class AdminLogEntry(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("action_type") val actionType: String = "",
    @SerializedName("actor") val actor: AdminLogActor = AdminLogActor(),
    @SerializedName("target") val target: AdminLogTarget? = null,
    @SerializedName("details") val details: Map<String, Any>? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
