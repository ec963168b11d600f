package com.lanlaro.app.crypto

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Direct-message AES mode: both sides agree on a code per chat; messages travel as envelopes
 * `aes1:` + Base64(salt | iv | AES-GCM ciphertext) with the key derived from the code (PBKDF2).
 */
object DmAesMode {
    private const val PREFIX = "aes1:"
    private const val PREFS = "mars_dm_aes_codes"
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12

    fun isAesEnvelope(content: String): Boolean = content.startsWith(PREFIX)

    /** Stores the code the user entered for [chatId]; a blank code turns the mode off. */
    fun saveCode(context: Context, chatId: String, code: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(chatId, code.ifBlank { null }).apply()
    }

    fun codeFor(context: Context?, chatId: String): String? =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString(chatId, null)

    /** Every chat's code as a JSON object (chat id -> code), sealed like a message with [password] as the code. */
    fun exportCodes(context: Context, password: String): String =
        encrypt(password, org.json.JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all.mapValues { it.value.toString() }).toString())

    /** Forgets every chat's code: messages sealed with them no longer open on this device. */
    fun clearCodes(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun encrypt(code: String, text: String): String {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(code, salt), GCMParameterSpec(128, iv))
        return PREFIX + Base64.encodeToString(salt + iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /** The plain text, or null when there is no code for the chat or the code does not open the envelope. */
    fun decryptForDisplay(context: Context?, chatId: String, content: String): String? {
        val code = codeFor(context, chatId) ?: return null
        return runCatching {
            val bytes = Base64.decode(content.removePrefix(PREFIX), Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE, key(code, bytes.copyOfRange(0, SALT_BYTES)),
                GCMParameterSpec(128, bytes, SALT_BYTES, IV_BYTES)
            )
            String(cipher.doFinal(bytes, SALT_BYTES + IV_BYTES, bytes.size - SALT_BYTES - IV_BYTES))
        }.getOrNull()
    }

    private fun key(code: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(code.toCharArray(), salt, 10_000, 256)
        return SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, "AES")
    }
}
