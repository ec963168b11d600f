package com.lanlaro.app.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** One signed-in account kept on the device, so the user can switch between accounts. */
@Suppress("PropertyName")
data class SavedAccount(
    val user_id: String? = null,
    val username: String? = null,
    val display_name: String? = null,
    val avatar_url: String? = null,
    val access_token: String? = null,
    val refresh_token: String? = null
)

/** The accounts signed in on this device, kept as a JSON list in private SharedPreferences. */
object AccountVault {
    private const val PREFS = "mars_accounts"
    private const val KEY = "accounts"
    private val gson = Gson()

    fun loadAccounts(context: Context): List<SavedAccount> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return emptyList()
        return runCatching {
            gson.fromJson<List<SavedAccount>>(json, object : TypeToken<List<SavedAccount>>() {}.type)
        }.getOrNull().orEmpty()
    }

    /** Keeps a refreshed token for a known account; an empty [refreshToken] keeps the stored one. */
    fun updateAccountToken(context: Context, userId: String, token: String, refreshToken: String) =
        store(context, loadAccounts(context).map {
            if (it.user_id != userId) it
            else it.copy(access_token = token, refresh_token = refreshToken.ifEmpty { it.refresh_token })
        })

    /** Adds the account, or replaces the one with the same user id. */
    fun saveAccount(context: Context, account: SavedAccount) =
        store(context, loadAccounts(context).filter { it.user_id != account.user_id } + account)

    fun removeAccount(context: Context, userId: String) =
        store(context, loadAccounts(context).filter { it.user_id != userId })

    private fun store(context: Context, accounts: List<SavedAccount>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, gson.toJson(accounts)).apply()
    }
}
