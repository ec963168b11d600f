package com.lanlaro.app.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.util.UUID

/** A message written while offline, waiting to be sent. */
data class PendingMessage(
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("content") val content: String = "",
    @SerializedName("type") val type: String = "text",
    @SerializedName("reply_to_id") val replyToId: String? = null,
    @SerializedName("local_client_id") val localClientId: String = UUID.randomUUID().toString(),
    @SerializedName("created_at") val createdAt: Long = System.currentTimeMillis()
)

/** Messages waiting for the network, kept in SharedPreferences so they survive a restart. */
class OfflineQueue(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("mars_offline_queue", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun pending(): List<PendingMessage> {
        val json = prefs.getString(KEY, null) ?: return emptyList()
        return runCatching {
            gson.fromJson<List<PendingMessage>>(json, object : TypeToken<List<PendingMessage>>() {}.type)
        }.getOrNull().orEmpty()
    }

    @Synchronized
    fun enqueue(msg: PendingMessage) = store(pending() + msg)

    /** The messages still waiting for [chatId], oldest first. */
    fun pendingFor(chatId: String): List<PendingMessage> = pending().filter { it.chatId == chatId }

    /** Drops the message with this local client id (sent after all, or cancelled). */
    @Synchronized
    fun remove(localClientId: String) = store(pending().filterNot { it.localClientId == localClientId })

    private fun store(messages: List<PendingMessage>) {
        prefs.edit().putString(KEY, gson.toJson(messages)).apply()
    }

    private companion object {
        const val KEY = "pending"
    }
}
