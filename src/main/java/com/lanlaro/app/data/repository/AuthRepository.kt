/*
 * Wraps each account endpoint of ApiClient.authApi in call, which turns a Retrofit response into
 * ApiResult.Success with the envelope's data or ApiResult.Error with a showable message and the
 * HTTP status. Sign-in flows store the returned auth data with ApiClient.setSession before handing
 * back the user. Logout and a successful account deletion call ApiClient.clearSession. User
 * payloads go through AuthRepositoryKt.toUser, and list endpoints unwrap their list. Loads use the
 * error_load_failed fallback and actions use error_generic.
 */
package com.lanlaro.app.data.repository

import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.AuthData
import com.lanlaro.app.data.api.ChangePasswordRequest
import com.lanlaro.app.data.api.DeleteAccountRequest
import com.lanlaro.app.data.api.ForgotPasswordRequest
import com.lanlaro.app.data.api.UpdateProfileRequest
import com.lanlaro.app.data.api.LoginRequest
import com.lanlaro.app.data.api.QuickRegisterData
import com.lanlaro.app.data.api.QuickRegisterRequest
import com.lanlaro.app.data.api.RegisterRequest
import com.lanlaro.app.data.api.SubscriptionData
import com.lanlaro.app.data.model.User
import com.lanlaro.app.MarsApplication
import com.pandatalk.app.debug.R
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

/** Sign-in, registration and the current user, through ApiClient's auth service. */
object AuthRepository {

