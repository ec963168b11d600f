// Settings of the server stand-in (see StubServer): each account's privacy settings (who may see or reach it, read
// receipts, the default auto-delete time) and notification settings (switches, preview mode, sound), each checked
// against the choices it has; the storage the account's files take on the server, by kind. Billing is a plain
// stand-in: it lists the plans, and every checkout comes back unpaid, so no account leaves the free plan (only a test's
// own call sets StubState.Account.tier). Scheduled messages: listed in pages, edited, deleted, or sent at once into
// their chat. The vault: a PIN of its own that opens it (the answer is a vault token the item calls must carry), and
// its items (photos, files, passwords, notes) kept in memory, listed by folder a page at a time.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure

class SettingsEndpoints(private val server: StubServer) {
    private val state get() = server.state

    /** Each account's privacy settings: user id -> field -> value (only the ones changed from [PRIVACY_DEFAULTS]). */
    val privacy = hashMapOf<String, LinkedHashMap<String, Any>>()

    /** Each account's notification settings: user id -> field -> value (only the changed ones). */
    val notifications = hashMapOf<String, LinkedHashMap<String, Any>>()

    /** Checkouts started: user id to plan id. */
    val checkouts = mutableListOf<Pair<String, String>>()

    /** A message waiting for its time to be sent into [chatId]. */
    class Scheduled(val id: String, val chatId: String, val senderId: String, var content: String, var scheduledAt: String)
    val scheduled = mutableListOf<Scheduled>()

    /** Keeps [content] to go out in [chatId] from [senderId] at [at]; [postDue] posts it once the time has come. */
    fun schedule(chatId: String, senderId: String, content: String, at: String): Map<String, Any?> {
        val time = runCatching { java.time.Instant.parse(at) }.getOrNull() ?: throw Failure(400, "VALIDATION_ERROR", "Not a time: $at")
        if (time.isBefore(java.time.Instant.now())) throw Failure(400, "VALIDATION_ERROR", "The time has passed")
        val message = Scheduled(state.newId("s"), chatId, senderId, content, at).also { scheduled += it }
        return mapOf("id" to message.id, "chat_id" to chatId, "content" to content, "scheduled_at" to at)
    }

    /** Posts the scheduled messages whose time has come. */
    fun postDue() {
        val now = java.time.Instant.now()
        scheduled.filter { !java.time.Instant.parse(it.scheduledAt).isAfter(now) }.forEach { scheduled.remove(it); state.postMessage(it.chatId, it.senderId, it.content) }
    }

    /** One vault item; [content] is the file, or the password or note text. */
    class VaultItem(val id: String, val type: String, val name: String, val content: ByteArray, val mimeType: String?, val createdAt: String)
    /** Each account's vault PIN (hashed) and items, and the tokens that opened a vault. */
    val vaultPins = hashMapOf<String, String>()
    val vaultItems = hashMapOf<String, MutableList<VaultItem>>()
    private val vaultTokens = hashMapOf<String, String>()

