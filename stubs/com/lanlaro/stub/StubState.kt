// In-memory state of the server stand-in (see StubServer): accounts and sessions.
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

    val accounts = linkedMapOf<String, Account>()
    private val accessTokens = hashMapOf<String, String>()
    private val refreshTokens = hashMapOf<String, String>()
    private val refreshOf = hashMapOf<String, String>()

    fun reset() = synchronized(this) {
        accounts.clear(); accessTokens.clear(); refreshTokens.clear(); refreshOf.clear()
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
    fun refresh(refreshToken: String): Pair<String, String>? = refreshTokens.remove(refreshToken)?.let { openSession(it) }

    fun closeSession(token: String) {
        accessTokens.remove(token)
        refreshOf.remove(token)?.let { refreshTokens.remove(it) }
    }
}