    /**
     * On success signIn stores the session and then returns the user; on failure the Error passes
     * through untouched.
     */
    suspend fun login(username: String, password: String): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.login(LoginRequest(username, password)) }
            .signIn()

    /**
     * Follows the same path as login, so the new account's auth data becomes the current session
     * right after registering.
     */
    suspend fun register(username: String, password: String, displayName: String): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.register(RegisterRequest(username, password, displayName))
        }.signIn()

    /** The server picks username and password; they come back once so the user can keep them. */
    suspend fun quickRegister(displayName: String): ApiResult<QuickRegisterData> {
        val result = call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.quickRegister(QuickRegisterRequest(displayName))
        }
        // The session is stored before returning, so the caller is already signed in while it
        // shows the generated credentials; an Error leaves any existing session alone.
        if (result is ApiResult.Success) ApiClient.setSession(result.data.session)
        return result
    }

    /**
     * The payload is converted with AuthRepositoryKt.toUser; an Error can be returned as it is
     * because it is an ApiResult<Nothing>.
     */
    suspend fun currentUser(): ApiResult<User> =
        when (val result = call(MarsApplication.getString(R.string.error_load_failed)) { ApiClient.authApi.me() }) {
            is ApiResult.Success -> ApiResult.Success(AuthRepositoryKt.toUser(result.data))
            is ApiResult.Error -> result
        }

    suspend fun subscription(): ApiResult<SubscriptionData> =
        call(MarsApplication.getString(R.string.error_load_failed)) { ApiClient.authApi.subscription() }

    /** Tells the server (best effort) and forgets the session here either way. */
    suspend fun logout() {
        // Any exception from the logout request, including a network failure, is swallowed, so the
        // local session is cleared on the next line in every case.
        runCatching { ApiClient.authApi.logout() }
        ApiClient.clearSession()
    }

    /** Uploads [file] as the profile picture; the user as the server now has it. */
    suspend fun uploadAvatar(file: File, mimeType: String): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) {
            // The form part is named "file" and carries the file's own name; a mimeType that does
            // not parse gives a null media type rather than an exception.
            val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mimeType.toMediaTypeOrNull()))
            ApiClient.authApi.uploadAvatar(part)
        }.toUser()

    suspend fun deleteAvatar(): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.deleteAvatar() }.toUser()

    suspend fun randomAvatar(): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.randomAvatar() }.toUser()

    suspend fun updateProfile(request: UpdateProfileRequest): ApiResult<User> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.updateProfile(request) }.toUser()

    /**
     * The third argument goes into the request as its code; success only needs the reply's data to
     * be non-null, and its content is not read.
     */
    suspend fun changePassword(current: String, new: String, code: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.changePassword(ChangePasswordRequest(current, new, code))
        }

    suspend fun forgotPassword(login: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.forgotPassword(ForgotPasswordRequest(login)) }

    /** Deletes the account on the server; the session ends here once it is gone. */
    suspend fun deleteAccount(password: String, code: String): ApiResult<Any> {
        val result = call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.deleteAccount(DeleteAccountRequest(password, code))
        }
        // Only a successful deletion clears the session; on Error the user stays signed in.
        if (result is ApiResult.Success) ApiClient.clearSession()
        return result
    }

    /**
     * The list is taken from the reply's users field and each entry is converted to User; an empty
     * list is still a Success.
     */
    suspend fun blockedUsers(): ApiResult<List<User>> =
        when (val result = call(MarsApplication.getString(R.string.error_load_failed)) { ApiClient.authApi.blockedUsers() }) {
            is ApiResult.Success -> ApiResult.Success(result.data.users.map { AuthRepositoryKt.toUser(it) })
            is ApiResult.Error -> result
        }

    suspend fun unblockUser(userId: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.unblockUser(userId) }

    suspend fun sessions(): ApiResult<List<com.lanlaro.app.data.model.Session>> =
        when (val result = call(MarsApplication.getString(R.string.error_load_failed)) { ApiClient.authApi.sessions() }) {
            is ApiResult.Success -> ApiResult.Success(result.data.sessions)
            is ApiResult.Error -> result
        }

    suspend fun terminateSession(sessionId: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.terminateSession(sessionId) }

    suspend fun terminateOtherSessions(): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.terminateOtherSessions() }

    suspend fun linkDevice(token: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.linkDevice(com.lanlaro.app.data.api.LinkDeviceRequest(token))
        }

    suspend fun setupTwoFactor(): ApiResult<com.lanlaro.app.data.api.TwoFactorSetupData> =
        call(MarsApplication.getString(R.string.error_generic)) { ApiClient.authApi.setupTwoFactor() }

    suspend fun verifyTwoFactor(code: String): ApiResult<com.lanlaro.app.data.api.NewBackupCodesData> =
        call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.verifyTwoFactor(com.lanlaro.app.data.api.TwoFactorCodeRequest(code))
        }

    suspend fun disableTwoFactor(code: String): ApiResult<Any> =
        call(MarsApplication.getString(R.string.error_generic)) {
            ApiClient.authApi.disableTwoFactor(com.lanlaro.app.data.api.TwoFactorCodeRequest(code))
        }

    suspend fun backupCodes(): ApiResult<com.lanlaro.app.data.api.BackupCodesData> =
        call(MarsApplication.getString(R.string.error_load_failed)) { ApiClient.authApi.backupCodes() }

    /**
     * Converts the user payload of a Success and passes an Error through unchanged, keeping its
     * message and HTTP code.
     */
    private fun ApiResult<com.lanlaro.app.data.model.UserData>.toUser(): ApiResult<User> = when (this) {
        is ApiResult.Success -> ApiResult.Success(AuthRepositoryKt.toUser(data))
        is ApiResult.Error -> this
    }

    /**
     * The session is stored before the user is returned, so it is in place before the caller sees
     * the Success.
     */
    private fun ApiResult<AuthData>.signIn(): ApiResult<User> = when (this) {
        is ApiResult.Success -> {
            ApiClient.setSession(data)
            ApiResult.Success(AuthRepositoryKt.toUser(data.user!!))
        }
        is ApiResult.Error -> this
    }

    /** Runs one API call: its data, or the server's message (or [fallback]) fit to show. */
    suspend fun <T> call(fallback: String, request: suspend () -> Response<ApiResponse<T>>): ApiResult<T> =
        try {
            val response = request()
            val data = response.body()?.data
            // A 2xx reply whose envelope has no data still counts as an Error: a 200 with a null
            // body gives Error(message, 200). The server code field is left null here.
            if (response.isSuccessful && data != null) {
                ApiResult.Success(data)
            } else {
                ApiResult.Error(AuthRepositoryKt.parseErrorMessage(response, fallback), response.code())
            }
        } catch (e: Exception) {
            // Any exception thrown while making the request, such as no connection, becomes an
            // Error built from the error_network text rather than from fallback.
            AuthRepositoryKt.apiErrorResult(MarsApplication.getString(R.string.error_network), e)
        }

}
