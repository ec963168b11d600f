// The chat list side of the server stand-in (see StubServer): a member's chats with their last message (and its
// read mark), who is typing, unread count and own settings (pin, mute, archive, favourite, draft), reading, clearing, leaving, deleting, joining,
// sending a text, search (the user's chats, public groups, channels, people, messages) and chat folders.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import com.lanlaro.stub.StubState.StubChat
import com.lanlaro.stub.StubState.StubMessage

class ChatEndpoints(private val server: StubServer) {
    private val state get() = server.state

    class Folder(val id: String, var name: String, var color: Int, var emoji: String, var chatIds: List<String>)

    /** Each user's folders. */
    private val folders = hashMapOf<String, MutableList<Folder>>()
    /** (chat, user) -> last seq when the user deleted a direct chat; it shows again with a newer message. */
    private val deletedAt = hashMapOf<Pair<String, String>, Long>()

    fun register() {
        state.onReset { folders.clear(); deletedAt.clear() }
        server.route("GET", "chats") { call ->
            val me = call.userId!!
            mapOf("chats" to myChats(me).sortedWith(compareByDescending<StubChat> { state.flagsOf(it.id, me).pinned }
                .thenByDescending { lastSeq(it.id) }).map { chatJson(it, me) })
        }
        server.route("POST", "chats/{}/read") { call ->
            val chat = state.chatFor(call.params[0], call.userId!!)
            state.flagsOf(chat.id, call.userId).lastReadSeq = lastSeq(chat.id)
            chatJson(chat, call.userId)
        }
        server.route("PATCH", "chats/{}/settings") { call ->
            val chat = state.chatFor(call.params[0], call.userId!!)
            val flags = state.flagsOf(chat.id, call.userId)
            val body = call.body
            body.get("pinned")?.let { flags.pinned = it.asBoolean }
            body.get("archived")?.let { flags.archived = it.asBoolean }
            body.get("favorite")?.let { flags.favorite = it.asBoolean }
            call.str("draft")?.let { flags.draft = it }
            body.get("muted")?.let { muted ->
                val seconds = body.get("mute_seconds")?.asLong ?: 0
                if (seconds < 0) throw Failure(400, "VALIDATION_ERROR", "Mute duration can't be negative")
                flags.mutedUntil = when {
                    !muted.asBoolean -> null
                    seconds == 0L -> Long.MAX_VALUE
                    else -> System.currentTimeMillis() + seconds * 1000
                }
            }
            chatJson(chat, call.userId)
        }
        server.route("DELETE", "chats/{}/history") { call ->
            val chat = state.chatFor(call.params[0], call.userId!!)
            val flags = state.flagsOf(chat.id, call.userId)
            flags.clearedBeforeSeq = lastSeq(chat.id)
            flags.lastReadSeq = maxOf(flags.lastReadSeq, flags.clearedBeforeSeq)
            chatJson(chat, call.userId)
        }
        server.route("POST", "chats/{}/leave") { call ->
            leave(state.chatFor(call.params[0], call.userId!!), call.userId)
            mapOf("chat_id" to call.params[0])
        }
        // Deleting a direct chat hides it and its history for the caller; the owner deletes a group or channel
        // for everyone; anyone else leaves it.
        server.route("DELETE", "chats/{}") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            when {
                chat.type == "direct" -> {
                    deletedAt[chat.id to me] = lastSeq(chat.id)
                    state.flagsOf(chat.id, me).apply { clearedBeforeSeq = lastSeq(chat.id); lastReadSeq = clearedBeforeSeq }
                }
                chat.members[me] == "owner" -> {
                    state.chats.remove(chat.id)
                    state.messages.removeAll { it.chatId == chat.id }
                    state.flags.keys.removeAll { it.first == chat.id }
                }
                else -> leave(chat, me)
            }
            mapOf("chat_id" to chat.id)
        }
        server.route("POST", "chats/{}/join") { call ->
            val me = call.userId!!
            val chat = state.chats[call.params[0]] ?: throw Failure(404, "CHAT_NOT_FOUND", "Chat not found")
            if (me in chat.members) throw Failure(409, "ALREADY_MEMBER", "You are already a member of this chat")
            if (chat.type == "direct" || !chat.isPublic) throw Failure(403, "CHAT_PRIVATE", "This chat can only be joined by invitation")
            // Where admins approve new members, joining leaves a request for them
            if (chat.id in server.social.approvalRequired) server.social.joinRequests.getOrPut(chat.id) { linkedSetOf() } += me
            else chat.members[me] = if (chat.type == "channel") "subscriber" else "member"
            state.flagsOf(chat.id, me).lastReadSeq = lastSeq(chat.id)
            chatJson(chat, me)
        }
        server.route("POST", "chats/{}/messages") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Message is empty")
            if (chat.type == "channel" && chat.members[me] !in setOf("owner", "admin")) {
                throw Failure(403, "NOT_ALLOWED", "Only admins can post in this channel")
            }
            val message = state.postMessage(chat.id, me, content)
            state.flagsOf(chat.id, me).apply { draft = ""; lastReadSeq = message.seq }
            messageJson(message, me)
        }
        server.route("GET", "search") { call -> search(call.userId!!, call.query("q").orEmpty().trim().lowercase()) }
        server.route("GET", "folders") { call -> mapOf("folders" to folders[call.userId!!].orEmpty().map(::folderJson)) }
        server.route("POST", "folders") { call ->
            val me = call.userId!!
            val mine = folders.getOrPut(me) { mutableListOf() }
            if (state.accounts.getValue(me).tier == "free" && mine.size >= FREE_FOLDER_LIMIT) {
                throw Failure(403, "PREMIUM_REQUIRED", "The free plan allows up to $FREE_FOLDER_LIMIT folders")
            }
            val folder = Folder(state.newId("f"), "", 0, "", emptyList())
            fill(folder, call, me)
            mine += folder
            folderJson(folder)
        }
        server.route("PUT", "folders/{}") { call ->
            val folder = folderOf(call)
            fill(folder, call, call.userId!!)
            folderJson(folder)
        }
        server.route("DELETE", "folders/{}") { call ->
            val folder = folderOf(call)
            folders[call.userId!!]!!.remove(folder)
            mapOf("id" to folder.id)
        }
    }

    private fun myChats(me: String) = state.chats.values.filter { chat ->
        me in chat.members && (chat.type != "direct" || lastSeq(chat.id) > (deletedAt[chat.id to me] ?: 0))
    }

    private fun lastSeq(chatId: String) = state.messages.lastOrNull { it.chatId == chatId }?.seq ?: 0

    private fun leave(chat: StubChat, me: String) {
        if (chat.type == "direct") throw Failure(400, "CANNOT_LEAVE_DIRECT", "A direct chat can't be left")
        if (chat.members[me] == "owner") throw Failure(403, "OWNER_CANNOT_LEAVE", "The owner can't leave; delete the chat or hand it over")
        chat.members.remove(me)
        state.flags.remove(chat.id to me)
    }

    private fun search(me: String, q: String): Map<String, Any?> {
        if (q.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Search text is empty")
        fun StubChat.matches() = listOfNotNull(name, username).any { it.lowercase().contains(q) }
        val mine = myChats(me)
        val open = state.chats.values.filter { (me in it.members || it.isPublic) && it.type != "direct" && it.matches() }
        val people = state.accounts.values.filter {
            it.id != me && (it.username.lowercase().contains(q) || it.displayName.lowercase().contains(q))
        }
        val visible = mine.associate { it.id to state.flagsOf(it.id, me).clearedBeforeSeq }
        return mapOf(
            "chats" to mine.filter { chat ->
                chat.type != "channel" && (chat.name ?: otherAccount(chat, me)?.displayName).orEmpty().lowercase().contains(q)
            }.map { chatJson(it, me) },
            "groups" to open.filter { it.type == "group" && me !in it.members }.map { chatJson(it, me) },
            "channels" to open.filter { it.type == "channel" }.map { chatJson(it, me) },
            // A found person carries the direct chat with them, when there is one.
            "users" to people.map { user ->
                mapOf("user_id" to user.id, "username" to user.username, "display_name" to user.displayName, "avatar_url" to user.avatarUrl,
                    "chat_id" to mine.firstOrNull { it.type == "direct" && it.members.keys == setOf(me, user.id) }?.id)
            },
            "messages" to state.messages.filter { m ->
                visible[m.chatId]?.let { m.seq > it } == true && m.content.lowercase().contains(q)
            }.reversed().take(50).map { messageJson(it, me) },
        )
    }

    private fun otherAccount(chat: StubChat, me: String) =
        if (chat.type == "direct") state.accounts[chat.members.keys.firstOrNull { it != me } ?: me] else null

    fun chatJson(chat: StubChat, me: String): Map<String, Any?> {
        val flags = state.flagsOf(chat.id, me)
        val seen = state.messages.filter { it.chatId == chat.id && it.seq > flags.clearedBeforeSeq }
        val last = seen.lastOrNull()
        val other = otherAccount(chat, me)
        return mapOf(
            "id" to chat.id, "type" to chat.type, "name" to (chat.name ?: other?.displayName),
            "avatar_url" to other?.avatarUrl, "other_user_id" to other?.id, "my_role" to chat.members[me],
            "username" to chat.username, "description" to chat.description, "subscriber_count" to chat.members.size,
            "unread_count" to if (me in chat.members) seen.count { it.seq > flags.lastReadSeq && it.senderId != me } else 0,
            "is_pinned" to flags.pinned, "is_muted" to ((flags.mutedUntil ?: 0) > System.currentTimeMillis()),
            "is_archived" to flags.archived, "is_favorite" to flags.favorite, "draft" to flags.draft,
            "auto_delete_seconds" to chat.autoDeleteSeconds, "join_request_pending" to (me in server.social.joinRequests[chat.id].orEmpty()),
            "last_message" to last?.let { messageJson(it, me) + server.voice.recordingJson(it.id) + mapOf("status" to server.messages.status(it)) },
            "last_activity_at" to last?.createdAt, "typing" to server.messages.typingIn(chat.id, me),
        )
    }

    fun messageJson(message: StubMessage, me: String): Map<String, Any?> = mapOf(
        "id" to message.id, "chat_id" to message.chatId, "sender_id" to message.senderId,
        "sender_name" to state.accounts[message.senderId]?.displayName.orEmpty(), "type" to message.type,
        "content" to message.content, "created_at" to message.createdAt, "is_mine" to (message.senderId == me),
    )

    private fun folderOf(call: StubServer.Call): Folder =
        folders[call.userId!!]?.firstOrNull { it.id == call.params[0] } ?: throw Failure(404, "FOLDER_NOT_FOUND", "Folder not found")

    private fun fill(folder: Folder, call: StubServer.Call, me: String) {
        val name = call.str("name").orEmpty().trim()
        if (name.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Folder name is required")
        folder.name = name
        folder.color = call.body.get("color")?.asInt ?: 0
        folder.emoji = call.str("emoji").orEmpty()
        folder.chatIds = call.body.getAsJsonArray("chat_ids")?.map { it.asString }?.filter { state.chats[it]?.members?.containsKey(me) == true }
            ?: folder.chatIds
    }

    private fun folderJson(folder: Folder) = mapOf(
        "id" to folder.id, "name" to folder.name, "color" to folder.color, "emoji" to folder.emoji, "chat_ids" to folder.chatIds,
    )

    companion object {
        const val FREE_FOLDER_LIMIT = 3
    }
}
