// In-memory state of the server stand-in (see StubServer): accounts, sessions, chats and messages.
package com.lanlaro.stub

import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

class StubState {
    class Account(
        val id: String,
        var username: String,
        var displayName: String,
        var passwordHash: String,
        val createdAt: String = Instant.now().toString(),
        var bio: String = "",
        var email: String? = null,
        var avatarUrl: String? = null,
        var twoFactorEnabled: Boolean = false,
        var tier: String = "free",
    )

    /** A direct chat, group or channel; [members] maps user id to role ("owner", "admin", "member", "subscriber"). */
    class StubChat(
        val id: String,
        val type: String,
        var name: String?,
        val members: LinkedHashMap<String, String>,
        var username: String? = null,
        var description: String = "",
        var isPublic: Boolean = false,
    ) {
        var slowModeSeconds: Int = 0
        /** New messages expire this many seconds after they are sent; 0 keeps them. */
        var autoDeleteSeconds: Int = 0
        /** user id -> custom admin title. */
        val adminTitles = linkedMapOf<String, String>()
        /** Pinned message ids, oldest pin first. */
        val pins = mutableListOf<String>()
    }

    class StubMessage(
        val id: String,
        val chatId: String,
        val senderId: String,
        var content: String,
        val type: String = "text",
        val createdAt: String = Instant.now().toString(),
        val seq: Long = 0,
    ) {
        var replyToId: String? = null
        var forwardedFrom: String? = null
        var localClientId: String? = null
        var postedAsGroup: Boolean = false
        var expiresAt: Long? = null
        /** The message a comment or thread reply belongs to. */
        var parentId: String? = null
        /** The group topic it was sent in. */
        var topicId: String? = null
        /** Earlier texts with the time each was replaced, oldest first. */
        val edits = mutableListOf<Pair<String, String>>()
        /** (user id, emoji), in the order given. */
        val reactions = mutableListOf<Pair<String, String>>()
        /** Users who deleted it for themselves. */
        val hiddenFor = mutableSetOf<String>()
        /** Media that each receiver may open once, and media kept under a spoiler until tapped. */
        var viewOnce = false
        var spoiler = false
    }

    /** What one member keeps about one chat. */
    class MemberFlags(
        var pinned: Boolean = false,
        var mutedUntil: Long? = null,
        var archived: Boolean = false,
        var favorite: Boolean = false,
        var draft: String = "",
        lastReadSeq: Long = 0,
        var clearedBeforeSeq: Long = 0,
    ) {
        /** seq the read pointer moved to -> when. */
        val readTimes = sortedMapOf<Long, String>()
        var lastReadSeq: Long = lastReadSeq
            set(value) {
                if (value > field) readTimes[value] = Instant.now().toString()
                field = value
            }
    }

    val accounts = linkedMapOf<String, Account>()
    val chats = linkedMapOf<String, StubChat>()
    val messages = mutableListOf<StubMessage>()
    val flags = hashMapOf<Pair<String, String>, MemberFlags>()
    /** Each user's contacts: user id -> contact user ids. */
    val contacts = hashMapOf<String, LinkedHashSet<String>>()
    /** Each user's saved (favourite) message ids. */
    val saved = hashMapOf<String, LinkedHashSet<String>>()
    /** Comments on channel posts and thread replies; each has its parentId. */
    val replies = mutableListOf<StubMessage>()
    private var nextId = 0L
    private val resets = mutableListOf<() -> Unit>()
    private val accessTokens = linkedMapOf<String, String>()
    private val refreshTokens = hashMapOf<String, String>()
    private val refreshOf = hashMapOf<String, String>()
    /** Access token -> the device its sign-in came from (the User-Agent the app sent); a refresh keeps it. */
    val sessionDevice = hashMapOf<String, String>()
    /** Access token -> when a request last carried it. */
    val sessionUsed = hashMapOf<String, Instant>()

    fun reset() = synchronized(this) {
        accounts.clear(); accessTokens.clear(); refreshTokens.clear(); refreshOf.clear(); sessionDevice.clear(); sessionUsed.clear()
        chats.clear(); messages.clear(); flags.clear(); contacts.clear(); saved.clear(); replies.clear(); nextId = 0
        resets.forEach { it() }
    }

    /** Endpoint groups with state of their own clear it here. */
    fun onReset(block: () -> Unit) { resets += block }

    fun newId(prefix: String) = prefix + (++nextId)

    fun flagsOf(chatId: String, userId: String) = flags.getOrPut(chatId to userId) { MemberFlags() }

    /** The chat if [userId] is a member, else a 404/403 the app can show. */
    fun chatFor(chatId: String, userId: String): StubChat {
        val chat = chats[chatId] ?: throw StubServer.Failure(404, "CHAT_NOT_FOUND", "Chat not found")
        if (userId !in chat.members) throw StubServer.Failure(403, "NOT_A_MEMBER", "You are not a member of this chat")
        return chat
    }

    fun directChat(a: String, b: String): StubChat =
        chats.values.firstOrNull { it.type == "direct" && it.members.keys == setOf(a, b) }
            ?: StubChat(newId("c"), "direct", null, linkedMapOf(a to "member", b to "member")).also { chats[it.id] = it }

    fun postMessage(chatId: String, senderId: String, content: String, type: String = "text"): StubMessage =
        StubMessage(newId("m"), chatId, senderId, content, type, seq = nextId).also { messages += it }

    /** Drops the messages whose auto-delete time has passed. */
    fun purgeExpired() {
        val now = System.currentTimeMillis()
        messages.removeAll { (it.expiresAt ?: Long.MAX_VALUE) <= now }
    }

    fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    fun byUsername(username: String) = accounts.values.firstOrNull { it.username.equals(username, ignoreCase = true) }

    fun userForToken(token: String): String? = accessTokens[token]

    /** A new access/refresh token pair for [userId]. */
    fun openSession(userId: String): Pair<String, String> {
        val pair = UUID.randomUUID().toString() to UUID.randomUUID().toString()
        accessTokens[pair.first] = userId
        refreshTokens[pair.second] = userId
        refreshOf[pair.first] = pair.second
        return pair
    }

    /** Trades a refresh token for a new pair; the old refresh token is spent. */
    fun refresh(refreshToken: String): Pair<String, String>? = refreshTokens.remove(refreshToken)?.let { userId ->
        val old = refreshOf.entries.firstOrNull { it.value == refreshToken }?.key
        openSession(userId).also { pair -> sessionDevice[old]?.let { sessionDevice[pair.first] = it } }
    }

    /** The access tokens of [userId]'s open sessions, oldest first. */
    fun sessionsOf(userId: String): List<String> = accessTokens.filterValues { it == userId }.keys.toList()

    fun closeSession(token: String) {
        accessTokens.remove(token)
        refreshOf.remove(token)?.let { refreshTokens.remove(it) }
    }
}
