package com.lanlaro.app.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaro.app.data.api.VaultItemDto
import com.lanlaro.app.ui.screens.VaultFolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

data class VaultUiState(
    val isLoading: Boolean = false,
    // Loading the vault failed; the screen offers a retry
    val error: String? = null,
    val hasPin: Boolean = false,
    // The user is choosing the vault's first PIN
    val isPinSetupMode: Boolean = false,
    val isUnlocked: Boolean = false,
    // A wrong PIN or a refused action, shown on the PIN screens
    val actionError: String? = null,
    val items: List<VaultItemDto> = emptyList(),
    val total: Int = 0,
    // Bytes used by the vault
    val storageUsed: Long = 0,
    val hasMore: Boolean = false
)

/** The private vault: its PIN, lock state and the items of the selected folder. */
class VaultViewModel : ViewModel() {
    private val _state = MutableStateFlow(VaultUiState())
    val state: StateFlow<VaultUiState> = _state.asStateFlow()

    fun startSetup() = _state.update { it.copy(isPinSetupMode = true, actionError = null) }

    fun cancelSetup() = _state.update { it.copy(isPinSetupMode = false, actionError = null) }

    /** Sets the vault's first PIN and unlocks it. */
    fun submitPin(pin: String): Unit = TODO("issue 8")

    fun unlock(pin: String): Unit = TODO("issue 8")

    fun selectFolder(folder: VaultFolder): Unit = TODO("issue 8")

    fun loadMore(folder: VaultFolder): Unit = TODO("issue 8")

    fun retry(folder: VaultFolder): Unit = TODO("issue 8")
}
