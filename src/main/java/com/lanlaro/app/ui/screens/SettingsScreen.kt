package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R
import com.lanlaro.app.data.model.User
import com.lanlaro.app.viewmodel.AuthViewModel

/** The settings hub: profile and avatar, account, security, legal and help entries, app actions. */
@Composable
fun SettingsScreen(
    subscriptionState: AuthViewModel.SubscriptionState,
    user: User?,
    isLoading: Boolean,
    error: String?,
    onLogout: () -> Unit,
    onImagePick: (Uri) -> Unit,
    onEditBio: () -> Unit,
    onBlockList: () -> Unit,
    onChangePassword: () -> Unit,
    onDeleteAccount: () -> Unit,
    onForgotPassword: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTerms: () -> Unit,
    onFaq: () -> Unit,
    onPlans: () -> Unit,
    onMyDevices: () -> Unit,
    onGuide: () -> Unit,
    onWhatsNew: () -> Unit,
    onNotificationSettings: () -> Unit,
    onReportBug: () -> Unit,
    onChangeEmail: () -> Unit,
    onCheckForUpdate: () -> Unit,
    onRateApp: () -> Unit,
    onAppInfo: () -> Unit,
    onE2EConfirm: (String) -> Unit,
) {
    // The profile and sign-out; the other entries come with issue 8.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
        user?.let {
            Text(it.displayName, color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("@${it.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onLogout, enabled = !isLoading) { Text(stringResource(R.string.sign_out)) }
    }
}