    fun register() {
        state.onReset { privacy.clear(); notifications.clear(); checkouts.clear(); scheduled.clear(); vaultPins.clear(); vaultItems.clear(); vaultTokens.clear() }
        server.route("GET", "vault") { call -> mapOf("has_pin" to (call.userId in vaultPins)) }
        server.route("POST", "vault/pin") { call ->
            if (call.userId in vaultPins) throw Failure(409, "VAULT_PIN_SET", "The vault already has a PIN")
            val pin = call.str("pin").orEmpty()
            if (!pin.matches(Regex("\\d{4,8}"))) throw Failure(400, "VALIDATION_ERROR", "The PIN is 4 to 8 digits")
            vaultPins[call.userId!!] = state.hash(pin)
            openVault(call.userId)
        }
        server.route("POST", "vault/unlock") { call ->
            if (vaultPins[call.userId] != state.hash(call.str("pin").orEmpty())) throw Failure(401, "VAULT_PIN_WRONG", "Wrong PIN")
            openVault(call.userId!!)
        }
        server.route("GET", "vault/items/{}/content") { call ->
            val item = vaultOf(call).firstOrNull { it.id == call.params[0] } ?: throw Failure(404, "NOT_FOUND", "No such item")
            mapOf("content" to java.util.Base64.getEncoder().encodeToString(item.content))
        }
        server.route("GET", "vault/items") { call ->
            val all = vaultOf(call)
            val shown = all.filter { item -> call.query("type").let { it == null || it == item.type } }.sortedByDescending { it.createdAt }
            val start = call.query("cursor")?.toIntOrNull() ?: 0
            val limit = call.query("limit")?.toIntOrNull() ?: 20
            mapOf(
                "items" to shown.drop(start).take(limit).map(::itemJson), "total" to shown.size,
                "storage_used" to all.sumOf { it.content.size.toLong() }, "next_cursor" to (start + limit).takeIf { it < shown.size }?.toString()
            )
        }
        server.route("POST", "vault/items") { call ->
            val type = call.str("type")
            if (type !in listOf("photo", "file", "password", "note")) throw Failure(400, "VALIDATION_ERROR", "Unknown item type $type")
            val name = call.str("name")?.takeIf { it.isNotBlank() } ?: throw Failure(400, "VALIDATION_ERROR", "The item needs a name")
            val content = java.util.Base64.getDecoder().decode(call.str("content").orEmpty())
            val item = VaultItem(state.newId("v"), type!!, name, content, call.str("mime_type"), java.time.Instant.now().toString())
            vaultOf(call) += item
            itemJson(item)
        }
        server.route("DELETE", "vault/items/{}") { call ->
            if (!vaultOf(call).removeIf { it.id == call.params[0] }) throw Failure(404, "NOT_FOUND", "No such item")
            mapOf("deleted" to true)
        }
        server.route("GET", "scheduled-messages") { call ->
            val mine = scheduled.filter { it.senderId == call.userId }.sortedBy { it.scheduledAt }
            val start = call.query("cursor")?.toIntOrNull() ?: 0
            val limit = call.query("limit")?.toIntOrNull() ?: 20
            val page = mine.drop(start).take(limit)
            mapOf(
                "messages" to page.map { mapOf("id" to it.id, "chat_id" to it.chatId, "chat_name" to state.chats[it.chatId]?.name, "content" to it.content, "scheduled_at" to it.scheduledAt) },
                "next_cursor" to (start + limit).takeIf { it < mine.size }?.toString()
            )
        }
        server.route("PATCH", "scheduled-messages/{}") { call ->
            val message = scheduledOf(call)
            call.str("content")?.let { if (it.isBlank()) throw Failure(400, "VALIDATION_ERROR", "The message is empty"); message.content = it }
            call.str("scheduled_at")?.let {
                val at = runCatching { java.time.Instant.parse(it) }.getOrNull() ?: throw Failure(400, "VALIDATION_ERROR", "Not a time: $it")
                if (at.isBefore(java.time.Instant.now())) throw Failure(400, "VALIDATION_ERROR", "The time has passed")
                message.scheduledAt = it
            }
            mapOf("id" to message.id, "content" to message.content, "scheduled_at" to message.scheduledAt)
        }
        server.route("DELETE", "scheduled-messages/{}") { call -> scheduled.remove(scheduledOf(call)); mapOf("deleted" to true) }
        server.route("POST", "scheduled-messages/{}/send") { call ->
            val message = scheduledOf(call)
            scheduled.remove(message)
            mapOf("message_id" to state.postMessage(message.chatId, message.senderId, message.content).id)
        }
        server.route("GET", "users/me/privacy") { call -> privacyOf(call.userId!!) }
        server.route("PATCH", "users/me/privacy") { call ->
            privacy.getOrPut(call.userId!!) { linkedMapOf() }.putAll(checked(call, PRIVACY_CHOICES))
            privacyOf(call.userId)
        }
        server.route("GET", "users/me/notification-settings") { call -> notificationsOf(call.userId!!) }
        server.route("PATCH", "users/me/notification-settings") { call ->
            notifications.getOrPut(call.userId!!) { linkedMapOf() }.putAll(checked(call, NOTIFICATION_CHOICES))
            notificationsOf(call.userId)
        }
        server.route("GET", "billing/plans") { _ -> PLANS }
        server.route("POST", "billing/checkout") { call ->
            val plan = call.str("plan_id")
            if (PLANS.none { it["id"] == plan }) throw Failure(404, "NOT_FOUND", "No such plan")
            checkouts += call.userId!! to plan!!
            mapOf("status" to "unpaid", "tier" to state.accounts.getValue(call.userId).tier)
        }
        server.route("GET", "users/me/storage") { call ->
            val sizes = storageOf(call.userId!!)
            mapOf("files_size" to sizes.values.sum(), "breakdown" to sizes.map { (category, size) -> mapOf("category" to category, "size" to size) })
        }
    }

    private fun openVault(userId: String): Map<String, Any> {
        val token = java.util.UUID.randomUUID().toString()
        vaultTokens[token] = userId
        return mapOf("vault_token" to token)
    }

