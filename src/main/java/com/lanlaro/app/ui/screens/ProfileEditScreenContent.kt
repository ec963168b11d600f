/*
 * Lays out the profile edit form: the avatar with picker and remove actions, a card holding the
 * display name, bio and username fields, the email section, an error line, a save button and the
 * QR card. All edit state lives in MutableState holders passed in by the caller. The fields write
 * straight into those holders and set hasChanges, which, together with isLoading, enables the save
 * button. Avatar picking, deletion, randomizing, email and profile updates are left to callbacks.
 * This code only gathers input, checks the username locally and marks pendingProfileSave before
 * calling onUpdateProfile.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.User
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.ui.theme.ErrorRed
import com.pandatalk.app.debug.R

/**
 * origUsername is the baseline for deciding whether the username was edited. The context is needed
 * for error strings inside the click handler, which is not a composable scope, so stringResource
 * cannot be used there.
 */
@Composable
internal fun ProfileEditScreenContent(
    padding: PaddingValues,
    scrollState: ScrollState,
    showRemoveAvatarDialog: MutableState<Boolean>,
    user: User?,
    onUpdateEmail: (String?) -> Unit,
    error: String?,
    isLoading: Boolean,
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    onDeleteAvatar: () -> Unit,
    onRandomAvatar: () -> Unit,
    displayName: MutableState<String>,
    hasChanges: MutableState<Boolean>,
    bio: MutableState<String>,
    editUsername: MutableState<String>,
    usernameError: MutableState<String>,
    origUsername: String,
    context: Context,
    onUpdateProfile: (String?, String?, String?) -> Unit,
    pendingProfileSave: MutableState<Boolean>
) {
    // The scaffold padding is applied outside the scroll and the 16 dp padding inside it, so
    // content stays within the insets while the inner padding scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        Box(contentAlignment = Alignment.Center) {
            // With a null user the name falls back to "User", and the id and avatar URL are passed
            // as empty strings.
            Avatar(name = user?.displayName ?: user?.username ?: "User", size = 120.dp, userId = user?.id ?: "", avatarUrl = user?.avatarUrl ?: "")
            IconButton(
                onClick = { imagePickerLauncher.launch("image/*") },
                modifier = Modifier.size(40.dp).align(Alignment.BottomEnd).offset(4.dp, 4.dp),
                colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                RegisterScreenLambda1(8)()
            }
            // The remove button appears only when the avatar URL has non-whitespace content. A
            // null user or null URL makes the comparison false and hides it.
            if (user?.avatarUrl?.isNotBlank() == true) {
                IconButton(
                    onClick = { showRemoveAvatarDialog.value = true },
                    modifier = Modifier.size(28.dp).align(Alignment.TopEnd).offset(4.dp, (-4).dp),
                    colors = IconButtonDefaults.iconButtonColors(containerColor = ErrorRed)
                ) { Text("") }
            }
        }
        // Randomizing calls the callback directly, with no confirmation and without touching
        // hasChanges.
        TextButton(onClick = onRandomAvatar) {
            Text("")
        }
        // The dialog shows while the flag is true. Every exit (outside dismiss, cancel, confirm)
        // resets the flag to false, and only confirm calls onDeleteAvatar, after the reset.
        if (showRemoveAvatarDialog.value) {
            AlertDialog(
                onDismissRequest = { showRemoveAvatarDialog.value = false },
                confirmButton = { TextButton(onClick = { showRemoveAvatarDialog.value = false; onDeleteAvatar() }) { Text("") } },
                dismissButton = { TextButton(onClick = { showRemoveAvatarDialog.value = false }) { Text("") } },
                title = { Text("") },
                text = { Text("") },
                containerColor = MaterialTheme.colorScheme.secondaryContainer
            )
        }

        // Edit display name, username, bio
        Spacer(modifier = Modifier.height(32.dp))
        // Groups the three text fields in one rounded card; each field writes into its own state
        // holder.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.secondaryContainer)
                .padding(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.label_display_name),
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            TextField(
                value = displayName.value,
                onValueChange = { displayName.value = it; hasChanges.value = true },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = MaterialTheme.colorScheme.primary,
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                )
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = stringResource(R.string.label_bio),
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            TextField(
                value = bio.value,
                onValueChange = { if (it.length <= 200) { bio.value = it; hasChanges.value = true } },
                modifier = Modifier.fillMaxWidth().height(120.dp),
                placeholder = { Text("") },
                singleLine = false,
                maxLines = 5,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = MaterialTheme.colorScheme.primary,
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
                )
            )
            Text(
                text = "${bio.value.length}/200",
                modifier = Modifier.align(Alignment.End).padding(top = 4.dp),
                color = if (bio.value.length > 180) ErrorRed else MaterialTheme.colorScheme.outlineVariant,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = stringResource(R.string.label_username),
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            TextField(
                value = editUsername.value,
                onValueChange = { editUsername.value = it; hasChanges.value = true; usernameError.value = "" },
                modifier = Modifier.fillMaxWidth(),
                prefix = { Text("") },
                supportingText = { if (usernameError.value.isNotEmpty()) Text(usernameError.value) },
                isError = usernameError.value.isNotEmpty(),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onBackground,
                    unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedIndicatorColor = MaterialTheme.colorScheme.primary,
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                    errorIndicatorColor = ErrorRed
                )
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        // The email section receives neither hasChanges nor the save handler, so email edits go
        // only through onUpdateEmail.
        EmailSection(user?.email, onUpdateEmail)
        // The error is shown exactly as passed in; this composable never sets it.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            Text(text = error, modifier = Modifier.fillMaxWidth(), color = ErrorRed, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Start)
        }
        Spacer(modifier = Modifier.height(24.dp))
        Button(onClick = {
            // Validate username
            if (editUsername.value != origUsername) {
                when {
                    // The length must be 3 to 32 inclusive, so "ab" fails. return@Button leaves
                    // the handler without calling onUpdateProfile and keeps hasChanges true.
                    editUsername.value.length < 3 || editUsername.value.length > 32 -> {
                        usernameError.value = context.getString(R.string.username_invalid_length)
                        return@Button
                    }
                    // Only ASCII letters, digits and underscore match: "john.doe" fails and
                    // "john_doe" passes. Length is checked first, so its message wins when both
                    // checks fail.
                    !editUsername.value.matches(Regex("^[a-zA-Z0-9_]+$")) -> {
                        usernameError.value = context.getString(R.string.username_invalid_chars)
                        return@Button
                    }
                }
            }
            pendingProfileSave.value = true
            onUpdateProfile(
                displayName.value.takeIf { it.isNotBlank() },
                bio.value.takeIf { it.isNotBlank() },
                editUsername.value.takeIf { it != origUsername }
            )
            hasChanges.value = false
        },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = hasChanges.value && !isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.4f),
                disabledContentColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.4f)
            )
        ) {
            if (isLoading) CircularProgressIndicator() else Text(stringResource(R.string.save))
        }
        Spacer(Modifier.height(16.dp))
        QrCodeCard(user)
        Spacer(modifier = Modifier.height(32.dp))
    }
}
