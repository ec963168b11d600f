/*
 * Robolectric tests of the repository layer's error and session rules. They check how
 * parseErrorMessage, parseErrorEnvelope, sanitizeErrorMessage and apiErrorResult turn failed
 * responses and exceptions into user-facing text. They also check that EncryptionRepository opens
 * DmAesMode envelopes only with the chat's saved code, and that an expired access token is
 * refreshed once. A last test checks that ApiClient's OkHttp client refuses a self-signed TLS
 * certificate. Failed responses are built as retrofit error responses whose JSON bodies use the
 * {"error":{"code","message"}} shape.
 */
package com.lanlaro.app

import com.lanlaro.app.crypto.DmAesMode
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ServerConfig
import com.lanlaro.app.data.model.Message
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.AuthRepository
import com.lanlaro.app.data.repository.AuthRepositoryKt
import com.lanlaro.app.data.repository.EncryptionRepository
import com.lanlaro.stub.StubServer
import com.pandatalk.app.debug.R
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    /**
     * The text that every expired-session case below must produce.
     */
    private val expired = "Your session has expired. Please sign in again."

    /**
     * Builds a non-success retrofit response with the given status and a JSON body.
     */
    private fun error(status: Int, body: String): Response<Any> =
        Response.error(status, body.toResponseBody("application/json".toMediaType()))

    /**
     * Values are placed into the JSON unescaped, so they must not contain quotes.
     */
    private fun envelope(code: String, message: String) = """{"error":{"code":"$code","message":"$message"}}"""

    @Test
    fun parseErrorMessageTellsBadCredentialsFromAnExpiredSession() {
        // A 401 for bad credentials keeps the server's message.
        assertEquals("Wrong password", AuthRepositoryKt.parseErrorMessage(error(401, envelope("AUTH_INVALID_CREDENTIALS", "Wrong password")), "fb"))
        // A blank message falls back to the default, even on a 401.
        assertEquals("fb", AuthRepositoryKt.parseErrorMessage(error(401, envelope("2FA_INVALID_CODE", " ")), "fb"))
        // A 401 for an invalid token becomes the expired-session text.
        assertEquals(expired, AuthRepositoryKt.parseErrorMessage(error(401, envelope("AUTH_TOKEN_INVALID", "")), "fb"))
        // A 401 with a body that cannot be parsed is also treated as an expired session.
        assertEquals(expired, AuthRepositoryKt.parseErrorMessage(error(401, "not json"), "fb"))
        // Other statuses keep the server's message. An empty 500 gets the fallback.
        assertEquals("Chat is full", AuthRepositoryKt.parseErrorMessage(error(409, envelope("FULL", "Chat is full")), "fb"))
        assertEquals("fb", AuthRepositoryKt.parseErrorMessage(error(500, ""), "fb"))
    }

    @Test
    fun parseErrorEnvelopeBlanksToNullAndSanitizes() {
        assertEquals("X" to "Nope", AuthRepositoryKt.parseErrorEnvelope(error(400, envelope("X", "Nope"))).let { it.first to it.second })
        // A blank code becomes null, and the message "Invalid token" is mapped to the
        // expired-session text.
        assertEquals(null to expired, AuthRepositoryKt.parseErrorEnvelope(error(401, envelope(" ", "Invalid token"))).let { it.first to it.second })
        // A body that cannot be parsed yields null for both parts.
        assertEquals(null to null, AuthRepositoryKt.parseErrorEnvelope(error(400, "{{")).let { it.first to it.second })
    }

    @Test
    fun sanitizeErrorMessageMapsOnlyTokenFailures() {
        // Matching ignores case, so "EXPIRED" counts.
        assertEquals(expired, AuthRepositoryKt.sanitizeErrorMessage("Access token EXPIRED"))
        assertEquals(expired, AuthRepositoryKt.sanitizeErrorMessage("access token needs refresh"))
        assertEquals(expired, AuthRepositoryKt.sanitizeErrorMessage("Invalid token"))
        // Token messages outside the mapped phrases pass through unchanged.
        assertEquals("Token missing", AuthRepositoryKt.sanitizeErrorMessage("Token missing"))
        assertEquals("Access token revoked", AuthRepositoryKt.sanitizeErrorMessage("Access token revoked"))
    }

    @Test
    fun apiErrorResultKeepsEmptyMessagesAndRethrowsCancellation() {
        // An exception with no message gets the fallback, while an empty message is kept as it is.
        assertEquals(ApiResult.Error("fb"), AuthRepositoryKt.apiErrorResult("fb", RuntimeException()))
        assertEquals(ApiResult.Error(""), AuthRepositoryKt.apiErrorResult("fb", RuntimeException("")))
        // Cancellation is thrown again instead of becoming an error result, so coroutine
        // cancellation still stops the caller.
        assertThrows(CancellationException::class.java) { AuthRepositoryKt.apiErrorResult("fb", CancellationException()) }
    }

    @Test
    fun decryptIfNeededOpensEnvelopesWithTheChatsCodeOnly() {
        val context = RuntimeEnvironment.getApplication()
        // The envelope is sealed with the code "1234".
        val envelope = DmAesMode.encrypt("1234", "hello")
        val message = Message(id = "m1", chatId = "c1", content = envelope)
        val locked = context.getString(R.string.dm_aes_locked_placeholder)
        // With no code saved for c1, the message shows the locked placeholder string.
        assertEquals(locked, EncryptionRepository.decryptIfNeeded(message).text())
        DmAesMode.saveCode(context, "c1", "9999")
        // A wrong code also gives the placeholder and does not throw.
        assertEquals(locked, EncryptionRepository.decryptIfNeeded(message).text())
        DmAesMode.saveCode(context, "c1", "1234")
        assertEquals("hello", EncryptionRepository.decryptIfNeeded(message).text())
        // A preview built from the raw envelope opens with the same saved code.
        assertEquals("hello", EncryptionRepository.previewFor("m1", envelope))
        // Content that is not an envelope passes through as it is.
        assertEquals("plain", EncryptionRepository.decryptIfNeeded(message.copy(content = "plain")).text())
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnceWith401() = runBlocking {
        resetStubServer()
        val user = (AuthRepository.register("cyd", "password1", "Cy") as ApiResult.Success).data
        val refresh = ApiClient.refreshToken
        // A stale access token forces a 401. The call still succeeds after one refresh, and the
        // refresh token is rotated.
        ApiClient.token = "stale"
        assertEquals(user, (AuthRepository.currentUser() as ApiResult.Success).data)
        assertNotEquals(refresh, ApiClient.refreshToken)
        ApiClient.token = "stale"
        ApiClient.refreshToken = "spent"
        // With the refresh token also spent, the refresh fails and the error keeps its 401.
        val failed = AuthRepository.currentUser() as ApiResult.Error
        assertEquals(401, failed.httpCode)
        // The failed refresh clears the stored access token.
        assertEquals(null, ApiClient.token)
    }

    @Test
    fun theApiRefusesAServerWhoseCertificateNoAuthoritySigned() {
        // A self-signed certificate for localhost, which no authority has signed.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        MockWebServer().use { server ->
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            // The body would be a success if the handshake got through.
            server.enqueue(MockResponse().setBody("""{"ok":true,"data":{}}"""))
            val request = Request.Builder().url(server.url("/api/v1/users/me")).build()
            // The client's trust store does not include this certificate, so execute fails with
            // SSLException.
            assertThrows(SSLException::class.java) { ApiClient.okHttpClient.newCall(request).execute().close() }
        }
    }
}