    /** The caller's vault items; the call must carry a token that opened this account's vault. */
    private fun vaultOf(call: StubServer.Call): MutableList<VaultItem> {
        if (vaultTokens[call.request.getHeader("X-Vault-Token").orEmpty()] != call.userId) throw Failure(403, "VAULT_LOCKED", "The vault is locked")
        return vaultItems.getOrPut(call.userId!!) { mutableListOf() }
    }

    private fun itemJson(item: VaultItem) = mapOf(
        "id" to item.id, "type" to item.type, "name" to item.name, "size" to item.content.size,
        "mime_type" to item.mimeType, "url" to "vault/items/${item.id}/content", "created_at" to item.createdAt
    )

    private fun scheduledOf(call: StubServer.Call) =
        scheduled.firstOrNull { it.id == call.params[0] && it.senderId == call.userId } ?: throw Failure(404, "NOT_FOUND", "No such scheduled message")

    /** Bytes each kind of the account's files takes: its avatar and vault photos are images, other vault items documents. */
    private fun storageOf(userId: String): Map<String, Long> {
        val sizes = linkedMapOf("images" to 0L, "videos" to 0L, "documents" to 0L, "audio" to 0L)
        state.accounts[userId]?.avatarUrl?.removePrefix("avatars/")?.let { server.account.files[it] }?.let { sizes["images"] = sizes.getValue("images") + it.size }
        vaultItems[userId].orEmpty().forEach { item ->
            val kind = if (item.type == "photo") "images" else "documents"
            sizes[kind] = sizes.getValue(kind) + item.content.size
        }
        return sizes
    }

    /** The request's fields, each one known to [choices] and one of its values. */
    private fun checked(call: StubServer.Call, choices: Map<String, List<Any>>): Map<String, Any> =
        call.body.entrySet().associate { (field, value) ->
            val allowed = choices[field] ?: throw Failure(400, "VALIDATION_ERROR", "Unknown setting $field")
            val parsed: Any = when {
                value.asJsonPrimitive.isBoolean -> value.asBoolean
                value.asJsonPrimitive.isNumber -> value.asInt
                else -> value.asString
            }
            if (parsed !in allowed) throw Failure(400, "VALIDATION_ERROR", "$parsed is not a choice for $field")
            field to parsed
        }

    fun privacyOf(userId: String): Map<String, Any> = PRIVACY_DEFAULTS + privacy[userId].orEmpty()

    /** Whether [userId]'s "who can" setting [field] lets [from] reach them: everyone, their contacts, or nobody. */
    fun reaches(from: String, userId: String, field: String) = when (privacyOf(userId)[field]) {
        "everyone" -> true
        "contacts" -> from in server.state.contacts[userId].orEmpty()
        else -> false
    }
    fun refusal(userId: String, what: String) =
        Failure(403, "PRIVACY_RESTRICTED", "${server.state.accounts[userId]?.displayName} doesn't allow you to $what")
    fun notificationsOf(userId: String): Map<String, Any> = NOTIFICATION_CHOICES.mapValues { it.value.first() } + notifications[userId].orEmpty()

    companion object {
        private val AUDIENCE = listOf("everyone", "contacts", "nobody")
        private val PRIVACY_CHOICES: Map<String, List<Any>> = mapOf(
            "last_seen" to AUDIENCE, "profile_photo" to AUDIENCE, "bio" to AUDIENCE, "status" to AUDIENCE,
            "message_me" to AUDIENCE.take(2), "add_to_groups" to AUDIENCE, "call_me" to AUDIENCE,
            "read_receipts" to listOf(true, false), "auto_delete" to listOf(0, 3600, 86400, 604800)
        )
        private val PLANS = listOf(
            mapOf("id" to "free", "name" to "Free", "price" to "0", "features" to listOf("3 chat folders", "Files up to 2 GB")),
            mapOf("id" to "premium", "name" to "Premium", "price" to "4.99/month", "features" to listOf("Unlimited chat folders", "Files up to 4 GB", "Premium badge"))
        )
        private val SWITCH = listOf(true, false)
        private val NOTIFICATION_CHOICES: Map<String, List<Any>> = mapOf(
            "enabled" to SWITCH, "sound_enabled" to SWITCH, "vibration_enabled" to SWITCH, "in_app_sounds" to SWITCH,
            "preview_mode" to listOf("always", "when_unlocked", "never"),
            "sound_type" to listOf("default", "mars_ping", "mars_bubble", "icq_message", "telegram_style", "silent")
        )
        val PRIVACY_DEFAULTS: Map<String, Any> = PRIVACY_CHOICES.mapValues { it.value.first() }
    }
}
