package com.lanlaro.app.viewmodel

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlaro.app.MarsApplication
import com.lanlaro.app.data.AccountVault
import com.lanlaro.app.data.SavedAccount
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.AuthData
import com.lanlaro.app.data.api.QuickRegisterData
import com.lanlaro.app.data.api.UpdateProfileRequest
import com.lanlaro.app.data.model.BackupCode
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.model.UserData
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.AuthRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An account signed in on this device, offered by the account switcher. */
data class SavedSession(
    val userId: String,
    val username: String = "",
    val displayName: String = "",
    val avatarUrl: String? = null
)

class AuthViewModel : ViewModel() {
    data class AuthState(
        val user: User? = null,
        val isLoggedIn: Boolean = false,
        val isLoading: Boolean = false,
        val error: String? = null,
        /** Username and password the server generated for a quick registration, shown until the user continues. */
        val quickCredentials: QuickRegisterData? = null,
    )

    /** The user's plan; "free" until the server says otherwise. */
    data class SubscriptionState(
        val tier: String = "free",
        val expiresAt: String? = null,
        val isLoading: Boolean = false,
        val error: String? = null
    )

    data class DeleteAccountState(
        val isLoading: Boolean = false,
        val error: String? = null
    )

    /** Where the two-factor setup or removal flow stands. */
    enum class TwoFactorStep { IDLE, SETUP, VERIFY, BACKUP_CODES, DISABLE }

    data class TwoFactorState(
        val step: TwoFactorStep = TwoFactorStep.IDLE,
        val isLoading: Boolean = false,
        val error: String? = null,
        // Codes just generated, shown once
        val backupCodes: List<String> = emptyList(),
        // The account's codes and whether each has been used
        val backupCodesDetail: List<BackupCode> = emptyList(),
        val backupCodesRemaining: Int = 0,
        val backupCodesTotal: Int = 0,
        // The new secret (base32) to put in an authenticator app during SETUP
        val secret: String? = null
    )

    data class NotificationSettingsState(
        val notificationsEnabled: Boolean = true,
        val soundEnabled: Boolean = true,
        val vibrationEnabled: Boolean = true,
        val inAppSounds: Boolean = true,
        // "always", "when_unlocked" or "never"
        val previewMode: String = "always",
        // One of SOUND_IDS
        val soundType: String = "default",
        // The last load or save that failed, shown on the notifications screen
        val error: String? = null
    )

    /** The change-password form's last attempt. */
    data class PasswordChangeState(
        val isChanging: Boolean = false,
        val success: Boolean = false,
        val error: String? = null
    )

    /** A password-reset request: sent once the server has recorded it. */
    data class ForgotPasswordState(
        val isSending: Boolean = false,
        val sent: Boolean = false,
        val error: String? = null
    )

    private val _state = MutableStateFlow(AuthState(isLoggedIn = ApiClient.restoreSession()))
    val state: StateFlow<AuthState> = _state.asStateFlow()

    private val _subscriptionState = MutableStateFlow(SubscriptionState())
    val subscriptionState: StateFlow<SubscriptionState> = _subscriptionState.asStateFlow()

    init {
        if (_state.value.isLoggedIn) loadCurrentUser()
    }

    fun login(username: String, password: String) = authenticate { AuthRepository.login(username.trim(), password) }

    fun register(username: String, password: String, displayName: String) =
        authenticate { AuthRepository.register(username.trim(), password, displayName.trim()) }

