/*
 * Lays out the body of the password and security screen as one scrolling column: a change-password
 * card, then a two-factor card. All text inputs and visibility toggles live in MutableState
 * holders owned by the caller. Each of the four text edits writes its holder and then calls
 * onClearPasswordChangeState, so old outcome messages can be reset while the user types.
 * Validation flags, busy flags and outcome messages arrive as plain values, so the cards show them
 * rather than recompute them. Actions leave only through callbacks: onChangePassword from the
 * button, onSetup2FA or onSetTfaStep from the switch, and onLoadBackupCodes from the backup codes
 * row.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.theme.ErrorRed
import com.lanlaro.app.ui.theme.SuccessGreen
import com.pandatalk.app.debug.R

/**
 * Scaffold content of the password & security screen: the change-password form
 * and the two-factor authentication settings.
 */
class PasswordSecurityScreen12(
    val scrollState: androidx.compose.foundation.ScrollState,
    val currentPassword: MutableState<String>,
    val onClearPasswordChangeState: () -> Unit,
    val showCurrentPassword: MutableState<Boolean>,
    val newPassword: MutableState<String>,
    val showNewPassword: MutableState<Boolean>,
    val confirmPassword: MutableState<String>,
    val showConfirmPassword: MutableState<Boolean>,
    val passwordMinLength: Boolean,
    val passwordHasUpper: Boolean,
    val passwordHasLower: Boolean,
    val passwordHasNumber: Boolean,
    val passwordsMatch: Boolean,
    val twoFactorEnabled: Boolean,
    val passwordChangeCode: MutableState<String>,
    val passwordChangeSuccess: Boolean,
    val passwordChangeError: String?,
    val onChangePassword: (String, String, String) -> Unit,
    val canSubmitPassword: Boolean,
    val isChangingPassword: Boolean,
    val onLoadBackupCodes: () -> Unit,
    val onSetup2FA: () -> Unit,
    val onSetTfaStep: (com.lanlaro.app.viewmodel.AuthViewModel.TwoFactorStep) -> Unit,
    val tfaState: com.lanlaro.app.viewmodel.AuthViewModel.TwoFactorState
) {
    /**
     * Runs in composition with the scaffold's inner padding. It reads the MutableState values
     * directly, so any write through them recomposes this body.
     */
    @Composable
    operator fun invoke(
        padding: PaddingValues
    ) {
        // Modifier order matters. Scaffold padding comes before verticalScroll, so the scroll area
        // stays clear of the bars. The 16dp padding comes after it, so that inset scrolls along
        // with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Password change ──
            SectionLabel(stringResource(R.string.section_change_password))
            Spacer(modifier = Modifier.height(8.dp))

            // Clip comes before background so the rounded shape bounds the fill; in the reverse
            // order the fill would paint square corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // ── Current Password field ──
                SecurityPasswordField(
                    value = currentPassword.value,
                    onValueChange = { currentPassword.value = it
                        onClearPasswordChangeState()
                    },
                    label = stringResource(R.string.label_current_password),
                    visible = showCurrentPassword.value,
                    onToggleVisibility = { showCurrentPassword.value = !showCurrentPassword.value }
                )

                // Each field keeps its own visibility flag, so revealing one password leaves the
                // other two hidden.
                Spacer(modifier = Modifier.height(12.dp))

                // ── New Password field ──
                SecurityPasswordField(
                    value = newPassword.value,
                    onValueChange = { newPassword.value = it
                        onClearPasswordChangeState()
                    },
                    label = stringResource(R.string.label_new_password),
                    visible = showNewPassword.value,
                    onToggleVisibility = { showNewPassword.value = !showNewPassword.value }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // ── Confirm Password field ──
                SecurityPasswordField(
                    value = confirmPassword.value,
                    onValueChange = { confirmPassword.value = it
                        onClearPasswordChangeState()
                    },
                    label = stringResource(R.string.label_confirm_new_password),
                    visible = showConfirmPassword.value,
                    onToggleVisibility = { showConfirmPassword.value = !showConfirmPassword.value}
                )

                // ── Password requirements (live validation) ──
                if (newPassword.value.isNotBlank()) {
                    // The enclosing check hides the whole requirement list while the new password
                    // is blank, including whitespace-only input, so an empty form shows no unmet
                    // rules.
                    Spacer(modifier = Modifier.height(12.dp))
                    // Each met flag is passed in ready-made; changing a rule means changing where
                    // these booleans are derived, not this layout.
                    PasswordRequirement(
                        stringResource(R.string.requirement_8_chars),
                        met = passwordMinLength
                    )
                    PasswordRequirement(
                        stringResource(R.string.requirement_uppercase),
                        met = passwordHasUpper
                    )
                    PasswordRequirement(
                        stringResource(R.string.requirement_lowercase),
                        met = passwordHasLower
                    )
                    PasswordRequirement(
                        stringResource(R.string.requirement_number),
                        met = passwordHasNumber
                    )
                    // The match row waits for a non-blank confirmation, so typing only the new
                    // password shows no mismatch. When shown, a mismatch is also flagged as a
                    // warning, not only as unmet.
                    if (confirmPassword.value.isNotBlank()) {
                        PasswordRequirement(
                            stringResource(R.string.requirement_match),
                            met = passwordsMatch,
                            warning = !passwordsMatch
                        )
                    }
                }

                // ── 2FA authorization code (only when 2FA is enabled) ──
                if (twoFactorEnabled) {
                    // The code field is shown only while 2FA is on. passwordChangeCode keeps its
                    // text if 2FA is later turned off, which is why the button sends an empty code
                    // in that case.
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.label_2fa_code_required),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // KeyboardType.Number only picks the soft keyboard; the value is stored as
                    // typed, with no length or digit filtering in this code.
                    OutlinedTextField(
                        value = passwordChangeCode.value,
                        onValueChange = { passwordChangeCode.value = it
                            onClearPasswordChangeState()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text("2FA code")
                        },
                        placeholder = {
                            Text(
                                stringResource(R.string.placeholder_2fa_code),
                                color = MaterialTheme.colorScheme.outline,
                                fontSize = 16.sp
                            )
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = MaterialTheme.colorScheme.onBackground,
                            unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                            cursorColor = MaterialTheme.colorScheme.primary,
                            focusedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                            unfocusedContainerColor = MaterialTheme.colorScheme.secondaryContainer
                        )
                    )
                }

                // ── Success / Error messages ──
                if (passwordChangeSuccess) {
                    // Success and error are independent inputs; if both are set, both lines show,
                    // with success above error.
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.msg_password_updated),
                        fontSize = 13.sp,
                        color = SuccessGreen,
                        fontWeight = FontWeight.Medium
                    )
                }

                // A null error shows nothing; any non-null string adds a spacer and a red line
                // with that text.
                passwordChangeError?.let { err ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = err,
                        fontSize = 13.sp,
                        color = ErrorRed,
                        fontWeight = FontWeight.Medium
                    )
                }

                // The button sends the raw field values and swaps in an empty code when 2FA is
                // off. Its enabled state comes only from canSubmitPassword. isChangingPassword
                // just changes the label, so blocking repeat taps depends on how canSubmitPassword
                // is computed.
                Spacer(modifier = Modifier.height(16.dp))

                // ── ACTION: Change Password button ──
                Button(
                    onClick = {
                        onChangePassword(
                            currentPassword.value,
                            newPassword.value,
                            if (twoFactorEnabled) passwordChangeCode.value else ""
                        )
                    },
                    enabled = canSubmitPassword,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                        disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
                        disabledContentColor = MaterialTheme.colorScheme.outlineVariant
                    )
                ) {
                    // The label shows three dots while isChangingPassword is true, and the button
                    // fills the card width either way.
                    Text(
                        text = if (isChangingPassword) {
                            "..."
                        } else {
                            "Change Password"
                        },
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // ── Two-Factor Authentication — toggle and backup codes ──
            Spacer(modifier = Modifier.height(24.dp))
            // The second card follows a 24dp gap and uses the same label, clip and background
            // pattern as the password card.
            SectionLabel(stringResource(R.string.section_two_factor))
            Spacer(modifier = Modifier.height(8.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.secondaryContainer)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Status row: label + description + toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets this column take all width the switch leaves free, so a long
                    // hint wraps instead of pushing the switch off the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            stringResource(R.string.label_2fa),
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Text and colour both follow twoFactorEnabled: the enabled label in
                        // SuccessGreen, otherwise the hint in outlineVariant.
                        Text(
                            text = stringResource(if (twoFactorEnabled) R.string.label_2fa_enabled else R.string.label_2fa_hint),
                            fontSize = 13.sp,
                            color = if (twoFactorEnabled) SuccessGreen else MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                    // The switch is driven only by twoFactorEnabled and never flips itself. A
                    // toggle just sends a request, and the thumb moves once the caller passes a
                    // new value. It is disabled while tfaState.isLoading is true, and a change
                    // event that matches the current value does nothing.
                    Switch(
                        checked = twoFactorEnabled,
                        onCheckedChange = { shouldEnable ->
                            if (shouldEnable && !twoFactorEnabled) {
                                // Turning on from off starts setup through onSetup2FA rather than
                                // through a step change.
                                onSetup2FA()
                            } else if (!shouldEnable && twoFactorEnabled) {
                                // Turning off does not disable anything here; it only asks for the
                                // DISABLE step through onSetTfaStep.
                                onSetTfaStep(com.lanlaro.app.viewmodel.AuthViewModel.TwoFactorStep.DISABLE)
                            }
                        },
                        enabled = !tfaState.isLoading,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = MaterialTheme.colorScheme.onBackground,
                            checkedTrackColor = MaterialTheme.colorScheme.primary,
                            uncheckedThumbColor = MaterialTheme.colorScheme.outlineVariant,
                            uncheckedTrackColor = MaterialTheme.colorScheme.secondaryContainer,
                            uncheckedBorderColor = MaterialTheme.colorScheme.outlineVariant
                        )
                    )
                }

                // The backup codes row exists only while 2FA is on. The whole row is clickable,
                // and each tap calls onLoadBackupCodes, with no guard against repeated taps in
                // this code.
                if (twoFactorEnabled) {
                    Spacer(modifier = Modifier.height(12.dp))
                    // The 30% alpha keeps the divider faint against the card's secondaryContainer
                    // fill.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                    Spacer(modifier = Modifier.height(12.dp))

                    // View backup codes row
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onLoadBackupCodes() },
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringResource(R.string.label_backup_codes),
                            fontSize = 15.sp,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        // The View text is styled in the primary colour but has no click handler
                        // of its own; the row's clickable catches the tap.
                        Text(
                            stringResource(R.string.view),
                            fontSize = 14.sp,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Medium
                        )
                    }

                }
            }

            // The bottom gap lets the last card scroll clear of the screen edge.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
