// People, groups and channels for the server stand-in (see StubServer): user profiles with the media of the
// direct chat, adding and removing contacts, blocking (into the blocked list AccountEndpoints serves), reports,
// new groups and channels with their avatar, public groups and channels to discover, join requests with a
// message, and the safety numbers of direct chats with their verification.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.security.MessageDigest
import java.util.UUID
import okhttp3.MultipartReader

class PeopleEndpoints(private val server: StubServer) {
    private val state get() = server.state

    /** (reporter, reported user, reason), in the order sent. */
    val reports = mutableListOf<Triple<String, String, String>>()
    /** Each user's verified contacts: user id -> user ids. */
    val verified = hashMapOf<String, LinkedHashSet<String>>()
    /** (chat id, user id) -> the message sent with a join request. */
    val joinMessages = hashMapOf<Pair<String, String>, String>()
    /** Chat id -> its avatar's path (a file kept by AccountEndpoints). */
    val chatAvatars = hashMapOf<String, String>()
    /** User id -> identity key, made the first time a safety number needs it. */
    private val identityKeys = hashMapOf<String, String>()

    fun register() {
        state.onReset { reports.clear(); verified.clear(); joinMessages.clear(); chatAvatars.clear(); identityKeys.clear() }

        server.route("GET", "users/{}") { call ->
            val me = call.userId!!
            val user = account(call.params[0])
            val direct = state.chats.values.firstOrNull { it.type == "direct" && it.members.keys == setOf(me, user.id) }
            val media = direct?.let { chat -> state.messages.filter { it.chatId == chat.id && it.type in MEDIA_TYPES && me !in it.hiddenFor } }.orEmpty()
            mapOf(
                "user" to userJson(user),
                "is_blocked" to (user.id in server.account.blocked[me].orEmpty()),
                "is_contact" to (user.id in state.contacts[me].orEmpty()),
                "is_verified" to (user.id in verified[me].orEmpty()),
                "media" to media.asReversed().take(MEDIA_LIMIT).map { mediaJson(it) },
                "media_total" to media.size,
            )
        }
        server.route("POST", "contacts") { call ->
            val user = other(call)
            state.contacts.getOrPut(call.userId!!) { linkedSetOf() } += user.id
            mapOf("user_id" to user.id, "username" to user.username, "display_name" to user.displayName, "avatar_url" to user.avatarUrl)
        }
        server.route("DELETE", "contacts/{}") { call ->
            if (state.contacts[call.userId!!]?.remove(call.params[0]) != true) throw Failure(404, "NOT_FOUND", "This user is not in your contacts")
            null
        }
        server.route("POST", "users/me/blocked") { call ->
            val user = other(call)
            server.account.blocked.getOrPut(call.userId!!) { linkedSetOf() } += user.id
            mapOf("blocked" to true)
        }
        // One report per reporter and user, or message.
        server.route("POST", "reports") { call ->
            val me = call.userId!!
            val targetId = if (call.str("type") == "message") state.messages.firstOrNull { it.id == call.str("target_id") }?.id
                ?: throw Failure(404, "NOT_FOUND", "Message not found") else account(call.str("target_id").orEmpty()).id
            val reason = call.str("reason").orEmpty().ifBlank { throw Failure(400, "VALIDATION_ERROR", "Pick a reason") }
            if (reports.any { it.first == me && it.second == targetId }) throw Failure(409, "ALREADY_REPORTED", "You have already reported this")
            reports += Triple(me, targetId, reason)
            mapOf("reported" to true)
        }

        // A new group (the caller owns it, the chosen users are members) or channel (they subscribe).
        server.route("POST", "chats") { call ->
            val me = call.userId!!
            val type = call.str("type")
            if (type != "group" && type != "channel") throw Failure(400, "VALIDATION_ERROR", "A new chat is a group or a channel")
            val name = call.str("name").orEmpty().trim().ifEmpty { throw Failure(400, "VALIDATION_ERROR", "Enter a name") }
            val username = call.str("username")?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }
            if (username != null) {
                if (!USERNAME.matches(username)) throw Failure(400, "USERNAME_INVALID", "A username has 5 to 32 letters, digits or underscores and starts with a letter")
                if (state.byUsername(username) != null || state.chats.values.any { it.username.equals(username, ignoreCase = true) }) {
                    throw Failure(409, "USERNAME_TAKEN", "This username is taken")
                }
            }
            val members = linkedMapOf(me to "owner")
            call.body.getAsJsonArray("member_ids")?.map { it.asString }?.filter { it in state.accounts && it != me }
                ?.onEach { if (!server.settings.reaches(me, it, "add_to_groups")) throw server.settings.refusal(it, "be added to groups") }
                ?.forEach { members[it] = if (type == "channel") "subscriber" else "member" }
            val chat = StubState.StubChat(state.newId("c"), type, name, members, username, call.str("description").orEmpty().trim(), username != null)
            state.chats[chat.id] = chat
            chatJson(chat, me)
        }
        server.route("POST", "chats/{}/avatar") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            if (chat.members[me] !in setOf("owner", "admin")) throw Failure(403, "FORBIDDEN", "Only admins can change the picture")
            val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")
                ?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "VALIDATION_ERROR", "Expected a multipart upload")
            val bytes = MultipartReader(call.request.body.clone(), boundary).use { reader ->
                generateSequence { reader.nextPart() }.firstOrNull { "name=\"file\"" in it.headers["Content-Disposition"].orEmpty() }
                    ?.body?.readByteArray()
            }?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "VALIDATION_ERROR", "No file in the upload")
            val fileId = state.newId("f")
            server.account.files[fileId] = bytes
            chatAvatars[chat.id] = "avatars/$fileId"
            chatJson(chat, me)
        }

        // Public groups and channels, the most followed first, a page at a time.
        server.route("GET", "discover") { call ->
            val me = call.userId!!
            val q = call.query("q")?.trim()?.removePrefix("@").orEmpty()
            val found = state.chats.values.filter { it.isPublic && it.type != "direct" }
                .filter { q.isEmpty() || it.name.orEmpty().contains(q, ignoreCase = true) || it.username.orEmpty().contains(q, ignoreCase = true) }
                .sortedWith(compareBy({ -it.members.size }, { it.name.orEmpty().lowercase() }))
            val offset = call.query("offset")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val page = found.drop(offset).take(DISCOVER_PAGE)
            mapOf("chats" to page.map { chatJson(it, me) }, "has_more" to (offset + page.size < found.size), "next_offset" to offset + page.size)
        }
        // A join request to a chat whose admins approve new members, with a message for them.
        server.route("POST", "chats/{}/join-requests") { call ->
            val me = call.userId!!
            val chat = state.chats[call.params[0]] ?: throw Failure(404, "NOT_FOUND", "Chat not found")
            if (me in chat.members) throw Failure(409, "CONFLICT", "You are already a member of this chat")
            if (chat.id !in server.social.approvalRequired) throw Failure(403, "FORBIDDEN", "This chat takes no join requests")
            server.social.joinRequests.getOrPut(chat.id) { linkedSetOf() } += me
            joinMessages[chat.id to me] = call.str("message").orEmpty().trim()
            mapOf("status" to "requested", "chat_id" to chat.id, "chat_name" to chat.name)
        }

        // The safety number of a direct chat: the same for both members, made from both identity keys.
        server.route("GET", "chats/{}/verification") { call ->
            val me = call.userId!!
            val chat = state.chatFor(call.params[0], me)
            val other = chat.members.keys.firstOrNull { it != me }?.takeIf { chat.type == "direct" }
                ?.let { state.accounts[it] } ?: throw Failure(400, "NOT_DIRECT", "Only a direct chat has a safety number")
            mapOf(
                "fingerprint" to fingerprintJson(me, other.id),
                "contact" to mapOf("user_id" to other.id, "username" to other.username, "display_name" to other.displayName),
            )
        }
        server.route("POST", "users/{}/verify") { call ->
            val me = call.userId!!
            val user = account(call.params[0])
            verified.getOrPut(me) { linkedSetOf() } += user.id
            fingerprintJson(me, user.id)
        }
    }

    /** The safety number [me] and [other] compare: 12 groups of 5 digits. */
    fun safetyNumber(me: String, other: String): String {
        val keys = listOf(me, other).sorted().joinToString("|") { it + ":" + identityKeys.getOrPut(it) { UUID.randomUUID().toString() } }
        val digest = MessageDigest.getInstance("SHA-512").digest(keys.toByteArray())
        return (0 until 12).joinToString(" ") { i ->
            val chunk = (0 until 5).fold(0L) { acc, j -> (acc shl 8) or (digest[i * 5 + j].toLong() and 0xff) }
            "%05d".format(chunk % 100_000)
        }
    }

    private fun fingerprintJson(me: String, other: String) =
        mapOf("user_id" to other, "fingerprint" to safetyNumber(me, other), "is_verified" to (other in verified[me].orEmpty()))

    private fun account(id: String) = state.accounts[id] ?: throw Failure(404, "USER_NOT_FOUND", "User not found")

    /** The user named by the body's user_id, who is not the caller. */
    private fun other(call: StubServer.Call): StubState.Account {
        val user = account(call.str("user_id").orEmpty())
        if (user.id == call.userId) throw Failure(400, "VALIDATION_ERROR", "That is you")
        return user
    }

    private fun userJson(account: StubState.Account) = mapOf(
        "id" to account.id, "username" to account.username, "display_name" to account.displayName,
        "bio" to account.bio, "avatar_url" to account.avatarUrl, "created_at" to account.createdAt,
        "is_online" to state.sessionsOf(account.id).isNotEmpty(),
    )

    private fun mediaJson(message: StubState.StubMessage) = mapOf(
        "id" to message.id, "chat_id" to message.chatId, "sender_id" to message.senderId, "type" to message.type,
        "content" to message.content, "created_at" to message.createdAt,
    )

    private fun chatJson(chat: StubState.StubChat, me: String) = mapOf(
        "id" to chat.id, "type" to chat.type, "name" to chat.name, "username" to chat.username,
        "description" to chat.description, "avatar_url" to chatAvatars[chat.id], "my_role" to chat.members[me],
        "subscriber_count" to chat.members.size,
    )

    companion object {
        val MEDIA_TYPES = setOf("image", "video")
        const val MEDIA_LIMIT = 30
        const val DISCOVER_PAGE = 20
        val USERNAME = Regex("[A-Za-z][A-Za-z0-9_]{4,31}")
    }
}
