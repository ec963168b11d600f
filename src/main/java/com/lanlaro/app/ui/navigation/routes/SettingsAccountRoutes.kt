/*
 * Registers the account, security, help and plan screens on the navigation graph and wires each
 * one to AuthViewModel state and actions. Each destination collects only the flows its screen
 * shows. Several start a load in a LaunchedEffect keyed on Unit, which runs each time the
 * destination enters composition. The Password and Legal routes read a string argument to choose
 * which screen or text to show. Every screen leaves through the same back action.
 */
package com.lanlaro.app.ui.navigation.routes

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.screens.BlockedUsersScreen
import com.lanlaro.app.ui.screens.ChangeEmailScreen
import com.lanlaro.app.ui.screens.ChangePasswordScreen
import com.lanlaro.app.ui.screens.DeleteAccountScreen
import com.lanlaro.app.ui.screens.E2EConfirmScreen
import com.lanlaro.app.ui.screens.EditBioScreen
import com.lanlaro.app.ui.screens.EncryptionScreen
import com.lanlaro.app.ui.screens.ForgotPasswordScreen
import com.lanlaro.app.ui.screens.NotificationSettingsScreen
import com.lanlaro.app.ui.screens.PlansDetailScreen
import com.lanlaro.app.ui.screens.TextPageScreen
import com.lanlaro.app.ui.screens.VaultScreen
import com.lanlaro.app.viewmodel.AuthViewModel
import com.pandatalk.app.debug.R

