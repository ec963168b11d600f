// Groups and channels for the server stand-in (see StubServer): members and roles (admins and their rights, kick,
// ban/unban, handing over ownership), editing, invite links and join requests, member permissions, slow mode, hidden
// members, no-forwards, banned words, the admin log, statistics, shared media, a channel's discussion group, forum
// topics, and each user's saved messages.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import com.lanlaro.stub.StubState.StubChat
import java.time.Instant

/**
 * Keeps group and channel state in its own in-memory maps keyed by chat id (bans, permissions,
 * admin rights, banned words, discussion links, topics, the admin log), and state.onReset empties
 * them, while roles live in each StubChat's members map. Most routes resolve the chat through
 * member, admin or owner, which reject direct chats and callers lacking the role. allowed lets the
 * owner do anything, an admin by saved rights (all on until saved), and a group member by the
 * group's permissions. Many changes append a LogEntry numbered by list size; media and saved lists
 * page newest first after a "before" id.
 */
class GroupEndpoints(private val server: StubServer) {
    private val state get() = server.state
    private val social get() = server.social
    /** Only their JSON shapes are used. */
    private val shapes = MessageEndpoints(server)
    private val chatList = ChatEndpoints(server)

    class Topic(val id: String, val chatId: String, var name: String, var color: String) {
        var pinned = false
        var closed = false
        var hidden = false
        var description = ""
        var emoji: String? = null
        /** Who muted the topic. */
        val mutedBy = mutableSetOf<String>()
    }

    class LogEntry(val id: Int, val chatId: String, val action: String, val actor: String, val target: String?) {
        val createdAt: String = Instant.now().toString()
    }

    val bans = hashMapOf<String, LinkedHashSet<String>>()
    val permissions = hashMapOf<String, LinkedHashMap<String, Boolean>>()
    val membersHidden = mutableSetOf<String>()
    val noForwards = mutableSetOf<String>()
    /** (chat, admin) -> that admin's rights. */
    val adminRights = hashMapOf<Pair<String, String>, Map<String, Boolean>>()
    val bannedWords = hashMapOf<String, MutableList<Pair<String, String>>>()
    val log = mutableListOf<LogEntry>()
    /** Channel id -> its discussion group. */
    val discussion = hashMapOf<String, String>()
    val topics = mutableListOf<Topic>()

