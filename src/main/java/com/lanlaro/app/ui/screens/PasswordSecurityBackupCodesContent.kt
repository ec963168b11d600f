/*
 * Renders backup codes as monospace chips with rounded, filled backgrounds, emitted into whatever
 * flow row is composing the call. The kind fixed at construction picks the source. Kind 0 draws
 * each entry of backupCodes as is. Any other kind draws backupCodesDetail entries, reformatting
 * each id and restyling codes marked used. Because invoke is composable, it reads the lists from
 * the tfaState snapshot the instance was built with.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The opt-in is needed because FlowRowScope is an experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
class PasswordSecurityBackupCodesContent(
    val tfaState: com.lanlaro.app.viewmodel.AuthViewModel.TwoFactorState,
    val kind: Int
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope
    ) {
        // Only 0 selects the plain list; every other value, negative ones included, falls to the
        // detailed branch.
        when (kind) {
            0 -> {
                // Plain backup codes, shown as they are.
                tfaState.backupCodes.forEach { code ->
                    Text(
                        text = code,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.secondaryContainer)
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                    )
                }
            }
            else -> {
                // Detailed codes shown as XXXX-XXXX; used ones are dimmed and struck through.
                tfaState.backupCodesDetail.forEach { code ->
                    val formatted = code.id.take(4).uppercase() + "-" + code.id.drop(4).take(4).uppercase()
                    // Example: id "abcd1234xyz" becomes "ABCD-1234", because characters past the
                    // eighth are dropped. A three-character id gives "ABC-", since take and drop
                    // never throw on short strings.
                    Text(
                        text = formatted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = if (code.used) {
                            MaterialTheme.colorScheme.outlineVariant
                        } else {
                            MaterialTheme.colorScheme.onBackground
                        },
                        fontFamily = FontFamily.Monospace,
                        textDecoration = if (code.used) TextDecoration.LineThrough else null,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.secondaryContainer)
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}
