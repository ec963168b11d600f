package com.lanlaro.app.data.api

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
        // SSL 信任配置
        .sslSocketFactory(ApiClient.trustAllSslSocketFactory, ApiClient.trustAllTrustManager)
        .hostnameVerifier { _, _ -> true }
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
}
