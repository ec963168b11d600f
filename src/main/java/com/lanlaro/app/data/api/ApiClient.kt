package com.lanlaro.app.data.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.AccountVault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one HTTP stack: the signed-in session (tokens, user id), the shared OkHttpClient built by
 * [OkHttpClientFactory] with the interceptors below, and the Retrofit services on [baseUrl].
 */
object ApiClient {
    private const val TAG = "ApiClient"
    private val json = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()

    /** The server's API root (ends with "/api/v1/"), as ServerConfig selects it. */
    val baseUrl: String get() = ServerConfig.apiUrl

    @Volatile var token: String? = null
    @Volatile var refreshToken: String? = null
    @Volatile var userId: String? = null
    /** When the access token stops being fresh (epoch millis); 0 while unknown. */
    @Volatile var tokenExpiresAt: Long = 0L

    /** Set when the server answers that a feature needs a paid plan. */
    val premiumRequired = MutableStateFlow(false)

    /** Told each time the server refuses the refresh token: the session is over and the app signs out. */
    val sessionEnded = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val okHttpDispatcher = Dispatcher()

    /** Optional capture interceptor and TLS pinning; nothing configures them by default. */
    var sniffInterceptor: Interceptor? = null
    var certificatePinner: CertificatePinner? = null

    val authInterceptor = Interceptor { chain -> chain.proceed(withToken(chain.request())) }

    /** Refreshes an access token that has outlived its lifetime before the request goes out. */
    val sessionFreshnessInterceptor = Interceptor { chain ->
        val expiresAt = tokenExpiresAt
        if (expiresAt > 0 && System.currentTimeMillis() >= expiresAt && !isAuthCall(chain.request())) refreshSession()
        chain.proceed(withToken(chain.request()))
    }

    /** On a 401, trades the refresh token for a new session once and repeats the request. */
    val tokenRefreshInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        if (response.code != 401 || isAuthCall(chain.request()) || refreshToken == null) return@Interceptor response
        val sentToken = chain.request().header("Authorization")
        if (sentToken == "Bearer $token" && !refreshSession()) return@Interceptor response
        response.close()
        chain.proceed(withToken(chain.request()))
    }

    /** The factory's place for body encryption: no key is ever agreed with the server, so bodies go as plain JSON. */
    val transportEncryptionInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    /** A 402, or a 403 whose error code says PREMIUM_REQUIRED, puts the app in the premium-required state. */
    val premiumRequiredInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        if (response.code == 402 || (response.code == 403 && response.peekBody(8192).string().contains("PREMIUM_REQUIRED"))) {
            premiumRequired.value = true
        }
        response
    }

    val perfTimingInterceptor = Interceptor { chain ->
        val started = System.nanoTime()
        val response = chain.proceed(chain.request())
        Log.d(TAG, "${chain.request().method} ${chain.request().url.encodedPath} ${response.code} in ${(System.nanoTime() - started) / 1_000_000} ms")
        response
    }

    val loggingInterceptor = HttpLoggingInterceptor { Log.d(TAG, it) }.apply {
        level = HttpLoggingInterceptor.Level.BASIC
        redactHeader("Authorization")
    }

    val okHttpClient: OkHttpClient by lazy(OkHttpClientFactory)

    private var retrofit: Retrofit? = null

    /** Rebuilt when ServerConfig points the app at another server. */
    private fun retrofit(): Retrofit = synchronized(this) {
        retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build().also { retrofit = it }
    }

    val authApi: AuthApi get() = retrofit().create(AuthApi::class.java)
    val chatApi: ChatApi get() = retrofit().create(ChatApi::class.java)
    val settingsApi: SettingsApi get() = retrofit().create(SettingsApi::class.java)
    val groupApi: GroupApi get() = retrofit().create(GroupApi::class.java)

    private val sessionPrefs get() = MarsApplication.appContext?.getSharedPreferences("mars_auth", Context.MODE_PRIVATE)

    /** Takes a new session (sign-in or refresh) and keeps it so the app starts signed in. */
    fun setSession(data: AuthData) {
        token = data.accessToken
        refreshToken = data.refreshToken
        tokenExpiresAt = if (data.expiresIn > 0) System.currentTimeMillis() + data.expiresIn * 1000 else 0L
        data.user?.let { userId = it.id }
        sessionPrefs?.edit()?.putString("access_token", token)?.putString("refresh_token", refreshToken)
            ?.putString("user_id", userId)?.putLong("expires_at", tokenExpiresAt)?.apply()
        // A refresh spends the old refresh token: the saved account must hold the new pair to be switched back to.
        val context = MarsApplication.appContext
        val id = userId
        if (context != null && id != null) AccountVault.updateAccountToken(context, id, data.accessToken, data.refreshToken)
    }

    /** Puts the kept session back; true when there is one. */
    fun restoreSession(): Boolean {
        val prefs = sessionPrefs ?: return false
        token = prefs.getString("access_token", null) ?: return false
        refreshToken = prefs.getString("refresh_token", null)
        userId = prefs.getString("user_id", null)
        tokenExpiresAt = prefs.getLong("expires_at", 0L)
        return true
    }

    fun clearSession() {
        token = null; refreshToken = null; userId = null; tokenExpiresAt = 0L
        premiumRequired.value = false
        sessionPrefs?.edit()?.clear()?.apply()
    }

    private fun isAuthCall(request: Request) = request.url.encodedPath.contains("/auth/")

    private fun withToken(request: Request): Request {
        val current = token ?: return request
        return request.newBuilder().header("Authorization", "Bearer $current").build()
    }

    /** Trades the refresh token for a new session; false (and signed out) when the server refuses it. */
    @Synchronized
    fun refreshSession(): Boolean {
        val refresh = refreshToken ?: return false
        val body = gson.toJson(mapOf("refresh_token" to refresh)).toRequestBody(json)
        val request = Request.Builder().url(baseUrl + "auth/refresh").post(body).build()
        val ok = runCatching {
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use false
                val type = object : TypeToken<ApiResponse<AuthData>>() {}.type
                val data = gson.fromJson<ApiResponse<AuthData>>(response.body!!.string(), type).data ?: return@use false
                setSession(data)
                true
            }
        }.getOrElse { error ->
            Log.w(TAG, "refresh failed", error)
            return false
        }
        if (!ok) {
            clearSession()
            sessionEnded.tryEmit(Unit)
        }
        return ok
    }
}
