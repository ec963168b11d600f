package com.lanlaro.app.ui.screens

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lanlaro.app.data.api.VaultItemDto
import com.lanlaro.app.viewmodel.VaultViewModel

/**
 * The private vault: its PIN, folders and items ([VaultScreenContent] draws each state). Photos and files are picked
 * from the device; passwords and notes are typed in a panel.
 */
@Composable
fun VaultScreen(viewModel: VaultViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val state = remember { mutableStateOf(viewModel.state.value) }
    LaunchedEffect(viewModel) { viewModel.state.collect { state.value = it } }
    val itemToDelete = remember { mutableStateOf<Any?>(null) }
    val showAddMenu = remember { mutableStateOf(false) }
    val addDialogType = remember { mutableStateOf<Any?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }
    val selectedFolder = remember { mutableStateOf(VaultFolder.ALL) }
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val folder = addDialogType.value as? VaultFolder
        showAddDialog.value = false
        if (uri != null && folder != null) {
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@rememberLauncherForActivityResult
            viewModel.addItem(folder, name, bytes, context.contentResolver.getType(uri))
        }
    }
    // Photos and files go straight to the picker; passwords and notes open the panel below.
    val addType = addDialogType.value as? VaultFolder
    if (showAddDialog.value && (addType == VaultFolder.PHOTOS || addType == VaultFolder.FILES)) {
        LaunchedEffect(addType) { pickFile.launch(if (addType == VaultFolder.PHOTOS) "image/*" else "*/*") }
    }
    if (showAddDialog.value && addType != null && addType != VaultFolder.PHOTOS && addType != VaultFolder.FILES) {
        VaultAddPanel(addType, showAddDialog) { name, value -> viewModel.addItem(addType, name, value.toByteArray(), "text/plain") }
        return
    }
    Scaffold(
        topBar = { VaultSurfaceTopBarWithBack(title = { VaultScreenLambda1(0).Content() }, onBack = onBack) { VaultScreenLambda1(12).Content() } },
        floatingActionButton = {
            VaultAddFab(onClick = if (state.value.isUnlocked) ({ showAddMenu.value = true }) else null) {
                VaultScreenLambda1(25).Content()
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        CompositionLocalProvider(LocalVaultReveal provides (state.value.revealed to viewModel::reveal)) {
            VaultScreenContent(itemToDelete, showAddMenu, addDialogType, showAddDialog, state, viewModel, selectedFolder)(padding)
        }
    }
    (itemToDelete.value as? VaultItemDto)?.let { item ->
        AlertDialog(
            onDismissRequest = { itemToDelete.value = null },
            title = { VaultScreenLambda1(26).Content() },
            text = { VaultScreenLambda(itemToDelete, 0).DeleteConfirmText() },
            confirmButton = { VaultDismissTextButton({ itemToDelete.value = null; viewModel.deleteItem(item) }) { VaultScreenLambda4.instance13(this) } },
            dismissButton = { VaultScreenLambda(itemToDelete, 0)() }
        )
    }
}

/** Types a password (with its service) or a note (with its title) into the vault. */
@Composable
private fun VaultAddPanel(folder: VaultFolder, showAddDialog: MutableState<Boolean>, onAdd: (String, String) -> Unit) {
    val name = remember { mutableStateOf("") }
    val value = remember { mutableStateOf("") }
    Scaffold(topBar = { VaultSurfaceTopBarWithBack(title = { VaultScreenLambda1(23).Content() }, onBack = { showAddDialog.value = false }) { VaultScreenLambda1(12).Content() } }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { VaultAddItemLabel(folder) }, singleLine = true)
            OutlinedTextField(value.value, { value.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp), label = { VaultAddItemValueLabel(folder) })
            Row(Modifier.padding(top = 16.dp)) {
                VaultDismissTextButton({ showAddDialog.value = false }) { VaultScreenLambda4.instance2(this) }
                Button(onClick = { showAddDialog.value = false; onAdd(name.value.trim(), value.value) }, enabled = name.value.isNotBlank() && value.value.isNotEmpty()) {
                    VaultScreenLambda4.instance11(this)
                }
            }
        }
    }
}
