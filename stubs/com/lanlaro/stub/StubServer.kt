// Stand-in for the app's own server, which can't be had here: an in-memory HTTP server on 127.0.0.1
// (okhttp3 MockWebServer with a Dispatcher) that answers the /api/v1/ endpoints the app calls, with
// real logic, in the app's envelope: {"ok":true,"data":...} or {"error":{"code","message"}} with an HTTP status.
package com.lanlaro.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StubServer {
    class Call(val request: RecordedRequest, val params: List<String>, val userId: String?) {
        val body: JsonObject by lazy {
            request.body.clone().readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        }
        fun str(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    }

    class Failure(val status: Int, val code: String, message: String) : Exception(message)

    private class Route(val method: String, val pattern: Regex, val open: Boolean, val handler: (Call) -> Any?)

    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    private val gson = Gson()
    val state = StubState()
    val account = AccountEndpoints(this)
    val social = SocialEndpoints(this)
    val calls = CallEndpoints(this)
    val settings = SettingsEndpoints(this)
    val people = PeopleEndpoints(this)
    val groups = GroupEndpoints(this)
    val files = FileEndpoints(this).apply { register() }
    val extras = ExtrasEndpoints(this).also { it.register() }
    val voice = VoiceStickerEndpoints(this).also { it.register() }
    /** The open chat's endpoints; the chat list takes its typing notices and read marks from them. */
    val messages = MessageEndpoints(this)

    init {
        AuthEndpoints(this).register()
        account.register()
        social.register()
        // Before the chat list's routes: its message sending takes over theirs
        messages.register()
        ChatEndpoints(this).register()
        calls.register()
        settings.register()
        // Last: its users/{id} must not take over users/me and users/search
        people.register()
        groups.register()
    }

    /** Registers a handler for METHOD path (relative to /api/v1/; `{}` matches one path segment). */
    fun route(method: String, path: String, open: Boolean = false, handler: (Call) -> Any?) {
        routes += Route(method, Regex(path.replace("{}", "([^/]+)")), open, handler)
    }

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(state) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/api/v1/").toString()
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/api/v1/")
        val matches = routes.filter { it.pattern.matches(path) }
        val route = matches.firstOrNull { it.method == request.method }
            ?: return error(if (matches.isEmpty()) 404 else 405, "NOT_FOUND", "No endpoint ${request.method} /$path")
        val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { state.userForToken(it) }
        if (!route.open && userId == null) return error(401, "AUTH_TOKEN_INVALID", "Invalid token")
        if (userId != null) state.sessionUsed[request.getHeader("Authorization")!!.removePrefix("Bearer ")] = java.time.Instant.now()
        val params = route.pattern.matchEntire(path)!!.groupValues.drop(1)
        return try {
            val data = route.handler(Call(request, params, userId))
            // A handler that serves a file answers with its own response.
            if (data is MockResponse) return data
            MockResponse().setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(mapOf("ok" to true, "data" to data)))
        } catch (failure: Failure) {
            error(failure.status, failure.code, failure.message ?: "")
        }
    }

    private fun error(status: Int, code: String, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message))))

    companion object {
        /** One server per test JVM; tests clear its state with [StubState.reset]. */
        val shared: StubServer by lazy { StubServer().also { it.start() } }
        val sharedUrl: String by lazy { shared.server.url("/api/v1/").toString() }
    }
}
