package com.lanlaro.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanlaro.app.data.api.ApiResponse
import com.lanlaro.app.data.api.NewVaultItem
import com.lanlaro.app.data.api.SettingsApi
import com.lanlaro.app.data.api.SettingsRepository
import com.lanlaro.app.data.api.VaultOpened
import com.lanlaro.app.data.api.VaultPinRequest
import com.lanlaro.app.data.repository.ApiResult
import java.util.Base64
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Response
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
    val hasMore: Boolean = false,
    // Secrets shown (item id -> text) of the password and note items the user chose to show
    val revealed: Map<String, String> = emptyMap()
)

/** The private vault: its PIN, lock state and the items of the selected folder. */
class VaultViewModel : ViewModel() {
    private val _state = MutableStateFlow(VaultUiState())
    val state: StateFlow<VaultUiState> = _state.asStateFlow()

    fun startSetup() = _state.update { it.copy(isPinSetupMode = true, actionError = null) }

    fun cancelSetup() = _state.update { it.copy(isPinSetupMode = false, actionError = null) }

    // The token the PIN opened the vault with; null while locked.
    private var vaultToken: String? = null
    // Where the next page of the folder starts; null once the last one is in.
    private var cursor: String? = null

    init {
        retry(VaultFolder.ALL)
    }

    /** Sets the vault's first PIN and unlocks it. */
    fun submitPin(pin: String) = open(pin) { setVaultPin(it) }

    fun unlock(pin: String) = open(pin) { unlockVault(it) }

    private fun open(pin: String, request: suspend SettingsApi.(VaultPinRequest) -> Response<ApiResponse<VaultOpened>>) {
        viewModelScope.launch {
            when (val result = SettingsRepository.call { request(VaultPinRequest(pin)) }) {
                is ApiResult.Success -> {
                    vaultToken = result.data.vaultToken
                    _state.update { it.copy(hasPin = true, isPinSetupMode = false, isUnlocked = true, actionError = null) }
                    selectFolder(VaultFolder.ALL)
                }
                is ApiResult.Error -> _state.update { it.copy(actionError = result.message) }
            }
        }
    }

    fun selectFolder(folder: VaultFolder) {
        cursor = null
        loadPage(folder, append = false)
    }

    fun loadMore(folder: VaultFolder) {
        if (cursor != null) loadPage(folder, append = true)
    }

    /** Loads the vault again from the start: whether it has a PIN, and the folder's items when it is open. */
    fun retry(folder: VaultFolder) {
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = SettingsRepository.call { vaultStatus() }) {
                is ApiResult.Success -> {
                    _state.update { it.copy(isLoading = false, hasPin = result.data.hasPin) }
                    if (vaultToken != null) selectFolder(folder)
                }
                is ApiResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    // The page load running; a new one replaces it, so a slower answer for another folder never lands last.
    private var pageJob: Job? = null
    // The folder last loaded: an added item shows in it.
    private var currentFolder = VaultFolder.ALL

    private fun loadPage(folder: VaultFolder, append: Boolean) {
        pageJob?.cancel()
        currentFolder = folder
        pageJob = viewModelScope.launch {
            val result = SettingsRepository.call { vaultItems(vaultToken, folder.itemType, cursor) }
            // A replaced load ends here, whatever its answer.
            if (!isActive) return@launch
            when (result) {
                is ApiResult.Success -> {
                    cursor = result.data.nextCursor
                    _state.update {
                        it.copy(
                            items = if (append) it.items + result.data.items else result.data.items, total = result.data.total,
                            storageUsed = result.data.storageUsed, hasMore = result.data.nextCursor != null, error = null
                        )
                    }
                }
                is ApiResult.Error -> _state.update { it.copy(error = result.message) }
            }
        }
    }

    /** Adds an item to [folder] (not ALL) with [content] (a file, or the password or note text). */
    fun addItem(folder: VaultFolder, name: String, content: ByteArray, mimeType: String?) {
        viewModelScope.launch {
            val item = NewVaultItem(folder.itemType!!, name, Base64.getEncoder().encodeToString(content), mimeType)
            when (val result = SettingsRepository.call { addVaultItem(vaultToken, item) }) {
                is ApiResult.Success -> selectFolder(currentFolder)
                is ApiResult.Error -> _state.update { it.copy(actionError = result.message) }
            }
        }
    }

    fun deleteItem(item: VaultItemDto) {
        viewModelScope.launch {
            when (val result = SettingsRepository.call { deleteVaultItem(vaultToken, item.id) }) {
                is ApiResult.Success -> _state.update { state ->
                    state.copy(items = state.items - item, total = state.total - 1, storageUsed = state.storageUsed - item.size, revealed = state.revealed - item.id)
                }
                is ApiResult.Error -> _state.update { it.copy(actionError = result.message) }
            }
        }
    }

    /** Fetches a password or note item's text, for the screen to show. */
    fun reveal(item: VaultItemDto) {
        if (item.id in _state.value.revealed) return
        viewModelScope.launch {
            when (val result = SettingsRepository.call { vaultItemContent(vaultToken, item.id) }) {
                is ApiResult.Success -> _state.update { it.copy(revealed = it.revealed + (item.id to String(Base64.getDecoder().decode(result.data.content)))) }
                is ApiResult.Error -> _state.update { it.copy(actionError = result.message) }
            }
        }
    }
}

/** The item type the server files a folder's items under; null for ALL. */
val VaultFolder.itemType: String?
    get() = when (this) {
        VaultFolder.ALL -> null
        VaultFolder.PHOTOS -> "photo"
        VaultFolder.FILES -> "file"
        VaultFolder.PASSWORDS -> "password"
        VaultFolder.NOTES -> "note"
    }