    fun quickRegister(displayName: String) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = AuthRepository.quickRegister(displayName.trim())) {
                is ApiResult.Success -> _state.update { it.copy(isLoading = false, quickCredentials = result.data) }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** Leaves the generated-credentials view and enters the app with the new account. */
    fun finishQuickRegister() {
        _state.update { it.copy(quickCredentials = null, isLoggedIn = true) }
        loadCurrentUser()
    }

    fun clearError() = _state.update { it.copy(error = null) }

    fun logout() {
        viewModelScope.launch {
            val userId = ApiClient.userId
            AuthRepository.logout()
            MarsApplication.appContext?.let { context -> userId?.let { AccountVault.removeAccount(context, it) } }
            _state.value = AuthState()
        }
    }

    fun loadSubscriptionState() {
        _subscriptionState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = AuthRepository.subscription()) {
                is ApiResult.Success -> {
                    _subscriptionState.value = SubscriptionState(result.data.tier, result.data.expiresAt)
                    // The screens read the plan from the signed-in user
                    _state.update { it.copy(user = it.user?.copy(subscriptionTier = result.data.tier)) }
                }
                is ApiResult.Error -> _subscriptionState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    private val _passwordChangeState = MutableStateFlow(PasswordChangeState())
    val passwordChangeState: StateFlow<PasswordChangeState> = _passwordChangeState.asStateFlow()

    private val _forgotPasswordState = MutableStateFlow(ForgotPasswordState())
    val forgotPasswordState: StateFlow<ForgotPasswordState> = _forgotPasswordState.asStateFlow()

    private val _deleteAccountState = MutableStateFlow(DeleteAccountState())
    val deleteAccountState: StateFlow<DeleteAccountState> = _deleteAccountState.asStateFlow()

    private val _blockedUsers = MutableStateFlow<List<User>>(emptyList())
    val blockedUsers: StateFlow<List<User>> = _blockedUsers.asStateFlow()
    // What went wrong loading the blocked list or unblocking, shown on that list
    private val _blockedUsersError = MutableStateFlow<String?>(null)
    val blockedUsersError: StateFlow<String?> = _blockedUsersError.asStateFlow()

    /** Uploads the picked picture (already checked by the screen) as the profile picture. */
    fun updateProfilePicture(context: Context, uri: Uri) = editProfile {
        val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
        val file = withContext(Dispatchers.IO) {
            File.createTempFile("avatar", "." + mimeType.substringAfter('/'), context.cacheDir).also { file ->
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        try {
            AuthRepository.uploadAvatar(file, mimeType)
        } finally {
            file.delete()
        }
    }

    fun removeProfilePicture() = editProfile { AuthRepository.deleteAvatar() }

    fun randomProfilePicture() = editProfile { AuthRepository.randomAvatar() }

    private val _tfaState = MutableStateFlow(TwoFactorState())
    val tfaState: StateFlow<TwoFactorState> = _tfaState.asStateFlow()

    /** Where the two-factor flow stands; IDLE also forgets the codes shown once. */
    fun setTwoFactorStep(step: TwoFactorStep) = _tfaState.update {
        if (step == TwoFactorStep.IDLE) TwoFactorState() else it.copy(step = step, error = null)
    }

    /** Asks the server for a new secret; 2FA is on only once a code from it is verified. */
    fun startTwoFactorSetup() = twoFactorRequest({ AuthRepository.setupTwoFactor() }) { state, data ->
        state.copy(step = TwoFactorStep.SETUP, secret = data.secret)
    }

    /** Confirms the setup with a code; the backup codes come back once, to be shown and saved. */
    fun verifyTwoFactor(code: String) = twoFactorRequest({ AuthRepository.verifyTwoFactor(code.trim()) }) { state, data ->
        loadCurrentUser()
        state.copy(step = TwoFactorStep.BACKUP_CODES, secret = null, backupCodes = data.backupCodes)
    }

    /** Turns 2FA off with a current code or an unused backup code. */
    fun disableTwoFactor(code: String) = twoFactorRequest({ AuthRepository.disableTwoFactor(code.trim()) }) { _, _ ->
        loadCurrentUser()
        TwoFactorState()
    }

    /** The account's backup codes, used ones included. */
    fun loadBackupCodes() = twoFactorRequest({ AuthRepository.backupCodes() }) { state, data ->
        state.copy(
            step = TwoFactorStep.BACKUP_CODES, backupCodes = emptyList(), backupCodesDetail = data.codes,
            backupCodesRemaining = data.remaining, backupCodesTotal = data.total
        )
    }

    private fun <T> twoFactorRequest(request: suspend () -> ApiResult<T>, onSuccess: (TwoFactorState, T) -> TwoFactorState) {
        _tfaState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Success -> _tfaState.update { onSuccess(it.copy(isLoading = false), result.data) }
                is ApiResult.Error -> _tfaState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** Saves the changed profile fields; null ones stay as they are. */
    fun updateProfile(displayName: String?, bio: String?, username: String?) =
        editProfile { AuthRepository.updateProfile(UpdateProfileRequest(displayName = displayName, bio = bio, username = username)) }

    /** A null email removes the address. */
    fun updateEmail(email: String?) = editProfile { AuthRepository.updateProfile(UpdateProfileRequest(email = email ?: "")) }

    fun changePassword(current: String, new: String, code: String) {
        _passwordChangeState.value = PasswordChangeState(isChanging = true)
        viewModelScope.launch {
            _passwordChangeState.value = when (val result = AuthRepository.changePassword(current, new, code)) {
                is ApiResult.Success -> PasswordChangeState(success = true)
                is ApiResult.Error -> PasswordChangeState(error = result.message)
            }
        }
    }

    fun clearPasswordChangeState() {
        if (!_passwordChangeState.value.isChanging) _passwordChangeState.value = PasswordChangeState()
    }

    /** Asks the server to send a reset link for the account with this username or email. */
    fun requestPasswordReset(login: String) {
        _forgotPasswordState.value = ForgotPasswordState(isSending = true)
        viewModelScope.launch {
            _forgotPasswordState.value = when (val result = AuthRepository.forgotPassword(login.trim())) {
                is ApiResult.Success -> ForgotPasswordState(sent = true)
                is ApiResult.Error -> ForgotPasswordState(error = result.message)
            }
        }
    }

    /** Deletes the account for good; once done the app is signed out. */
    fun deleteAccount(password: String, code: String) {
        _deleteAccountState.value = DeleteAccountState(isLoading = true)
        viewModelScope.launch {
            val userId = ApiClient.userId
            when (val result = AuthRepository.deleteAccount(password, code)) {
                is ApiResult.Success -> {
                    MarsApplication.appContext?.let { context -> userId?.let { AccountVault.removeAccount(context, it) } }
                    _deleteAccountState.value = DeleteAccountState()
                    _state.value = AuthState()
                }
                is ApiResult.Error -> _deleteAccountState.value = DeleteAccountState(error = result.message)
            }
        }
    }

    /** The plans billing offers, and the outcome of the last checkout (null: none, or it was paid). */
    data class PlansState(
        val plans: List<com.lanlaro.app.data.api.PlanData> = emptyList(),
        val notPaid: Boolean = false,
        val error: String? = null
    )

    private val _plansState = MutableStateFlow(PlansState())
    val plansState: StateFlow<PlansState> = _plansState.asStateFlow()

    fun loadPlans() {
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call { plans() }) {
                is ApiResult.Success -> _plansState.update { it.copy(plans = result.data, error = null) }
                is ApiResult.Error -> _plansState.update { it.copy(error = result.message) }
            }
        }
    }

    /** Pays for [planId]; the plan shown is the one the server then reports, so an unpaid checkout changes nothing. */
    fun subscribe(planId: String) {
        viewModelScope.launch {
            when (val result = com.lanlaro.app.data.api.SettingsRepository.call { checkout(com.lanlaro.app.data.api.CheckoutRequest(planId)) }) {
                is ApiResult.Success -> _plansState.update { it.copy(notPaid = result.data.status != "paid", error = null) }
                is ApiResult.Error -> _plansState.update { it.copy(error = result.message) }
            }
            loadSubscriptionState()
        }
    }

    private val _notificationSettings = MutableStateFlow(NotificationSettingsState())
    val notificationSettings: StateFlow<NotificationSettingsState> = _notificationSettings.asStateFlow()

    fun loadNotificationSettings() = notificationRequest { notificationSettings() }

    /** Saves one notification setting ([key] as NotificationSettingsScreen names it); the screen shows what the server kept. */
    fun updateNotificationSetting(key: String, value: Any) = notificationRequest { updateNotificationSettings(mapOf(key to value)) }

    /** Notification-settings requests: an answer older than one already shown can't undo a newer change. */
    private val notificationOrder = AnswerOrder()

    private fun notificationRequest(request: suspend com.lanlaro.app.data.api.SettingsApi.() -> retrofit2.Response<com.lanlaro.app.data.api.ApiResponse<com.lanlaro.app.data.api.NotificationSettingsData>>) {
        val turn = notificationOrder.ask()
        viewModelScope.launch {
            val result = com.lanlaro.app.data.api.SettingsRepository.call(request)
            if (!notificationOrder.isNewest(turn)) return@launch
            when (result) {
                is ApiResult.Success -> _notificationSettings.value = result.data.let {
                    NotificationSettingsState(it.enabled, it.soundEnabled, it.vibrationEnabled, it.inAppSounds, it.previewMode, it.soundType)
                }
                is ApiResult.Error -> _notificationSettings.update { it.copy(error = result.message) }
            }
        }
    }

    fun loadBlockedUsers() {
        viewModelScope.launch {
            when (val result = AuthRepository.blockedUsers()) {
                is ApiResult.Success -> { _blockedUsers.value = result.data; _blockedUsersError.value = null }
                is ApiResult.Error -> _blockedUsersError.value = result.message
            }
        }
    }

    fun unblockUser(userId: String) {
        viewModelScope.launch {
            when (val result = AuthRepository.unblockUser(userId)) {
                is ApiResult.Success -> _blockedUsers.update { users -> users.filter { it.id != userId } }
                is ApiResult.Error -> _blockedUsersError.value = result.message
            }
        }
    }

    /** Runs one profile change: the user as the server returns it, or its error in the auth state. */
    private fun editProfile(request: suspend () -> ApiResult<User>) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = try {
                request()
            } catch (e: Exception) {
                ApiResult.Error(MarsApplication.getString(com.pandatalk.app.debug.R.string.error_generic))
            }
            when (result) {
                is ApiResult.Success -> {
                    _state.update { it.copy(isLoading = false, user = result.data) }
                    keepAccount(result.data)
                }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** The accounts signed in on this device. */
    suspend fun getSavedSessions(): List<SavedSession> {
        val context = MarsApplication.appContext ?: return emptyList()
        return AccountVault.loadAccounts(context).mapNotNull { account ->
            val userId = account.user_id ?: return@mapNotNull null
            SavedSession(userId, account.username.orEmpty(), account.display_name.orEmpty(), account.avatar_url)
        }
    }

    /** Makes the saved account [userId] the signed-in one; the current one stays saved to switch back to. */
    suspend fun switchAccount(userId: String): Result<Unit> {
        val context = MarsApplication.appContext ?: return Result.failure(IllegalStateException("no context"))
        val account = AccountVault.loadAccounts(context).firstOrNull { it.user_id == userId && it.access_token != null }
            ?: return Result.failure(IllegalArgumentException("No saved session for this account"))
        val previous = AuthData(ApiClient.token.orEmpty(), ApiClient.refreshToken.orEmpty(), 0, null)
        val previousUser = ApiClient.userId
        ApiClient.setSession(AuthData(account.access_token!!, account.refresh_token.orEmpty(), 0, UserData(id = userId)))
        return when (val result = AuthRepository.currentUser()) {
            is ApiResult.Success -> {
                _state.value = AuthState(user = result.data, isLoggedIn = true)
                Result.success(Unit)
            }
            is ApiResult.Error -> {
                // The saved session is over: drop it and stay on the current account.
                AccountVault.removeAccount(context, userId)
                ApiClient.setSession(previous.copy(user = previousUser?.let { UserData(id = it) }))
                Result.failure(IllegalStateException(result.message))
            }
        }
    }

    /** Keeps the current account saved and opens sign-in for another one, without ending this session. */
    suspend fun startAddAccount(activity: ComponentActivity) {
        accountBeforeAdd = ApiClient.userId
        ApiClient.clearSession()
        _state.value = AuthState()
    }

    /** The account signed in when "Add account" opened sign-in: going back from sign-in returns to it. */
    var accountBeforeAdd: String? = null
        private set

    suspend fun returnToAccountBeforeAdd() {
        accountBeforeAdd?.let { if (switchAccount(it).isSuccess) accountBeforeAdd = null }
    }

    private fun loadCurrentUser() {
        viewModelScope.launch {
            when (val result = AuthRepository.currentUser()) {
                is ApiResult.Success -> {
                    _state.update { it.copy(user = result.data) }
                    keepAccount(result.data)
                    loadSubscriptionState()
                }
                // The refresh token was refused too: the session is over.
                is ApiResult.Error -> if (ApiClient.token == null) _state.value = AuthState(error = result.message)
            }
        }
    }

    private fun authenticate(request: suspend () -> ApiResult<User>) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Success -> {
                    _state.value = AuthState(user = result.data, isLoggedIn = true)
                    accountBeforeAdd = null
                    keepAccount(result.data)
                    loadSubscriptionState()
                }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** Saves the signed-in account on the device, for the account switcher. */
    private fun keepAccount(user: User) {
        val context = MarsApplication.appContext ?: return
        AccountVault.saveAccount(
            context,
            SavedAccount(user.id, user.username, user.displayName, user.avatarUrl, ApiClient.token, ApiClient.refreshToken)
        )
    }
}
