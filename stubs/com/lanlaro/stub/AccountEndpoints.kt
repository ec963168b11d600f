// Account settings of the server stand-in (see StubServer): profile and avatar (the uploaded file is kept in memory),
// email, password change and reset requests, two-factor codes (TOTP), account deletion, the blocked-users list,
// the bug-report account, and a plain update feed that answers from its own state.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MultipartReader

class AccountEndpoints(private val server: StubServer) {
    private val state get() = server.state
    private val random = java.security.SecureRandom()

    /** Uploaded avatar files: file id -> bytes. */
    val files = hashMapOf<String, ByteArray>()
    /** Password-reset requests, the account id of each, in order. */
    val resetRequests = mutableListOf<String>()
    /** Each user's blocked users: user id -> blocked user ids. */
    val blocked = hashMapOf<String, LinkedHashSet<String>>()
    /** TOTP secrets of the accounts with two-factor authentication on. */
    val totpSecrets = hashMapOf<String, ByteArray>()
    /** Secrets handed out by a 2FA setup that no code has confirmed yet. */
    val pendingSecrets = hashMapOf<String, ByteArray>()
    /** Each account's backup codes and whether each was used. */
    val backupCodes = hashMapOf<String, LinkedHashMap<String, Boolean>>()
    /** Link-device codes a new device shows: code -> the access token it was given, null until linked. */
    val linkRequests = hashMapOf<String, String?>()
    /** Names of the devices that were linked: access token -> name. */
    private val deviceNames = hashMapOf<String, String>()
    /** The update feed: the newest published version (null: none) and where to get it. */
    var latestVersion: String? = null
    var downloadUrl: String? = null