/** The destinations the settings hub opens (see settingsRoutes). */
fun NavGraphBuilder.settingsAccountRoutes(navController: NavController, authViewModel: AuthViewModel) {
    // A single pop of the back stack, shared by every destination below as its back action.
    val back: () -> Unit = { navController.popBackStack() }
    composable(Screen.EditBio.route) {
        val authState by authViewModel.state.collectAsStateWithLifecycle()
        // Read during composition because the image-pick callback runs later, outside composition,
        // and still needs a Context.
        val context = LocalContext.current
        EditBioScreen(
            authState.user, authState.isLoading, authState.error,
            onImagePick = { authViewModel.updateProfilePicture(context, it) },
            onDeleteAvatar = authViewModel::removeProfilePicture,
            onRandomAvatar = authViewModel::randomProfilePicture,
            onUpdateProfile = authViewModel::updateProfile,
            onUpdateEmail = authViewModel::updateEmail,
            onBack = back
        )
    }
    composable(Screen.ChangeEmail.route) {
        val authState by authViewModel.state.collectAsStateWithLifecycle()
        ChangeEmailScreen(authState.user, authState.isLoading, authState.error, authViewModel::updateEmail, back)
    }
    composable(Screen.BlockList.route) {
        val users by authViewModel.blockedUsers.collectAsStateWithLifecycle()
        // The screen first shows whatever list the flow already holds, then the fresh one when the
        // load updates it.
        LaunchedEffect(Unit) { authViewModel.loadBlockedUsers() }
        val blockedError by authViewModel.blockedUsersError.collectAsStateWithLifecycle()
        BlockedUsersScreen(users, blockedError, authViewModel::unblockUser, back)
    }
    composable(Screen.Password.route, arguments = listOf(navArgument("mode") { type = NavType.StringType })) { entry ->
        val authState by authViewModel.state.collectAsStateWithLifecycle()
        // A missing user counts as two-factor off.
        val twoFactorEnabled = authState.user?.twoFactorEnabled == true
        // Only "delete" and "forgot" choose their own screens; any other mode, or a missing one,
        // opens password change with the two-factor setup.
        when (entry.arguments?.getString("mode")) {
            "delete" -> {
                val state by authViewModel.deleteAccountState.collectAsStateWithLifecycle()
                DeleteAccountScreen(twoFactorEnabled, state, authViewModel::deleteAccount, back)
            }
            "forgot" -> {
                val state by authViewModel.forgotPasswordState.collectAsStateWithLifecycle()
                ForgotPasswordScreen(state, authViewModel::requestPasswordReset, back)
            }
            else -> {
                val state by authViewModel.passwordChangeState.collectAsStateWithLifecycle()
                val tfaState by authViewModel.tfaState.collectAsStateWithLifecycle()
                ChangePasswordScreen(
                    twoFactorEnabled, state, tfaState,
                    onChangePassword = authViewModel::changePassword,
                    onClearPasswordChangeState = authViewModel::clearPasswordChangeState,
                    onSetup2FA = authViewModel::startTwoFactorSetup,
                    onSetTfaStep = authViewModel::setTwoFactorStep,
                    onLoadBackupCodes = authViewModel::loadBackupCodes,
                    onVerify2FA = authViewModel::verifyTwoFactor,
                    onDisable2FA = authViewModel::disableTwoFactor,
                    onBack = back
                )
            }
        }
    }
    composable(Screen.Legal.route, arguments = listOf(navArgument("doc") { type = NavType.StringType })) { entry ->
        if (entry.arguments?.getString("doc") == "terms") {
            TextPageScreen(stringResource(R.string.settings_terms), stringResource(R.string.settings_terms_text), back)
        } else {
            TextPageScreen(stringResource(R.string.settings_privacy_policy), stringResource(R.string.settings_privacy_policy_text), back)
        }
    }
    composable(Screen.Faq.route) {
        TextPageScreen(stringResource(R.string.settings_faq), stringResource(R.string.settings_faq_text), back)
    }
    // Both arguments are optional with null defaults, so the route opens without them; the body
    // does not read them and always shows the same guide text.
    composable(
        Screen.Guide.route,
        arguments = listOf(
            navArgument("section") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("item") { type = NavType.StringType; nullable = true; defaultValue = null }
        )
    ) {
        TextPageScreen(stringResource(R.string.settings_guide), stringResource(R.string.settings_guide_text), back)
    }
    composable(Screen.WhatsNew.route) {
        TextPageScreen(stringResource(R.string.settings_whats_new), stringResource(R.string.settings_whats_new_text), back)
    }
    composable(Screen.PlansDetail.route) {
        val subState by authViewModel.subscriptionState.collectAsStateWithLifecycle()
        val plansState by authViewModel.plansState.collectAsStateWithLifecycle()
        // Both loads start in order on each entry; until they finish, the screen shows the states
        // the flows already hold.
        LaunchedEffect(Unit) { authViewModel.loadSubscriptionState(); authViewModel.loadPlans() }
        PlansDetailScreen(subState, plansState, authViewModel::subscribe, back)
    }
    composable(Screen.NotificationSettings.route) {
        val notifState by authViewModel.notificationSettings.collectAsStateWithLifecycle()
        LaunchedEffect(Unit) { authViewModel.loadNotificationSettings() }
        // All three callbacks point to the same function, so the arguments the screen passes
        // decide which setting changes.
        NotificationSettingsScreen(
            notifState,
            onToggle = authViewModel::updateNotificationSetting,
            onSound = authViewModel::updateNotificationSetting,
            onPreview = authViewModel::updateNotificationSetting,
            onBack = back
        )
    }
    composable(Screen.Encryption.route) { EncryptionScreen(back) }
    // viewModel() here is scoped to this destination's back stack entry, so the vault's view model
    // lasts as long as the entry does.
    composable(Screen.Vault.route) { VaultScreen(androidx.lifecycle.viewmodel.compose.viewModel(), back) }
    composable(Screen.E2EConfirm.route) {
        // The settings entry wrote the payload to its own saved state before navigating here.
        val payload = navController.previousBackStackEntry?.savedStateHandle?.get<String>("e2eePayload")
        // Gets null when there is no previous entry or nothing is stored under the key.
        E2EConfirmScreen(payload, back)
    }
}
