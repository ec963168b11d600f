// Settings of the server stand-in (see StubServer): each account's privacy settings (who may see or reach it, read
// receipts, the default auto-delete time), checked against the choices each one has.
package com.lanlaro.stub

import com.lanlaro.stub.StubServer.Failure

class SettingsEndpoints(private val server: StubServer) {
    private val state get() = server.state

    /** Each account's privacy settings: user id -> field -> value (only the ones changed from [PRIVACY_DEFAULTS]). */
    val privacy = hashMapOf<String, LinkedHashMap<String, Any>>()

    fun register() {
        state.onReset { privacy.clear() }
        server.route("GET", "users/me/privacy") { call -> privacyOf(call.userId!!) }
        server.route("PATCH", "users/me/privacy") { call ->
            val changes = call.body.entrySet().associate { (field, value) ->
                val allowed = PRIVACY_CHOICES[field] ?: throw Failure(400, "VALIDATION_ERROR", "Unknown privacy setting $field")
                val parsed: Any = when {
                    value.asJsonPrimitive.isBoolean -> value.asBoolean
                    value.asJsonPrimitive.isNumber -> value.asInt
                    else -> value.asString
                }
                if (parsed !in allowed) throw Failure(400, "VALIDATION_ERROR", "$parsed is not a choice for $field")
                field to parsed
            }
            privacy.getOrPut(call.userId!!) { linkedMapOf() }.putAll(changes)
            privacyOf(call.userId)
        }
    }

    fun privacyOf(userId: String): Map<String, Any> = PRIVACY_DEFAULTS + privacy[userId].orEmpty()

    companion object {
        private val AUDIENCE = listOf("everyone", "contacts", "nobody")
        private val PRIVACY_CHOICES: Map<String, List<Any>> = mapOf(
            "last_seen" to AUDIENCE, "profile_photo" to AUDIENCE, "bio" to AUDIENCE, "status" to AUDIENCE,
            "message_me" to AUDIENCE.take(2), "add_to_groups" to AUDIENCE, "call_me" to AUDIENCE,
            "read_receipts" to listOf(true, false), "auto_delete" to listOf(0, 3600, 86400, 604800)
        )
        val PRIVACY_DEFAULTS: Map<String, Any> = PRIVACY_CHOICES.mapValues { it.value.first() }
    }
}
