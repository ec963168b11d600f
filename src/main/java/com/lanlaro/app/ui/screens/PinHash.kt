package com.lanlaro.app.ui.screens

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

// App-lock PIN hashes: "salt:hash" (hex, PBKDF2-HMAC-SHA256); a hash without ':' is the legacy
// unsalted SHA-256 hex of the PIN.
private const val PIN_ITERATIONS = 10_000
private const val PIN_KEY_BITS = 256

private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

// Null for empty or malformed hex, so a damaged stored hash never matches.
private fun String.hexToBytes(): ByteArray? =
    if (isEmpty() || length % 2 != 0) null else runCatching { chunked(2).map { it.toInt(16).toByte() }.toByteArray() }.getOrNull()

private fun pbkdf2(pin: String, salt: ByteArray): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(pin.toCharArray(), salt, PIN_ITERATIONS, PIN_KEY_BITS)).encoded

/** Hashes [pin] with a fresh random salt; the result contains ':'. */
fun hashPin(pin: String): String {
    val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
    return salt.toHex() + ":" + pbkdf2(pin, salt).toHex()
}

/** Checks [pin] against a stored hash in the salted form or the legacy form, in constant time. */
fun verifyPin(pin: String, storedHash: String): Boolean {
    val expected: ByteArray
    val actual: ByteArray
    if (storedHash.contains(':')) {
        val salt = storedHash.substringBefore(':').hexToBytes() ?: return false
        expected = storedHash.substringAfter(':').hexToBytes() ?: return false
        actual = pbkdf2(pin, salt)
    } else {
        expected = storedHash.lowercase().hexToBytes() ?: return false
        actual = MessageDigest.getInstance("SHA-256").digest(pin.toByteArray())
    }
    return MessageDigest.isEqual(expected, actual)
}