    fun register() {
        state.onReset {
            bans.clear(); permissions.clear(); membersHidden.clear(); noForwards.clear(); adminRights.clear()
            bannedWords.clear(); log.clear(); discussion.clear(); topics.clear()
        }
        // Everyone sees the members; while they are hidden, members other than admins see only the admins and themselves.
        server.route("GET", "groups/{}/members") { call -> membersJson(member(call), call.userId!!) }
        server.route("PATCH", "groups/{}") { call ->
            val chat = member(call)
            val me = call.userId!!
            if (!allowed(chat, me, "change_info")) throw Failure(403, "NOT_ALLOWED", "You can't change this chat's info")
            val name = call.str("name").orEmpty().trim()
            if (name.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The name can't be empty")
            // A username sent with the edit is the public name, under a new channel's rules; blank makes it private.
            val username = call.str("username")?.trim()?.removePrefix("@")
            if (!username.isNullOrEmpty()) {
                if (!PeopleEndpoints.USERNAME.matches(username)) throw Failure(400, "USERNAME_INVALID", "A username has 5 to 32 letters, digits or underscores and starts with a letter")
                if (state.byUsername(username) != null || state.chats.values.any { it !== chat && it.username.equals(username, ignoreCase = true) }) {
                    throw Failure(409, "USERNAME_TAKEN", "This username is taken")
                }
            }
            if (username != null) { chat.username = username.ifEmpty { null }; chat.isPublic = username.isNotEmpty() }
            chat.name = name
            chat.description = call.str("description").orEmpty().trim()
            log(chat, me, "info_changed", null)
            chatList.chatJson(chat, me)
        }
        server.route("POST", "groups/{}/members") { call ->
            val chat = member(call)
            val me = call.userId!!
            if (if (isAdmin(chat, me)) !allowed(chat, me, "invite_users") else permissionsOf(chat)["add_members"] != true) {
                throw Failure(403, "NOT_ALLOWED", "You can't add members here")
            }
            val ids = call.body.getAsJsonArray("user_ids")?.map { it.asString }.orEmpty()
            if (ids.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Nobody to add")
            ids.forEach { id ->
                if (id !in state.accounts) throw Failure(404, "USER_NOT_FOUND", "User not found")
                if (id in bans[chat.id].orEmpty()) throw Failure(403, "USER_BANNED", "${name(id)} is banned from this chat")
                if (id !in chat.members && !server.settings.reaches(me, id, "add_to_groups")) throw server.settings.refusal(id, "be added to groups")
            }
            ids.filter { it !in chat.members }.forEach {
                chat.members[it] = if (chat.type == "channel") "subscriber" else "member"
                log(chat, me, "member_added", it)
            }
            membersJson(chat, me)
        }
        // Only the owner makes or unmakes admins; the owner's own role changes only by handing the chat over.
        server.route("PUT", "groups/{}/members/{}/role") { call ->
            val (chat, me) = owner(call)
            val target = target(chat, call.params[1])
            val role = call.str("role").orEmpty()
            val plain = if (chat.type == "channel") "subscriber" else "member"
            if (role != "admin" && role != plain) throw Failure(400, "VALIDATION_ERROR", "Unknown role $role")
            chat.members[target] = role
            if (role != "admin") adminRights.remove(chat.id to target)
            log(chat, me, if (role == "admin") "admin_promoted" else "admin_demoted", target)
            membersJson(chat, me)
        }
        server.route("PUT", "groups/{}/members/{}/rights") { call ->
            val (chat, me) = owner(call)
            val target = target(chat, call.params[1])
            if (chat.members[target] != "admin") throw Failure(400, "NOT_AN_ADMIN", "${name(target)} is not an admin")
            adminRights[chat.id to target] = call.body.getAsJsonObject("permissions")?.entrySet()?.associate { it.key to it.value.asBoolean }.orEmpty()
            log(chat, me, "admin_rights_changed", target)
            membersJson(chat, me)
        }
        server.route("DELETE", "groups/{}/members/{}") { call ->
            val (chat, me) = admin(call, "ban_users")
            val target = removable(chat, me, call.params[1])
            chat.members.remove(target)
            state.flags.remove(chat.id to target)
            log(chat, me, "member_removed", target)
            membersJson(chat, me)
        }
        server.route("POST", "groups/{}/transfer") { call ->
            val (chat, me) = owner(call)
            val target = target(chat, call.str("user_id").orEmpty())
            chat.members[target] = "owner"
            chat.members[me] = "admin"
            log(chat, me, "ownership_transferred", target)
            membersJson(chat, me)
        }
        server.route("GET", "groups/{}/bans") { call -> bannedJson(admin(call).first) }
        server.route("POST", "groups/{}/bans/{}") { call ->
            val (chat, me) = admin(call, "ban_users")
            val target = removable(chat, me, call.params[1])
            chat.members.remove(target)
            state.flags.remove(chat.id to target)
            bans.getOrPut(chat.id) { linkedSetOf() } += target
            log(chat, me, "member_banned", target)
            bannedJson(chat)
        }
        server.route("DELETE", "groups/{}/bans/{}") { call ->
            val (chat, me) = admin(call, "ban_users")
            if (bans[chat.id]?.remove(call.params[1]) != true) throw Failure(404, "NOT_BANNED", "This user is not banned")
            log(chat, me, "member_unbanned", call.params[1])
            bannedJson(chat)
        }
        server.route("POST", "groups/{}/invite") { call ->
            val (chat, _) = admin(call, "invite_users")
            mapOf("link" to "https://messenger.example/join/${social.inviteCodeOf(chat.id)}")
        }
        // A revoked link stops working; the next one asked for is new.
        server.route("DELETE", "groups/{}/invite") { call ->
            val (chat, me) = admin(call, "invite_users")
            social.inviteCodes.values.removeAll { it == chat.id }
            log(chat, me, "invite_revoked", null)
            mapOf("link" to null)
        }
        // A direct chat's media are served as a group's
        server.route("GET", "groups/{}/media") { call -> mediaJson(state.chatFor(call.params[0], call.userId!!), call.userId, call.query("before")) }
        server.route("GET", "users/{}/media") { call ->
            val me = call.userId!!
            val chat = state.chats.values.firstOrNull { it.type == "direct" && it.members.keys == setOf(me, call.params[0]) }
            if (chat == null) mapOf("messages" to emptyList<Any>(), "total" to 0) else mediaJson(chat, me, call.query("before"))
        }
        server.route("GET", "groups/{}/join-requests") { call -> requestsJson(admin(call).first) }
        server.route("POST", "groups/{}/join-requests/{}") { call ->
            val (chat, me) = admin(call, "invite_users")
            val user = call.params[1]
            if (social.joinRequests[chat.id]?.remove(user) != true) throw Failure(404, "NOT_FOUND", "No such join request")
            if (call.body.get("approve")?.asBoolean == true) {
                chat.members[user] = if (chat.type == "channel") "subscriber" else "member"
                log(chat, me, "join_approved", user)
            }
            requestsJson(chat)
        }
        server.route("GET", "groups/{}/permissions") { call -> mapOf("permissions" to permissionsOf(member(call))) }
        server.route("PUT", "groups/{}/permissions") { call ->
            val (chat, me) = admin(call)
            val mine = permissionsOf(chat)
            call.body.entrySet().forEach { (key, value) ->
                if (key !in mine) throw Failure(400, "VALIDATION_ERROR", "Unknown permission $key")
                mine[key] = value.asBoolean
            }
            log(chat, me, "permissions_changed", null)
            mapOf("permissions" to mine)
        }
        server.route("GET", "groups/{}/settings") { call -> settingsJson(admin(call).first) }
        server.route("PATCH", "groups/{}/settings") { call ->
            val (chat, me) = admin(call)
            call.body.get("slow_mode_seconds")?.asInt?.let {
                if (it < 0) throw Failure(400, "VALIDATION_ERROR", "Slow mode can't be negative")
                chat.slowModeSeconds = it
            }
            call.body.get("members_hidden")?.asBoolean?.let { if (it) membersHidden += chat.id else membersHidden -= chat.id }
            call.body.get("no_forwards")?.asBoolean?.let { if (it) noForwards += chat.id else noForwards -= chat.id }
            log(chat, me, "settings_changed", null)
            settingsJson(chat)
        }
        server.route("GET", "groups/{}/admin-log") { call ->
            val chat = admin(call).first
            val mine = log.filter { it.chatId == chat.id }.reversed()
            mapOf("entries" to mine.map {
                mapOf("id" to it.id, "action_type" to it.action, "actor" to mapOf("id" to it.actor),
                    "target" to it.target?.let { t -> mapOf("id" to t) }, "created_at" to it.createdAt)
            }, "total" to mine.size)
        }
        server.route("GET", "groups/{}/stats") { call ->
            val chat = admin(call).first
            mapOf(
                "member_count" to chat.members.size,
                "online_count" to chat.members.keys.count { state.sessionsOf(it).isNotEmpty() },
                "message_count" to state.messages.count { it.chatId == chat.id },
            )
        }
        server.route("GET", "groups/{}/banned-words") { call -> wordsJson(admin(call).first) }
        server.route("POST", "groups/{}/banned-words") { call ->
            val (chat, me) = admin(call)
            val word = call.str("word").orEmpty().trim().lowercase()
            if (word.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Enter a word")
            val words = bannedWords.getOrPut(chat.id) { mutableListOf() }
            if (words.none { it.second == word }) words += state.newId("w") to word
            log(chat, me, "banned_word_added", null)
            wordsJson(chat)
        }
        server.route("DELETE", "groups/{}/banned-words/{}") { call ->
            val (chat, _) = admin(call)
            bannedWords[chat.id]?.removeAll { it.first == call.params[1] }
            wordsJson(chat)
        }
        server.route("PUT", "groups/{}/discussion") { call ->
            val (channel, me) = admin(call)
            if (channel.type != "channel") throw Failure(400, "NOT_A_CHANNEL", "Only a channel has a discussion group")
            val groupId = call.str("group_id")
            if (groupId == null) discussion.remove(channel.id) else {
                val group = state.chatFor(groupId, me)
                if (group.type != "group" || !isAdmin(group, me)) throw Failure(403, "NOT_ALLOWED", "Link a group you manage")
                discussion[channel.id] = group.id
            }
            mapOf("group_id" to discussion[channel.id])
        }
        // Any member may start a topic; admins manage them.
        server.route("GET", "groups/{}/topics") { call ->
            val chat = member(call)
            mapOf("topics" to topics.filter { it.chatId == chat.id }.map { topicJson(it, call.userId!!) })
        }
        server.route("POST", "groups/{}/topics") { call ->
            val chat = member(call)
            if (chat.type != "group") throw Failure(400, "NOT_A_GROUP", "Only groups have topics")
            val name = call.str("name").orEmpty().trim()
            if (name.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The topic needs a name")
            val topic = Topic(state.newId("t"), chat.id, name, call.str("icon_color") ?: "#f97316")
            topic.closed = call.body.get("is_closed")?.asBoolean == true
            topic.description = call.str("description").orEmpty()
            topic.emoji = call.str("icon_emoji")
            topics += topic
            topicJson(topic, call.userId!!)
        }
        server.route("PATCH", "groups/{}/topics/{}") { call ->
            val (chat, _) = admin(call)
            val topic = topicOf(chat, call.params[1])
            call.str("name")?.trim()?.let { if (it.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The topic needs a name"); topic.name = it }
            call.str("icon_color")?.let { topic.color = it }
            call.body.get("is_closed")?.asBoolean?.let { topic.closed = it }
            call.body.get("is_pinned")?.asBoolean?.let { topic.pinned = it }
            call.body.get("is_hidden")?.asBoolean?.let { topic.hidden = it }
            call.str("description")?.let { topic.description = it }
            call.str("icon_emoji")?.let { topic.emoji = it }
            topicJson(topic, call.userId!!)
        }
        // Each member mutes a topic for themselves.
        server.route("PUT", "groups/{}/topics/{}/mute") { call ->
            val topic = topicOf(member(call), call.params[1])
            if (call.body.get("muted")?.asBoolean == true) topic.mutedBy += call.userId!! else topic.mutedBy -= call.userId!!
            topicJson(topic, call.userId!!)
        }
        server.route("DELETE", "groups/{}/topics/{}") { call ->
            val (chat, _) = admin(call)
            topics.remove(topicOf(chat, call.params[1]))
            mapOf("id" to call.params[1])
        }
        // The latest saved first, a page at a time; messages gone since they were saved are left out.
        server.route("GET", "saved") { call ->
            val me = call.userId!!
            state.purgeExpired()
            val all = state.saved[me].orEmpty().reversed().mapNotNull { id -> state.messages.firstOrNull { it.id == id && me !in it.hiddenFor } }
                .filter { me in state.chats[it.chatId]?.members.orEmpty() }
            val start = call.query("before")?.let { id -> all.indexOfFirst { it.id == id } + 1 } ?: 0
            val page = all.drop(start).take(SAVED_PAGE)
            mapOf(
                "messages" to page.map {
                    mapOf("chat_id" to it.chatId, "message_id" to it.id, "chat_name" to chatList.chatJson(state.chats[it.chatId]!!, me)["name"],
                        "sender_name" to name(it.senderId), "content" to it.content, "created_at" to it.createdAt)
                },
                "has_more" to (start + page.size < all.size), "count" to all.size,
            )
        }
    }

    private fun isAdmin(chat: StubChat, id: String) = chat.members[id] in setOf("owner", "admin")

    private fun name(id: String) = state.accounts[id]?.displayName.orEmpty()

    private fun member(call: StubServer.Call): StubChat {
        val chat = state.chatFor(call.params[0], call.userId!!)
        if (chat.type == "direct") throw Failure(400, "NOT_A_GROUP", "A direct chat has no members to manage")
        return chat
    }

    /** An admin of the chat; with [right], one whose rights hold it. */
    private fun admin(call: StubServer.Call, right: String? = null): Pair<StubChat, String> {
        val chat = member(call)
        if (!isAdmin(chat, call.userId!!)) throw Failure(403, "NOT_ALLOWED", "Only admins can do this")
        if (right != null && !allowed(chat, call.userId, right)) throw Failure(403, "NOT_ALLOWED", "Your admin rights don't allow this")
        return chat to call.userId
    }

    /** The rights of an admin: those the owner saved, all on until then. */
    private fun rightsOf(chat: StubChat, id: String) = ADMIN_RIGHTS.associateWith { true } + adminRights[chat.id to id].orEmpty()

    /**
     * Whether [me] may do [right] in [chat]: the owner always; an admin by their rights; in a group, a member by the
     * group's permissions.
     */
    fun allowed(chat: StubChat, me: String, right: String): Boolean = when (chat.members[me]) {
        "owner" -> true
        "admin" -> rightsOf(chat, me)[right] != false
        else -> chat.type == "group" && permissionsOf(chat)[right] == true
    }

    private fun owner(call: StubServer.Call): Pair<StubChat, String> {
        val chat = member(call)
        if (chat.members[call.userId!!] != "owner") throw Failure(403, "NOT_ALLOWED", "Only the owner can do this")
        return chat to call.userId
    }

    /** Another member of the chat, not the owner. */
    private fun target(chat: StubChat, id: String): String {
        val role = chat.members[id] ?: throw Failure(404, "NOT_A_MEMBER", "This user is not a member")
        if (role == "owner") throw Failure(403, "NOT_ALLOWED", "The owner's role can't be changed")
        return id
    }

    /** A member [me] may remove: never the owner or oneself; another admin only by the owner. */
    private fun removable(chat: StubChat, me: String, id: String): String {
        if (id == me) throw Failure(400, "VALIDATION_ERROR", "Leave the chat instead")
        val role = chat.members[target(chat, id)]
        if (role == "admin" && chat.members[me] != "owner") throw Failure(403, "NOT_ALLOWED", "Only the owner can remove an admin")
        return id
    }

    fun permissionsOf(chat: StubChat) = permissions.getOrPut(chat.id) {
        linkedMapOf("send_messages" to true, "send_media" to true, "add_members" to true, "pin_messages" to false, "change_info" to false)
    }

    private fun log(chat: StubChat, actor: String, action: String, target: String?) {
        log += LogEntry(log.size + 1, chat.id, action, actor, target)
    }

    private fun membersJson(chat: StubChat, me: String): Map<String, Any?> {
        val shown = if (chat.id in membersHidden && !isAdmin(chat, me)) chat.members.filter { (id, role) -> id == me || role in setOf("owner", "admin") } else chat.members
        return mapOf("members" to shown.map { (id, role) ->
            val account = state.accounts[id]
            mapOf("user_id" to id, "username" to account?.username, "display_name" to account?.displayName,
                "avatar_url" to account?.avatarUrl, "role" to role, "is_online" to state.sessionsOf(id).isNotEmpty(),
                "rights" to rightsOf(chat, id).takeIf { role == "admin" })
        })
    }

    private fun settingsJson(chat: StubChat) =
        mapOf("slow_mode_seconds" to chat.slowModeSeconds, "members_hidden" to (chat.id in membersHidden), "no_forwards" to (chat.id in noForwards))

    private fun bannedJson(chat: StubChat) = mapOf("banned" to bans[chat.id].orEmpty().map {
        mapOf("user_id" to it, "username" to state.accounts[it]?.username, "display_name" to name(it))
    })

    private fun requestsJson(chat: StubChat) = mapOf("requests" to social.joinRequests[chat.id].orEmpty().map {
        mapOf("user_id" to it, "username" to state.accounts[it]?.username, "display_name" to name(it))
    })

    private fun wordsJson(chat: StubChat) = mapOf("words" to bannedWords[chat.id].orEmpty().map { mapOf("id" to it.first, "word" to it.second) })

    private fun mediaJson(chat: StubChat, me: String, before: String?): Map<String, Any?> {
        state.purgeExpired()
        val cleared = state.flagsOf(chat.id, me).clearedBeforeSeq
        val all = state.messages.filter { it.chatId == chat.id && it.type in MEDIA && it.seq > cleared && me !in it.hiddenFor }.reversed()
        val start = before?.let { id -> all.indexOfFirst { it.id == id } + 1 } ?: 0
        val page = all.drop(start).take(MEDIA_PAGE)
        return mapOf("messages" to page.map { shapes.messageJson(it, me) }, "total" to all.size,
            "next_cursor" to page.lastOrNull()?.id?.takeIf { start + page.size < all.size })
    }

    private fun topicOf(chat: StubChat, id: String) =
        topics.firstOrNull { it.id == id && it.chatId == chat.id } ?: throw Failure(404, "TOPIC_NOT_FOUND", "Topic not found")

    /** A topic as [me] sees it: its messages since [me] cleared the chat, and the others' ones past [me]'s read pointer. */
    private fun topicJson(topic: Topic, me: String): Map<String, Any?> {
        val flags = state.flagsOf(topic.chatId, me)
        val seen = state.messages.filter { it.topicId == topic.id && it.seq > flags.clearedBeforeSeq && me !in it.hiddenFor }
        return mapOf(
            "id" to topic.id, "channel_id" to topic.chatId, "name" to topic.name, "icon_color" to topic.color,
            "is_pinned" to topic.pinned, "is_closed" to topic.closed, "is_hidden" to topic.hidden,
            "description" to topic.description, "icon_emoji" to topic.emoji, "is_muted" to (me in topic.mutedBy),
            "message_count" to seen.size, "unread_count" to seen.count { it.seq > flags.lastReadSeq && it.senderId != me },
        )
    }

    companion object {
        val MEDIA = setOf("image", "video", "file")
        val ADMIN_RIGHTS = listOf("delete_messages", "ban_users", "invite_users", "pin_messages")
        const val MEDIA_PAGE = 30
        const val SAVED_PAGE = 20
    }
}