    fun register() {
        state.onReset {
            files.clear(); resetRequests.clear(); blocked.clear(); totpSecrets.clear(); pendingSecrets.clear(); backupCodes.clear(); linkRequests.clear(); deviceNames.clear(); latestVersion = null; downloadUrl = null
        }
        // The bug-report account: the service's own, there from the first time anyone looks it up (registered
        // before the general username lookup, so it answers for this name).
        server.route("GET", "usernames/@?bug_report") { _ ->
            val account = state.byUsername("bug_report")
                ?: StubState.Account(BUG_REPORT_ID, "bug_report", "Bug reports", state.hash(java.util.UUID.randomUUID().toString()))
                    .also { state.accounts[it.id] = it }
            mapOf("type" to "user", "user_id" to account.id)
        }
        server.route("POST", "users/me/avatar") { call ->
            val account = state.accounts.getValue(call.userId!!)
            val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")
                ?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "VALIDATION_ERROR", "Expected a multipart upload")
            val bytes = MultipartReader(call.request.body.clone(), boundary).use { reader ->
                generateSequence { reader.nextPart() }.firstOrNull { "name=\"file\"" in it.headers["Content-Disposition"].orEmpty() }
                    ?.body?.readByteArray()
            } ?: throw Failure(400, "VALIDATION_ERROR", "No file in the upload")
            if (bytes.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "The file is empty")
            val fileId = state.newId("f")
            files[fileId] = bytes
            account.avatarUrl = "avatars/$fileId"
            AuthEndpoints.userJson(account)
        }
        server.route("DELETE", "users/me/avatar") { call ->
            val account = state.accounts.getValue(call.userId!!)
            account.avatarUrl?.removePrefix("avatars/")?.let { files.remove(it) }
            account.avatarUrl = null
            AuthEndpoints.userJson(account)
        }
        // A generated picture: a plain square of a random colour, kept like an uploaded one.
        server.route("POST", "users/me/avatar/random") { call ->
            val account = state.accounts.getValue(call.userId!!)
            val image = java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = java.awt.Color(random.nextInt(0xffffff)); fillRect(0, 0, 256, 256); dispose() }
            val fileId = state.newId("f")
            files[fileId] = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
            account.avatarUrl = "avatars/$fileId"
            AuthEndpoints.userJson(account)
        }
        server.route("GET", "avatars/{}", open = true) { call ->
            val bytes = files[call.params[0]] ?: throw Failure(404, "NOT_FOUND", "No such file")
            okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(okio.Buffer().write(bytes))
        }
        server.route("PATCH", "users/me") { call ->
            val account = state.accounts.getValue(call.userId!!)
            call.str("username")?.trim()?.let { name ->
                if (!USERNAME.matches(name)) throw Failure(400, "VALIDATION_ERROR", "Username must be 3-32 letters, digits or underscores")
                val holder = state.byUsername(name)
                if (holder != null && holder.id != account.id) throw Failure(409, "USERNAME_TAKEN", "Username is already taken")
                account.username = name
            }
            call.str("email")?.trim()?.let { email ->
                if (email.isNotEmpty() && !EMAIL.matches(email)) throw Failure(400, "VALIDATION_ERROR", "Enter a valid email address")
                account.email = email.ifEmpty { null }
            }
            call.str("display_name")?.trim()?.let { if (it.isNotEmpty()) account.displayName = it }
            call.str("bio")?.let {
                if (it.length > 200) throw Failure(400, "VALIDATION_ERROR", "Bio is limited to 200 characters")
                account.bio = it
            }
            AuthEndpoints.userJson(account)
        }
        server.route("POST", "auth/change-password") { call ->
            val account = state.accounts.getValue(call.userId!!)
            checkPassword(account, call.str("current_password"))
            checkCode(account, call.str("code"))
            val new = call.str("new_password").orEmpty()
            if (new.length < 8) throw Failure(400, "WEAK_PASSWORD", "Password must be at least 8 characters")
            account.passwordHash = state.hash(new)
            mapOf("changed" to true)
        }
        // Always the same answer, so nobody learns which logins exist; only a known login is recorded.
        server.route("POST", "auth/forgot-password", open = true) { call ->
            val login = call.str("login").orEmpty().trim()
            if (login.isEmpty()) throw Failure(400, "VALIDATION_ERROR", "Enter your username or email")
            val account = state.byUsername(login) ?: state.accounts.values.firstOrNull { it.email.equals(login, ignoreCase = true) }
            account?.let { resetRequests += it.id }
            mapOf("sent" to true)
        }
        server.route("DELETE", "users/me") { call ->
            val account = state.accounts.getValue(call.userId!!)
            checkPassword(account, call.str("password"))
            checkCode(account, call.str("code"))
            state.sessionsOf(account.id).forEach { state.closeSession(it) }
            state.accounts.remove(account.id)
            state.contacts.remove(account.id)
            state.contacts.values.forEach { it.remove(account.id) }
            blocked.remove(account.id)
            totpSecrets.remove(account.id)
            mapOf("deleted" to true)
        }
        server.route("GET", "users/me/blocked") { call ->
            val users = blocked[call.userId!!].orEmpty().mapNotNull { state.accounts[it] }
            mapOf("users" to users.map(AuthEndpoints::userJson))
        }
        server.route("DELETE", "users/me/blocked/{}") { call ->
            if (blocked[call.userId!!]?.remove(call.params[0]) != true) throw Failure(404, "NOT_FOUND", "This user is not blocked")
            mapOf("unblocked" to true)
        }
        server.route("GET", "auth/sessions") { call ->
            val current = token(call)
            mapOf("sessions" to state.sessionsOf(call.userId!!).map { token ->
                mapOf("id" to sessionId(token), "device_name" to (deviceNames[token] ?: state.sessionDevice[token] ?: "Android"), "platform" to "android",
                    "last_active_at" to state.sessionUsed[token]?.toString(), "is_current" to (token == current))
            })
        }
        server.route("DELETE", "auth/sessions/{}") { call ->
            val token = state.sessionsOf(call.userId!!).firstOrNull { sessionId(it) == call.params[0] }
                ?: throw Failure(404, "NOT_FOUND", "Session not found")
            if (token == token(call)) throw Failure(400, "VALIDATION_ERROR", "Sign out to end this session")
            state.closeSession(token)
            mapOf("terminated" to 1)
        }
        server.route("POST", "auth/sessions/terminate-others") { call ->
            val others = state.sessionsOf(call.userId!!) - token(call)
            others.forEach { state.closeSession(it) }
            mapOf("terminated" to others.size)
        }
        server.route("POST", "auth/link-device") { call ->
            val code = call.str("token").orEmpty()
            if (code !in linkRequests) throw Failure(404, "NOT_FOUND", "This code is not valid")
            if (linkRequests[code] != null) throw Failure(409, "ALREADY_LINKED", "This code was already used")
            val access = state.openSession(call.userId!!).first
            linkRequests[code] = access
            deviceNames[access] = "Linked device"
            mapOf("linked" to true)
        }
        server.route("POST", "auth/2fa/setup") { call ->
            val account = state.accounts.getValue(call.userId!!)
            if (account.twoFactorEnabled) throw Failure(409, "TWO_FACTOR_ENABLED", "Two-step verification is already on")
            val secret = ByteArray(20).also { random.nextBytes(it) }
            pendingSecrets[account.id] = secret
            mapOf("secret" to base32(secret), "otpauth_url" to "otpauth://totp/${account.username}?secret=${base32(secret)}")
        }
        server.route("POST", "auth/2fa/verify") { call ->
            val secret = pendingSecrets[call.userId!!] ?: throw Failure(400, "VALIDATION_ERROR", "Start the setup first")
            val code = call.str("code").orEmpty().trim()
            val now = System.currentTimeMillis()
            if (code != totp(secret, now) && code != totp(secret, now - 30_000)) throw Failure(401, "TWO_FACTOR_INVALID", "The code is wrong")
            pendingSecrets.remove(call.userId)
            enableTwoFactor(call.userId, secret)
            val codes = List(BACKUP_CODES) { (1..8).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("") }
            backupCodes[call.userId] = LinkedHashMap(codes.associateWith { false })
            mapOf("backup_codes" to codes)
        }
        server.route("POST", "auth/2fa/disable") { call ->
            val account = state.accounts.getValue(call.userId!!)
            if (!account.twoFactorEnabled) throw Failure(409, "TWO_FACTOR_DISABLED", "Two-step verification is off")
            checkCode(account, call.str("code"))
            totpSecrets.remove(account.id); backupCodes.remove(account.id)
            account.twoFactorEnabled = false
            mapOf("disabled" to true)
        }
        server.route("GET", "auth/2fa/backup-codes") { call ->
            val codes = backupCodes[call.userId!!].orEmpty()
            mapOf("codes" to codes.map { (code, used) -> mapOf("id" to code, "used" to used) },
                "remaining" to codes.count { !it.value }, "total" to codes.size)
        }
        server.route("GET", "app/update", open = true) { _ ->
            mapOf("latest_version" to latestVersion, "download_url" to downloadUrl)
        }
    }

    /** Turns two-factor authentication on for [userId] with [secret]. */
    fun enableTwoFactor(userId: String, secret: ByteArray) {
        totpSecrets[userId] = secret
        state.accounts.getValue(userId).twoFactorEnabled = true
    }

    /** The 6-digit TOTP code (RFC 6238: HMAC-SHA1, 30-second steps) of [secret] at [timeMillis]. */
    fun totp(secret: ByteArray, timeMillis: Long = System.currentTimeMillis()): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000).array())
        val offset = hash.last().toInt() and 0x0f
        val value = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return "%06d".format(value % 1_000_000)
    }

    private fun token(call: StubServer.Call) = call.request.getHeader("Authorization")!!.removePrefix("Bearer ")

    /** A session's public id: never the token itself. */
    private fun sessionId(token: String) = state.hash(token).take(12)

    private fun checkPassword(account: StubState.Account, password: String?) {
        if (account.passwordHash != state.hash(password.orEmpty())) throw Failure(401, "AUTH_INVALID_CREDENTIALS", "The password is wrong")
    }

    /**
     * With two-factor authentication on, the code must be the current one (or the one 30 seconds before), or an
     * unused backup code (written with or without its dash), which is then used up.
     */
    private fun checkCode(account: StubState.Account, code: String?) {
        val secret = totpSecrets[account.id] ?: return
        val now = System.currentTimeMillis()
        if (code.isNullOrBlank()) throw Failure(401, "TWO_FACTOR_REQUIRED", "Enter the code from your authenticator app")
        val backup = backupCodes[account.id]
        val asBackup = code.trim().replace("-", "").lowercase()
        if (backup?.get(asBackup) == false) {
            backup[asBackup] = true
            return
        }
        if (code.trim() != totp(secret, now) && code.trim() != totp(secret, now - 30_000)) {
            throw Failure(401, "TWO_FACTOR_INVALID", "The code is wrong")
        }
    }

    private fun base32(bytes: ByteArray): String {
        val bits = bytes.joinToString("") { (it.toInt() and 0xff).toString(2).padStart(8, '0') }
        return bits.chunked(5).joinToString("") { BASE32[it.padEnd(5, '0').toInt(2)].toString() }
    }

    companion object {
        const val BUG_REPORT_ID = "bugs"
        private const val BACKUP_CODES = 10
        private const val CODE_CHARS = "abcdefghjkmnpqrstuvwxyz23456789"
        private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        private val USERNAME = Regex("[A-Za-z0-9_]{3,32}")
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
