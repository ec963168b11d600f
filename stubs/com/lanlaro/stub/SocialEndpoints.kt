// People and the ways into a chat for the server stand-in (see StubServer): contacts, user search, @username
// resolution, direct chats, invite codes and joining by them, popular channels, and statuses (kept 24 hours).
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.time.Duration
import java.time.Instant

class SocialEndpoints(private val server: StubServer) {
    private val state get() = server.state

    class Status(val id: String, val userId: String, val content: String, val type: String, val createdAt: Instant) {
        val viewers = mutableSetOf<String>()
    }

    /** Invite code -> chat id; each group or channel gets one the first time it is asked for. */
    val inviteCodes = linkedMapOf<String, String>()
    /** Chats whose invite link sends a join request for an admin to approve instead of joining. */
    val approvalRequired = mutableSetOf<String>()
    /** Chat id -> users whose join request waits for approval. */
    val joinRequests = hashMapOf<String, LinkedHashSet<String>>()
    val statuses = mutableListOf<Status>()

    fun register() {
        state.onReset { inviteCodes.clear(); approvalRequired.clear(); joinRequests.clear(); statuses.clear() }

        server.route("GET", "contacts") { call ->
            val me = call.userId!!
            val found = state.contacts[me].orEmpty().mapNotNull { state.accounts[it] }.filter { matches(it, call.query("q")) }
            mapOf("contacts" to found.sortedBy { it.displayName.lowercase() }.map(::personJson))
        }
        // Anyone but the caller whose username or name contains q; the caller's contacts come first.
        server.route("GET", "users/search") { call ->
            val q = call.query("q")?.trim()?.removePrefix("@").orEmpty()
            if (q.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Enter a name or username")
            val mine = state.contacts[call.userId!!].orEmpty()
            val found = state.accounts.values.filter { it.id != call.userId && matches(it, q) }
                .sortedWith(compareBy({ it.id !in mine }, { it.username.lowercase() })).take(SEARCH_LIMIT)
            mapOf("users" to found.map(::personJson))
        }
        server.route("GET", "usernames/{}") { call ->
            val name = call.params[0].removePrefix("@")
            state.byUsername(name)?.let { return@route mapOf("type" to "user", "user_id" to it.id) }
            val chat = state.chats.values.firstOrNull { it.type != "direct" && it.username.equals(name, ignoreCase = true) }
                ?: throw Failure(404, "NOT_FOUND", "Nobody has the username @$name")
            mapOf("type" to chat.type, "chat_id" to chat.id)
        }
        server.route("POST", "chats/direct") { call ->
            val me = call.userId!!
            val other = state.accounts[call.str("user_id").orEmpty()] ?: throw Failure(404, "USER_NOT_FOUND", "User not found")
            if (other.id == me) throw Failure(400, "VALIDATION_ERROR", "You can't start a chat with yourself")
            val chat = state.directChat(me, other.id)
            mapOf("id" to chat.id, "type" to "direct", "name" to other.displayName, "other_user_id" to other.id)
        }
        // Public channels the caller is not in, the most subscribed first.
        server.route("GET", "channels/popular") { call ->
            val found = state.chats.values.filter { it.type == "channel" && it.isPublic && call.userId !in it.members }
                .sortedByDescending { it.members.size }.take(POPULAR_LIMIT)
            mapOf("channels" to found.map { mapOf("id" to it.id, "type" to it.type, "name" to it.name, "username" to it.username, "subscriber_count" to it.members.size) })
        }
        server.route("GET", "invites/{}") { call ->
            val chat = invited(call.params[0])
            mapOf(
                "chat_id" to chat.id, "name" to chat.name, "type" to chat.type, "member_count" to chat.members.size,
                "requires_approval" to (chat.id in approvalRequired),
            )
        }
        server.route("POST", "invites/{}/join") { call ->
            val me = call.userId!!
            val chat = invited(call.params[0])
            if (me in chat.members) throw Failure(409, "CONFLICT", "You are already a member of this chat")
            val status = if (chat.id in approvalRequired) {
                joinRequests.getOrPut(chat.id) { linkedSetOf() } += me
                "requested"
            } else {
                chat.members[me] = if (chat.type == "channel") "subscriber" else "member"
                "joined"
            }
            mapOf("status" to status, "chat_id" to chat.id, "chat_name" to chat.name)
        }

        // Statuses: the caller's own and those of their contacts, only while younger than 24 hours.
        server.route("GET", "statuses") { call ->
            val me = call.userId!!
            val live = statuses.filter(::isLive)
            val contacts = state.contacts[me].orEmpty().mapNotNull { id ->
                val theirs = live.filter { it.userId == id }.sortedBy { it.createdAt }
                state.accounts[id]?.takeIf { theirs.isNotEmpty() }?.let { it to theirs }
            }.sortedWith(compareBy({ (_, s) -> s.all { me in it.viewers } }, { (_, s) -> -s.last().createdAt.toEpochMilli() }))
            mapOf(
                "my_statuses" to live.filter { it.userId == me }.sortedBy { it.createdAt }.map { statusJson(it, me) },
                "contacts" to contacts.map { (user, theirs) ->
                    mapOf(
                        "user_id" to user.id, "username" to user.username, "display_name" to user.displayName,
                        "avatar_url" to user.avatarUrl, "statuses" to theirs.map { statusJson(it, me) },
                    )
                },
            )
        }
        server.route("POST", "statuses") { call ->
            val content = call.str("content").orEmpty().trim()
            if (content.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "A status needs some text")
            if (content.length > MAX_STATUS_LENGTH) throw Failure(400, "VALIDATION_ERROR", "A status is at most $MAX_STATUS_LENGTH characters")
            val status = Status(state.newId("s"), call.userId!!, content, call.str("type") ?: "text", Instant.now())
            statuses += status
            statusJson(status, call.userId)
        }
        server.route("POST", "statuses/{}/view") { call ->
            val me = call.userId!!
            val status = liveStatus(call.params[0])
            if (status.userId != me && status.userId !in state.contacts[me].orEmpty()) {
                throw Failure(403, "FORBIDDEN", "This status is not shared with you")
            }
            status.viewers += me
            statusJson(status, me)
        }
        server.route("DELETE", "statuses/{}") { call ->
            val status = liveStatus(call.params[0])
            if (status.userId != call.userId) throw Failure(403, "FORBIDDEN", "Only its author can delete a status")
            statuses -= status
            null
        }
    }

    /** The invite code of a group or channel, made the first time it is asked for. */
    fun inviteCodeOf(chatId: String): String =
        inviteCodes.entries.firstOrNull { it.value == chatId }?.key
            ?: ("inv" + state.newId("") + chatId).also { inviteCodes[it] = chatId }

    /** The chat of an invite code; a public group or channel is also reached by its username. */
    private fun invited(code: String): StubState.StubChat =
        inviteCodes[code]?.let { state.chats[it] }
            ?: state.chats.values.firstOrNull { it.isPublic && it.type != "direct" && it.username.equals(code, ignoreCase = true) }
            ?: throw Failure(404, "NOT_FOUND", "This invite link is invalid or has expired")

    private fun isLive(status: Status) = Duration.between(status.createdAt, Instant.now()) < STATUS_LIFETIME

    private fun liveStatus(id: String) =
        statuses.firstOrNull { it.id == id && isLive(it) } ?: throw Failure(404, "NOT_FOUND", "This status has expired")

    private fun matches(account: StubState.Account, q: String?) =
        q.isNullOrBlank() || account.username.contains(q.trim(), ignoreCase = true) || account.displayName.contains(q.trim(), ignoreCase = true)

    private fun personJson(account: StubState.Account) = mapOf(
        "user_id" to account.id, "username" to account.username, "display_name" to account.displayName,
        "avatar_url" to account.avatarUrl, "is_online" to state.sessionsOf(account.id).isNotEmpty(),
    )

    private fun statusJson(status: Status, viewer: String) = mapOf(
        "id" to status.id, "created_at" to status.createdAt.toString(), "content" to status.content, "type" to status.type,
        "viewed" to (status.userId == viewer || viewer in status.viewers),
    )

    companion object {
        val STATUS_LIFETIME: Duration = Duration.ofHours(24)
        const val MAX_STATUS_LENGTH = 700
        const val SEARCH_LIMIT = 20
        const val POPULAR_LIMIT = 20
    }
}
