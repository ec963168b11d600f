// Accounts and sessions of the server stand-in (see StubServer).
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.security.SecureRandom

class AuthEndpoints(private val server: StubServer) {
    private val state get() = server.state
    private val random = SecureRandom()

    fun register() {
        server.route("POST", "auth/register", open = true) { call ->
            val username = call.str("username").orEmpty().trim()
            val password = call.str("password").orEmpty()
            if (!USERNAME.matches(username)) throw Failure(400, "VALIDATION_ERROR", "Username must be 3-32 letters, digits or underscores")
            if (password.length < 8) throw Failure(400, "WEAK_PASSWORD", "Password must be at least 8 characters")
            if (state.byUsername(username) != null) throw Failure(409, "USERNAME_TAKEN", "Username is already taken")
            val name = call.str("display_name").orEmpty().ifBlank { username }
            session(createAccount(username, name, password), call)
        }
        server.route("POST", "auth/quick-register", open = true) { call ->
            var username: String
            do username = "user" + (100000 + random.nextInt(900000)) while (state.byUsername(username) != null)
            val password = (1..12).map { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] }.joinToString("")
            val name = call.str("display_name").orEmpty().ifBlank { username }
            mapOf("username" to username, "password" to password, "session" to session(createAccount(username, name, password), call))
        }
        server.route("POST", "auth/login", open = true) { call ->
            val account = state.byUsername(call.str("username").orEmpty().trim())
            if (account == null || account.passwordHash != state.hash(call.str("password").orEmpty())) {
                throw Failure(401, "AUTH_INVALID_CREDENTIALS", "Invalid username or password")
            }
            session(account, call)
        }
        server.route("POST", "auth/refresh", open = true) { call ->
            val pair = state.refresh(call.str("refresh_token").orEmpty())
                ?: throw Failure(401, "AUTH_REFRESH_INVALID", "Refresh token is invalid or expired")
            tokens(pair.first, pair.second, null)
        }
        server.route("POST", "auth/logout") { call ->
            state.closeSession(call.request.getHeader("Authorization")!!.removePrefix("Bearer "))
            null
        }
        server.route("GET", "users/me") { call -> userJson(state.accounts.getValue(call.userId!!)) }
        // Billing stand-in: every account is on the free plan unless a test sets a tier itself.
        server.route("GET", "users/me/subscription") { call -> mapOf("tier" to state.accounts.getValue(call.userId!!).tier) }
    }

    private fun createAccount(username: String, displayName: String, password: String): StubState.Account {
        val account = StubState.Account("u" + (state.accounts.keys.count { it.startsWith("u") } + 1), username, displayName, state.hash(password))
        state.accounts[account.id] = account
        return account
    }

    /** A new session for [account], remembering the device [call] came from and when it was used. */
    private fun session(account: StubState.Account, call: StubServer.Call): Map<String, Any?> {
        val (access, refresh) = state.openSession(account.id)
        call.request.getHeader("User-Agent")?.let { state.sessionDevice[access] = it }
        state.sessionUsed[access] = java.time.Instant.now()
        return tokens(access, refresh, userJson(account))
    }

    private fun tokens(access: String, refresh: String, user: Map<String, Any?>?) =
        mapOf("access_token" to access, "refresh_token" to refresh, "expires_in" to TOKEN_SECONDS, "user" to user)

    companion object {
        const val TOKEN_SECONDS = 3600
        private val USERNAME = Regex("[A-Za-z0-9_]{3,32}")
        private const val PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        fun userJson(account: StubState.Account): Map<String, Any?> = mapOf(
            "id" to account.id, "username" to account.username, "display_name" to account.displayName,
            "bio" to account.bio, "avatar_url" to account.avatarUrl, "email" to account.email,
            "created_at" to account.createdAt, "is_online" to true, "two_factor_enabled" to account.twoFactorEnabled,
        )
    }
}
