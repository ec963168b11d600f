/*
 * Acts as a no-argument click handler that turns the current backup codes into plain text and
 * starts a save request. The text is stored in codesToSave before launch, so whatever handles the
 * launcher's result can read it once the user picks a destination.
 */
package com.lanlaro.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class PasswordSecuritySaveCodesAction(
    val tfaState: com.lanlaro.app.viewmodel.AuthViewModel.TwoFactorState,
    val saveCodesLauncher: ManagedActivityResultLauncher<String, *>,
    val codesToSave: MutableState<String?>,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        // Builds the backup codes text, then lets the user pick where to save it.
        val fileContent = when (kind) {
            // Kind 0 writes the raw codes one per line; any other kind writes the reformatted ids
            // plus a count.
            0 -> buildString {
                append("Panda Talk — 2FA Backup Codes\n\n")
                append(tfaState.backupCodes.joinToString("\n"))
                append("\n\nEach code can only be used once.\n")
            }
            else -> buildString {
                append("Panda Talk — 2FA Backup Codes\n\n")
                // Ids are reformatted exactly as the chips show them, so the file matches the
                // screen.
                append(
                    tfaState.backupCodesDetail.joinToString("\n") { code ->
                        code.id.take(4).uppercase() + "-" + code.id.drop(4).take(4).uppercase()
                    }
                )
                append("\n\n")
                // Both counts come straight from state, not from counting used flags in the list.
                append(tfaState.backupCodesRemaining)
                append(" of ")
                append(tfaState.backupCodesTotal)
                append(" codes remaining.\n")
            }
        }
        // This must be set before launch, or the result handling would read stale or null content.
        codesToSave.value = fileContent
        // The string is the suggested file name passed as the launcher input.
        saveCodesLauncher.launch("lanlaro_backup_codes.txt")
    }
}
