package com.lanlaro.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.api.QuickRegisterData
import com.lanlaro.app.data.model.User
import com.lanlaro.app.data.repository.ApiResult
import com.lanlaro.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {
    data class AuthState(
        val user: User? = null,
        val isLoggedIn: Boolean = false,
        val isLoading: Boolean = false,
        val error: String? = null,
        /** Username and password the server generated for a quick registration, shown until the user continues. */
        val quickCredentials: QuickRegisterData? = null,
    )

    private val _state = MutableStateFlow(AuthState(isLoggedIn = ApiClient.restoreSession()))
    val state: StateFlow<AuthState> = _state.asStateFlow()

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
            AuthRepository.logout()
            _state.value = AuthState()
        }
    }

    private fun loadCurrentUser() {
        viewModelScope.launch {
            when (val result = AuthRepository.currentUser()) {
                is ApiResult.Success -> _state.update { it.copy(user = result.data) }
                // The refresh token was refused too: the session is over.
                is ApiResult.Error -> if (ApiClient.token == null) _state.value = AuthState(error = result.message)
            }
        }
    }

    private fun authenticate(request: suspend () -> ApiResult<User>) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = request()) {
                is ApiResult.Success -> _state.value = AuthState(user = result.data, isLoggedIn = true)
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }
}
