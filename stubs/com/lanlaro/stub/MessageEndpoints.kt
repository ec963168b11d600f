// The open chat's side of the server stand-in (see StubServer): a chat's details (members, online, role, slow
// mode, admin titles, pins, saved ids, first unread), message pages (older ones, the page around a message),
// sending (replies, posting as the group, slow mode, auto-delete), typing with a short expiry, edits with their
// history, delete for me and for everyone, reactions, pins, saved messages, read receipts from the members' read
// pointers, in-chat search, forwarding, link previews built from the URL itself, comments and thread replies.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import com.lanlaro.stub.StubState.StubChat
import com.lanlaro.stub.StubState.StubMessage
import java.net.URI
import java.time.Instant

class MessageEndpoints(private val server: StubServer) {
    private val state get() = server.state
    /** Only its JSON shapes are used. */
    private val chatList = ChatEndpoints(server)

    /** (chat, user) -> when their typing notice runs out. */
    private val typing = hashMapOf<Pair<String, String>, Long>()
    /** user -> when they last asked for a chat or its messages. */
    private val lastSeen = hashMapOf<String, Long>()
    /** (chat, user) -> when they last sent, for slow mode. */
    private val lastSent = hashMapOf<Pair<String, String>, Long>()

    fun register() {
        state.onReset { typing.clear(); lastSeen.clear(); lastSent.clear() }
        server.route("GET", "chats/{}") { call ->
            val me = call.userId!!
            val chat = viewable(call.params[0], me)
            lastSeen[me] = System.currentTimeMillis()
            val seen = visible(chat.id, me)
            val lastRead = state.flagsOf(chat.id, me).lastReadSeq
            mapOf(
                "chat" to chatList.chatJson(chat, me) + mapOf("members" to chat.members.map { (id, role) -> memberJson(id, role, me) }),
                "slow_mode_seconds" to chat.slowModeSeconds,
                "permissions" to (if (chat.type == "group") server.groups.permissionsOf(chat) else null),
                "discussion_group_id" to server.groups.discussion[chat.id],
                "admin_titles" to chat.adminTitles,
                "pins" to pinsJson(chat, me),
                "saved_ids" to seen.map { it.id }.filter { it in state.saved[me].orEmpty() },
                "first_unread_id" to seen.firstOrNull { it.seq > lastRead && it.senderId != me }?.id,
            )
        }
        server.route("GET", "chats/{}/messages") { call ->
            server.settings.postDue()
            val me = call.userId!!
            val chat = viewable(call.params[0], me)
            lastSeen[me] = System.currentTimeMillis()
            val all = visible(chat.id, me)
            val (list, hasMore) = page(all, call.query("before"), call.query("around"), call.query("limit")?.toIntOrNull())
            mapOf(
                "messages" to list.map { messageJson(it, me) }, "has_more" to hasMore,
                "reactions" to list.filter { it.reactions.isNotEmpty() }.associate { it.id to reactionsJson(it, me) },
                "typing" to typingIn(chat.id, me),
            )
        }
        server.route("POST", "chats/{}/messages") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Message is empty")
            if (chat.type == "channel" && !isAdmin(chat, me)) throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
            if (!mayPost(chat, me, "send_messages")) throw Failure(403, "NOT_ALLOWED", "Members can't send messages in this group")
            // A group's banned words keep a message out unless an admin sends it
            if (!isAdmin(chat, me) && server.groups.bannedWords[chat.id].orEmpty().any { content.contains(it.second, ignoreCase = true) })
                throw Failure(400, "BANNED_WORD", "This message contains a word banned in this chat")
            val asGroup = call.body.get("as_group")?.asBoolean == true
            if (asGroup && !isAdmin(chat, me)) throw Failure(403, "NOT_ALLOWED", "Only admins can post as the group")
            val now = System.currentTimeMillis()
            if (chat.type == "group" && chat.slowModeSeconds > 0 && !isAdmin(chat, me)) {
                val wait = (lastSent[chat.id to me] ?: 0) + chat.slowModeSeconds * 1000L - now
                if (wait > 0) throw Failure(429, "SLOW_MODE", "Slow mode is on: wait ${(wait + 999) / 1000} s")
            }
            // A message with a time to go out waits in the sender's scheduled messages until then
            call.str("scheduled_at")?.let { return@route server.settings.schedule(chat.id, me, content, it) }
            val replyTo = call.str("reply_to_id")
            if (replyTo != null && visible(chat.id, me).none { it.id == replyTo }) {
                throw Failure(400, "VALIDATION_ERROR", "The message replied to is not in this chat")
            }
            val message = state.postMessage(chat.id, me, content, call.str("type") ?: "text").apply {
                replyToId = replyTo
                localClientId = call.str("local_client_id")
                postedAsGroup = asGroup
                topicId = call.str("topic_id")
                expiresAt = if (chat.autoDeleteSeconds > 0) now + chat.autoDeleteSeconds * 1000L else null
            }
            lastSent[chat.id to me] = now
            typing.remove(chat.id to me)
            state.flagsOf(chat.id, me).apply { draft = ""; lastReadSeq = message.seq }
            messageJson(message, me)
        }
        server.route("POST", "chats/{}/typing") { call ->
            val chat = state.chatFor(call.params[0], call.userId!!)
            val on = call.body.get("typing")?.asBoolean == true
            if (on) typing[chat.id to call.userId] = System.currentTimeMillis() + TYPING_MS else typing.remove(chat.id to call.userId)
            mapOf("typing" to on)
        }
        server.route("PUT", "chats/{}/auto_delete") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            if (chat.type != "direct" && !isAdmin(chat, me)) throw Failure(403, "NOT_ALLOWED", "Only admins can change the auto-delete timer")
            val seconds = call.body.get("seconds")?.asInt ?: 0
            if (seconds < 0) throw Failure(400, "VALIDATION_ERROR", "The timer can't be negative")
            chat.autoDeleteSeconds = seconds
            chatList.chatJson(chat, me)
        }
        // Text, day (yyyy-MM-dd) and sender narrow the chat's messages; the newest come first.
        server.route("GET", "chats/{}/search") { call ->
            val me = call.userId!!
            val chat = viewable(call.params[0], me)
            val q = call.query("q")?.trim().orEmpty()
            val date = call.query("date")
            val sender = call.query("sender_id")
            if (q.isEmpty() && date == null && sender == null) throw Failure(400, "VALIDATION_ERROR", "Search text is empty")
            val found = visible(chat.id, me).filter {
                it.content.contains(q, ignoreCase = true) && (date == null || it.createdAt.startsWith(date)) &&
                    (sender == null || it.senderId == sender)
            }
            mapOf("messages" to found.reversed().map { messageJson(it, me) })
        }
        server.route("POST", "messages/{}/hide") { call ->
            val (message, _) = messageFor(call.params[0], call.userId!!)
            message.hiddenFor += call.userId
            mapOf("id" to message.id)
        }
        // Delete for everyone: the sender may, and in groups and channels the owner and admins.
        server.route("DELETE", "messages/{}") { call ->
            val me = call.userId!!
            val (message, chat) = messageFor(call.params[0], me)
            if (message.senderId != me && (chat.type == "direct" || !server.groups.allowed(chat, me, "delete_messages"))) {
                throw Failure(403, "NOT_ALLOWED", "You can only delete your own messages for everyone")
            }
            state.messages.remove(message)
            chat.pins.remove(message.id)
            mapOf("id" to message.id)
        }
        server.route("PATCH", "messages/{}") { call ->
            val me = call.userId!!
            val (message, _) = messageFor(call.params[0], me)
            if (message.senderId != me) throw Failure(403, "NOT_ALLOWED", "You can only edit your own messages")
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Message is empty")
            if (content != message.content) {
                message.edits += message.content to Instant.now().toString()
                message.content = content
            }
            messageJson(message, me)
        }
        server.route("GET", "messages/{}/edits") { call ->
            val (message, _) = messageFor(call.params[0], call.userId!!)
            mapOf("edits" to message.edits.map { mapOf("content" to it.first, "edited_at" to it.second) })
        }
        server.route("POST", "messages/{}/reactions") { call ->
            val (message, _) = messageFor(call.params[0], call.userId!!)
            toggleReaction(message, call)
        }
        server.route("GET", "messages/{}/reactions") { call ->
            val (message, _) = messageFor(call.params[0], call.userId!!)
            mapOf(
                "reactions" to message.reactions.map { mapOf("user_id" to it.first, "emoji" to it.second) },
                "users" to message.reactions.map { it.first }.distinct().mapNotNull { state.accounts[it] }.map {
                    mapOf("id" to it.id, "username" to it.username, "display_name" to it.displayName, "avatar_url" to it.avatarUrl)
                },
            )
        }
        // Members other than the sender whose read pointer has passed the message, with when it did.
        server.route("GET", "messages/{}/readers") { call ->
            val (message, chat) = messageFor(call.params[0], call.userId!!)
            val readers = chat.members.keys.filter { it != message.senderId }.mapNotNull { id ->
                val flags = state.flagsOf(chat.id, id)
                if (flags.lastReadSeq < message.seq) return@mapNotNull null
                val account = state.accounts[id] ?: return@mapNotNull null
                mapOf(
                    "user_id" to id, "display_name" to account.displayName, "avatar_url" to account.avatarUrl,
                    "read_at" to (flags.readTimes.tailMap(message.seq).values.firstOrNull() ?: message.createdAt),
                )
            }
            mapOf("readers" to readers)
        }
        server.route("POST", "messages/{}/pin") { call -> pin(call, true) }
        server.route("DELETE", "messages/{}/pin") { call -> pin(call, false) }
        server.route("PUT", "messages/{}/saved") { call -> save(call, true) }
        server.route("DELETE", "messages/{}/saved") { call -> save(call, false) }
        server.route("POST", "messages/{}/forward") { call ->
            val me = call.userId!!
            val (message, _) = messageFor(call.params[0], me)
            if (message.chatId in server.groups.noForwards) throw Failure(403, "NOT_ALLOWED", "Messages of this chat can't be forwarded")
            val target = state.chatFor(call.str("chat_id").orEmpty(), me)
            if (target.type == "channel" && !isAdmin(target, me)) throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
            val copy = state.postMessage(target.id, me, message.content, message.type).apply {
                forwardedFrom = message.forwardedFrom ?: state.accounts[message.senderId]?.displayName.orEmpty()
            }
            // The copy carries the original's files (a photo, file, voice note...)
            server.files.attached[message.id]?.let { server.files.attached[copy.id] = it }
            server.voice.recordings[message.id]?.let { server.voice.recordings[copy.id] = it }
            state.flagsOf(target.id, me).lastReadSeq = copy.seq
            messageJson(copy, me)
        }
        server.route("GET", "link-preview") { call ->
            val url = call.query("url").orEmpty()
            val uri = runCatching { URI(url) }.getOrNull()
            if (uri?.scheme !in setOf("http", "https") || uri?.host == null) throw Failure(400, "VALIDATION_ERROR", "Not a web link")
            mapOf("url" to url, "title" to uri!!.host.removePrefix("www."), "description" to uri.path.takeIf { it.length > 1 })
        }
        server.route("GET", "messages/{}/comments") { call ->
            val me = call.userId!!
            val (parent, _) = messageFor(call.params[0], me)
            val all = state.replies.filter { it.parentId == parent.id }
            val (list, hasMore) = page(all, call.query("before"), null, call.query("limit")?.toIntOrNull())
            mapOf("comments" to list.map { commentJson(it, me) }, "total" to all.size, "has_more" to hasMore)
        }
        server.route("POST", "messages/{}/comments") { call -> commentJson(reply(call), call.userId!!) }
        server.route("DELETE", "comments/{}") { call ->
            val me = call.userId!!
            val comment = replyFor(call.params[0])
            val chat = viewable(comment.chatId, me)
            if (comment.senderId != me && !isAdmin(chat, me)) throw Failure(403, "NOT_ALLOWED", "You can only delete your own comments")
            state.replies.remove(comment)
            mapOf("id" to comment.id)
        }
        server.route("POST", "comments/{}/reactions") { call ->
            val comment = replyFor(call.params[0])
            viewable(comment.chatId, call.userId!!)
            toggleReaction(comment, call)
        }
        server.route("GET", "messages/{}/thread") { call ->
            val me = call.userId!!
            val (parent, _) = messageFor(call.params[0], me)
            val all = state.replies.filter { it.parentId == parent.id }
            val (list, hasMore) = page(all, call.query("before"), null, call.query("limit")?.toIntOrNull())
            mapOf("replies" to list.map { messageJson(it, me) }, "total" to all.size, "has_more" to hasMore)
        }
        server.route("POST", "messages/{}/thread") { call -> messageJson(reply(call), call.userId!!) }
    }

    /** A chat the user is in, or a public one they may look into before joining. */
    private fun viewable(chatId: String, me: String): StubChat {
        val chat = state.chats[chatId] ?: throw Failure(404, "CHAT_NOT_FOUND", "Chat not found")
        return if (chat.isPublic && me !in chat.members) chat else state.chatFor(chatId, me)
    }

    /** The chat's messages the user sees, oldest first: not cleared by them, not hidden by them, not expired. */
    private fun visible(chatId: String, me: String): List<StubMessage> {
        state.purgeExpired()
        val cleared = state.flagsOf(chatId, me).clearedBeforeSeq
        return state.messages.filter { it.chatId == chatId && it.seq > cleared && me !in it.hiddenFor }
    }

    private fun messageFor(id: String, me: String): Pair<StubMessage, StubChat> {
        state.purgeExpired()
        val message = state.messages.firstOrNull { it.id == id && me !in it.hiddenFor }
            ?: throw Failure(404, "MESSAGE_NOT_FOUND", "Message not found")
        return message to viewable(message.chatId, me)
    }

    private fun replyFor(id: String) =
        state.replies.firstOrNull { it.id == id } ?: throw Failure(404, "COMMENT_NOT_FOUND", "Comment not found")

    private fun isAdmin(chat: StubChat, me: String) = chat.members[me] in setOf("owner", "admin")

    /** Whether [me] may post in [chat] what the group's permission [key] covers: admins always, members while it is on. */
    fun mayPost(chat: StubChat, me: String, key: String) = chat.type != "group" || isAdmin(chat, me) || server.groups.permissionsOf(chat)[key] == true

    /** Refuses [me] a media message (a photo or file, voice or video note, sticker, GIF or poll) where the group's send_media is off. */
    fun requireMediaRight(chat: StubChat, me: String) {
        if (!mayPost(chat, me, "send_media")) throw Failure(403, "NOT_ALLOWED", "Members can't send media in this group")
    }

    /** The latest [limit], those before [before], or those from a little before [around] to the newest; and whether older ones remain. */
    private fun page(all: List<StubMessage>, before: String?, around: String?, limit: Int?): Pair<List<StubMessage>, Boolean> {
        val size = limit ?: PAGE
        val end = before?.let { id -> all.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Failure(404, "MESSAGE_NOT_FOUND", "Message not found") }
            ?: all.size
        val start = around?.let { id ->
            val at = all.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw Failure(404, "MESSAGE_NOT_FOUND", "Message not found")
            maxOf(0, at - AROUND)
        } ?: maxOf(0, end - size)
        return all.subList(start, end) to (start > 0)
    }

    private fun reply(call: StubServer.Call): StubMessage {
        val me = call.userId!!
        val (parent, _) = messageFor(call.params[0], me)
        val content = call.str("content").orEmpty().trim()
        if (content.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Message is empty")
        return StubMessage(state.newId("r"), parent.chatId, me, content).also { it.parentId = parent.id; state.replies += it }
    }

    private fun toggleReaction(message: StubMessage, call: StubServer.Call): Map<String, Any?> {
        val emoji = call.str("emoji").orEmpty()
        if (emoji.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "No emoji given")
        val mine = call.userId!! to emoji
        if (!message.reactions.remove(mine)) message.reactions += mine
        return mapOf("reactions" to reactionsJson(message, call.userId))
    }

    private fun pin(call: StubServer.Call, on: Boolean): Map<String, Any?> {
        val me = call.userId!!
        val (message, chat) = messageFor(call.params[0], me)
        if (chat.type != "direct" && !server.groups.allowed(chat, me, "pin_messages")) throw Failure(403, "NOT_ALLOWED", "You can't pin messages here")
        chat.pins.remove(message.id)
        if (on) chat.pins += message.id
        return mapOf("pins" to pinsJson(chat, me))
    }

    private fun save(call: StubServer.Call, on: Boolean): Map<String, Any?> {
        val (message, _) = messageFor(call.params[0], call.userId!!)
        val mine = state.saved.getOrPut(call.userId) { LinkedHashSet() }
        if (on) mine += message.id else mine -= message.id
        return mapOf("id" to message.id, "saved" to on)
    }

    private fun pinsJson(chat: StubChat, me: String): List<Map<String, Any?>> {
        val seen = visible(chat.id, me).associateBy { it.id }
        return chat.pins.mapNotNull { seen[it] }.map { messageJson(it, me) }
    }

    private fun reactionsJson(message: StubMessage, me: String) = message.reactions.groupBy { it.second }.map { (emoji, list) ->
        mapOf("emoji" to emoji, "count" to list.size, "reacted_by_me" to list.any { it.first == me })
    }

    private fun memberJson(id: String, role: String, me: String): Map<String, Any?> {
        val account = state.accounts[id]
        return mapOf(
            "user_id" to id, "username" to account?.username, "display_name" to account?.displayName,
            "avatar_url" to account?.avatarUrl, "role" to role, "subscription_tier" to account?.tier,
            "is_online" to (id == me || (lastSeen[id] ?: 0) > System.currentTimeMillis() - ONLINE_MS),
        )
    }

    /** The names of the members other than [me] typing in the chat now. */
    fun typingIn(chatId: String, me: String): List<String> =
        typing.filter { (key, until) -> key.first == chatId && key.second != me && until > System.currentTimeMillis() }
            .keys.mapNotNull { state.accounts[it.second]?.displayName }

    /** "read" once every other member's read pointer has passed it, else "sent". */
    fun status(message: StubMessage): String {
        val others = state.chats[message.chatId]?.members?.keys.orEmpty() - message.senderId
        return if (others.isNotEmpty() && others.all { state.flagsOf(message.chatId, it).lastReadSeq >= message.seq }) "read" else "sent"
    }

    fun messageJson(message: StubMessage, me: String): Map<String, Any?> {
        val replied = message.replyToId?.let { id -> state.messages.firstOrNull { it.id == id } }
        return chatList.messageJson(message, me) + mapOf(
            "sender_name" to (state.chats[message.chatId]?.name?.takeIf { message.postedAsGroup }
                ?: state.accounts[message.senderId]?.displayName.orEmpty()),
            "status" to status(message), "is_edited" to message.edits.isNotEmpty(),
            "local_client_id" to message.localClientId, "posted_as_group" to message.postedAsGroup,
            "reply_to" to replied?.let {
                mapOf("message_id" to it.id, "sender_name" to state.accounts[it.senderId]?.displayName, "content" to it.content)
            },
            "forwarded_from" to message.forwardedFrom?.let { mapOf("sender_name" to it) },
            "view_once" to message.viewOnce, "is_spoiler" to message.spoiler, "no_forward" to (message.chatId in server.groups.noForwards),
        ) + server.files.attachmentsJson(message.id) + server.voice.recordingJson(message.id)
    }

    private fun commentJson(comment: StubMessage, me: String) = mapOf(
        "id" to comment.id, "sender_id" to comment.senderId, "sender_name" to state.accounts[comment.senderId]?.displayName.orEmpty(),
        "content" to comment.content, "created_at" to comment.createdAt, "reactions" to reactionsJson(comment, me),
    )

    companion object {
        const val PAGE = 30
        /** How many older messages a jump shows above its target. */
        const val AROUND = 20
        const val TYPING_MS = 6_000L
        const val ONLINE_MS = 60_000L
    }
}
