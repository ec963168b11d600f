package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("id") val id: String = "",
    @SerializedName("chat_id") val chatId: String = "",
    @SerializedName("sender_id") val senderId: String = "",
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("sender_avatar") val senderAvatar: String? = null,
    // "text", "system", "sticker", "location", "payment_request", ...
    @SerializedName("type") val type: String = "text",
    @SerializedName("content") val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("status") val status: String = "",
    // True when the signed-in user sent it
    @SerializedName("is_mine") val isMine: Boolean = false,
    @SerializedName("is_edited") val isEdited: Boolean = false,
    @SerializedName("is_spoiler") val isSpoiler: Boolean = false,
    @SerializedName("is_video_note") val isVideoNote: Boolean = false,
    @SerializedName("view_once") val viewOnce: Boolean = false,
    @SerializedName("posted_as_group") val postedAsGroup: Boolean = false,
    @SerializedName("no_forward") val noForward: Boolean = false,
    // Client-generated id of a message still being sent
    @SerializedName("local_client_id") val localClientId: String? = null,
    @SerializedName("reply_to") val replyTo: ReplyToInfo? = null,
    @SerializedName("forwarded_from") val forwardedFrom: ForwardedFrom? = null,
    // Bot keyboard payload, kept as parsed JSON
    @SerializedName("reply_markup") val replyMarkup: Any? = null,
    @SerializedName("file_attachment") val fileAttachment: FileAttachment? = null,
    // Every file of a media message, the first being fileAttachment
    @SerializedName("attachments") val attachments: List<FileAttachment> = emptyList()
)

data class ReplyToInfo(
    @SerializedName("message_id") val messageId: String = "",
    @SerializedName("sender_name") val senderName: String? = null,
    @SerializedName("content") val content: String = ""
)

data class ForwardedFrom(
    @SerializedName("sender_name") val senderName: String = ""
)

data class FileAttachment(
    @SerializedName("file_id") val fileId: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("original_name") val originalName: String? = null,
    @SerializedName("mime") val mimeType: String? = null,
    // Seconds, for audio and video
    @SerializedName("duration") val duration: Double? = null
) {
    fun isImage(): Boolean = mimeType?.startsWith("image/") == true
    fun isVideo(): Boolean = mimeType?.startsWith("video/") == true
    fun isAudio(): Boolean = mimeType?.startsWith("audio/") == true
    /** The name to keep the file under: its original name, else the last part of its url. */
    fun fileName(): String = originalName?.takeIf { it.isNotBlank() } ?: url.substringAfterLast('/')
}

data class Reaction(
    @SerializedName("emoji") val emoji: String = "",
    @SerializedName("count") val count: Int = 0,
    @SerializedName("reacted_by_me") val reactedByMe: Boolean = false
)

data class MessageReactionEntity(
    @SerializedName("emoji") val emoji: String = "",
    // Who reacted, in a message's reaction details
    @SerializedName("user_id") val userId: String? = null
)

data class MessageReader(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("read_at") val readAt: String = ""
)

// An earlier text of an edited message
data class EditHistoryEntry(
    @SerializedName("content") val content: String = "",
    @SerializedName("edited_at") val editedAt: String = ""
)
