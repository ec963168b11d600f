package com.lanlaro.app.ui.screens

import com.lanlaro.app.data.model.Message
import com.lanlaro.app.ui.components.MessageListItem
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The day a message was sent, in the device zone; null when its time can't be read. */
internal fun messageDay(createdAt: String, zone: ZoneId = ZoneId.systemDefault()): LocalDate? =
    runCatching { Instant.parse(createdAt).atZone(zone).toLocalDate() }.getOrNull()
        ?: runCatching {
            // "yyyy-MM-dd HH:mm:ss" without a zone is UTC, as the image grid reads it
            LocalDateTime.parse(createdAt.substringBefore("."), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.of("UTC")).withZoneSameInstant(zone).toLocalDate()
        }.getOrNull()

/**
 * The chat's rows, oldest first: a day header before the first message of each day, and runs of
 * two or more consecutive images from one sender on one day (no caption, no reply) drawn as one grid.
 */
internal fun buildMessageListItems(messages: List<Message>, dayLabel: (LocalDate) -> String): List<MessageListItem> {
    val items = mutableListOf<MessageListItem>()
    var lastDay: LocalDate? = null
    val run = mutableListOf<Message>()
    fun flush() {
        if (run.size >= 2) items += MessageListItem.ImageGroupItem(run.toList())
        else run.forEach { items += MessageListItem.MessageItem(it) }
        run.clear()
    }
    for (message in messages) {
        val day = messageDay(message.createdAt)
        if (day != null && day != lastDay) {
            flush()
            items += MessageListItem.DateHeader(dayLabel(day))
            lastDay = day
        }
        if (message.attachments.size >= 2) {
            flush()
            items += mediaMessageItems(message)
            continue
        }
        // A view-once or spoiler photo keeps its own bubble, which hides it until it is tapped
        val groupable = message.fileAttachment?.isImage() == true && message.content.isBlank() && message.replyTo == null &&
            !message.viewOnce && !message.isSpoiler
        if (groupable && (run.isEmpty() || run.last().senderId == message.senderId)) {
            run += message
        } else {
            flush()
            if (groupable) run += message else items += MessageListItem.MessageItem(message)
        }
    }
    flush()
    return items
}

/**
 * The rows of a message carrying several files: its pictures as one grid, then its caption; otherwise one row per
 * file, the caption with the last. Every row keeps the message's id (its actions act on the whole message), each
 * under its own key.
 */
private fun mediaMessageItems(message: Message): List<MessageListItem> {
    val key = message.localClientId ?: message.id
    val parts = message.attachments.mapIndexed { i, file ->
        message.copy(content = "", fileAttachment = file, attachments = emptyList(), localClientId = if (i == 0) key else "$key#$i")
    }
    if (message.attachments.all { it.isImage() }) {
        val caption = message.copy(fileAttachment = null, attachments = emptyList(), localClientId = "$key#caption")
        return listOf(MessageListItem.ImageGroupItem(parts)) +
            // An album on its way keeps the row even without a caption: its status, cancel and retry are there
            listOfNotNull(MessageListItem.MessageItem(caption).takeIf { message.content.isNotBlank() || message.status == "sending" || message.status == "failed" })
    }
    return parts.mapIndexed { i, part -> MessageListItem.MessageItem(if (i == parts.lastIndex) part.copy(content = message.content) else part) }
}

/** Index of the row that shows [messageId], or -1. */
internal fun List<MessageListItem>.indexOfMessage(messageId: String): Int = indexOfFirst { item ->
    when (item) {
        is MessageListItem.MessageItem -> item.message.id == messageId
        is MessageListItem.ImageGroupItem -> item.messages.any { it.id == messageId }
        is MessageListItem.DateHeader -> false
    }
}
