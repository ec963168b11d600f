package com.lanlaro.app.data.api

import android.content.Context
import com.lanlaro.app.MarsApplication
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * Builds the shared OkHttpClient used by ApiClient's lazy delegate.
 */
internal object OkHttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder()
        .dispatcher(ApiClient.okHttpDispatcher)
        .connectionPool(ConnectionPool(maxIdleConnections = 8, keepAliveDuration = 5, timeUnit = TimeUnit.MINUTES))
        // The proxy saved in Data and storage, read when the client is built
        .apply { savedProxy()?.let { proxy(it) } }
        .addInterceptor(ApiClient.authInterceptor)
        .addInterceptor(ApiClient.sessionFreshnessInterceptor)
        .addInterceptor(ApiClient.tokenRefreshInterceptor)
        .addInterceptor(ApiClient.transportEncryptionInterceptor)
        .addInterceptor(ApiClient.premiumRequiredInterceptor)
        .addInterceptor(ApiClient.perfTimingInterceptor)
        // 可选的抓包拦截器
        .apply { ApiClient.sniffInterceptor?.let { addInterceptor(it) } }
        // 日志拦截器
        .addInterceptor(ApiClient.loggingInterceptor)
        // TLS 证书固定（可选）
        .apply {
            ApiClient.certificatePinner?.let {
                certificatePinner(it)
            }
        }
        // 超时配置
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Data and storage's proxy (use_proxy, proxy_type SOCKS5 or HTTP, proxy_host, proxy_port), or null when off or incomplete. */
    private fun savedProxy(): Proxy? {
        val prefs = MarsApplication.appContext?.getSharedPreferences("mars_data_storage", Context.MODE_PRIVATE) ?: return null
        val host = prefs.getString("proxy_host", "").orEmpty().trim()
        val port = prefs.getString("proxy_port", "")?.trim()?.toIntOrNull()
        if (!prefs.getBoolean("use_proxy", false) || host.isEmpty() || port == null || port !in 1..65535) return null
        val type = if (prefs.getString("proxy_type", "SOCKS5") == "HTTP") Proxy.Type.HTTP else Proxy.Type.SOCKS
        return Proxy(type, InetSocketAddress.createUnresolved(host, port))
    }
}
