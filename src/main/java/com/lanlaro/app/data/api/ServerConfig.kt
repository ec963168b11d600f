/*
 * Resolves the API base URL from two saved preference entries: an explicit URL override, checked
 * first, and a selected environment that defaults to production. Every read goes through the app
 * context again, so a change made by setEnv or setApiUrl shows up on the next read of apiUrl.
 */
package com.lanlaro.app.data.api

import android.content.Context
import com.lanlaro.app.MarsApplication

/**
 * 服务器环境配置
 *
 * 使用开发和生产两套环境。
 *
 */
object ServerConfig {

    // ===== 环境定义 =====
    const val ENV_DEV = "dev"
    const val ENV_PROD = "prod"

    // ===== URL 映射 =====
    const val URL_DEV = "http://192.168.122.240:8100/api/v1/"
    const val URL_PROD = "https://203.0.113.10/api/v1/"

    // ===== SharedPreferences 键 =====
    private const val PREFS = "mars_server_config"
    private const val KEY_ENV = "selected_env"
    private const val KEY_API_URL = "api_url"

    /**
     * 获取当前选中的环境（默认生产）
     */
    val currentEnv: String
        get() {
            val context = MarsApplication.appContext
            return context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                ?.getString(KEY_ENV, ENV_PROD) ?: ENV_PROD
        }

    /**
     * 获取当前环境对应的 API 地址
     */
    val apiUrl: String
        get() = MarsApplication.appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getString(KEY_API_URL, null) ?: when (currentEnv) {
            // With no override saved, only the exact value "prod" picks the production URL; any
            // other saved environment string, such as a mistyped one, returns the dev URL.
            ENV_PROD -> URL_PROD
            else -> URL_DEV
        }

    /**
     * 切换环境
     *
     * @param env ENV_DEV 或 ENV_PROD
     */
    fun setEnv(env: String) {
        MarsApplication.appContext
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.edit()
            ?.putString(KEY_ENV, env)
            ?.apply()
    }

    /**
     * 指向另一台服务器（例如本机的测试服务器），null 恢复按环境选择
     */
    fun setApiUrl(url: String?) {
        // Passing null removes the override key, so apiUrl goes back to choosing by environment.
        MarsApplication.appContext
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.edit()
            ?.putString(KEY_API_URL, url)
            ?.apply()
    }
}
