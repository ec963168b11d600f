/*
 * Runs the whole Compose UI from one activity: a NavHost whose routes all share one AuthViewModel
 * and one ChatViewModel, with the start destination picked from whether the auth state reports a
 * signed-in user. Screen protection is read from the privacy preferences in onCreate and then
 * followed by a listener that onDestroy unregisters, so the two must stay paired. Beside the
 * graph, app-wide flows from ApiClient drive the premium prompt and the sign-out on an ended
 * session, and an effect keyed on the sign-in flag swaps the back stack when the user signs in or
 * out.
 */
package com.lanlaro.app

import android.content.SharedPreferences
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.ui.components.ReplyQuoteLambda
import com.lanlaro.app.ui.navigation.Screen
import com.lanlaro.app.ui.navigation.routes.ChatRouteContent
import com.lanlaro.app.ui.navigation.routes.SocialRoutesScreen
import com.lanlaro.app.ui.navigation.routes.callRoutes
import com.lanlaro.app.ui.navigation.routes.settingsRoutes
import com.lanlaro.app.ui.screens.AppLockGate
import com.lanlaro.app.ui.screens.ArchivedChatsScreen
import com.lanlaro.app.ui.screens.ForwardScreen
import com.lanlaro.app.ui.screens.LocalAccountTier
import com.lanlaro.app.ui.screens.LoginScreen
import com.lanlaro.app.ui.screens.PremiumRequiredDialog
import com.lanlaro.app.ui.screens.QrScannerScreen
import com.lanlaro.app.ui.screens.StatusComposer
import com.lanlaro.app.ui.screens.privacyPrefs
import com.lanlaro.app.ui.screens.RegisterScreen
import com.lanlaro.app.ui.theme.LanlaroTheme
import com.lanlaro.app.viewmodel.AuthViewModel
import com.lanlaro.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    // Screen protection (privacy settings) keeps the app's windows out of screenshots and the recents preview
    private val screenProtection = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == "screen_protection") protectScreen(prefs.getBoolean(key, false))
    }
    private fun protectScreen(on: Boolean) = if (on) window.addFlags(FLAG_SECURE) else window.clearFlags(FLAG_SECURE)

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so a change to the preference no longer reaches
        // this destroyed activity's window.
        privacyPrefs(this).unregisterOnSharedPreferenceChangeListener(screenProtection)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored value is applied before setContent, so the first frame already has the flag.
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly, and a lambda created inline here could be collected and stop firing.
        privacyPrefs(this).let { protectScreen(it.getBoolean("screen_protection", false)); it.registerOnSharedPreferenceChangeListener(screenProtection) }
        setContent {
            LanlaroTheme {
                // viewModel() here is scoped to this activity, so every destination below gets the
                // same two instances and shares their state.
                val authViewModel: AuthViewModel = viewModel()
                val chatViewModel: ChatViewModel = viewModel()
                val authState by authViewModel.state.collectAsStateWithLifecycle()
                val navController = rememberNavController()
                val signedIn = authState.isLoggedIn
                NavHost(navController, startDestination = if (signedIn) Screen.ChatList.route else Screen.Login.route) {
                    composable(Screen.Login.route) {
                        val scope = rememberCoroutineScope()
                        // Back on the sign-in screen is caught only while authViewModel holds
                        // accountBeforeAdd; it then restores that account in a coroutine tied to
                        // this destination. Otherwise back behaves as usual.
                        BackHandler(enabled = authViewModel.accountBeforeAdd != null) { scope.launch { authViewModel.returnToAccountBeforeAdd() } }
                        // authState is shared by both sign-in screens, so the error is cleared
                        // before going to registration and again before popping back from it, or a
                        // failed attempt would show on the other screen.
                        LoginScreen(authState, authViewModel::login) { authViewModel.clearError(); navController.navigate(Screen.Register.route) }
                    }
                    composable(Screen.Register.route) {
                        RegisterScreen(authState, authViewModel::register, authViewModel::quickRegister, authViewModel::finishQuickRegister) {
                            authViewModel.clearError(); navController.popBackStack()
                        }
                    }
                    composable(Screen.NewChat.route) {
                        // The collector lives only while NewChat is composed: each id emitted on
                        // profileRequests opens that user's profile, and leaving the screen
                        // cancels the collection.
                        LaunchedEffect(Unit) { chatViewModel.profileRequests.collect { id -> navController.navigate(Screen.UserProfile.createRoute(id)) } }
                        SocialRoutesScreen(authViewModel, chatViewModel, navController, 0)(this, it)
                    }
                    composable(Screen.ChatList.route) { SocialRoutesScreen(authViewModel, chatViewModel, navController, 1)(this, it) }
                    composable(Screen.Status.route) { SocialRoutesScreen(authViewModel, chatViewModel, navController, 2)(this, it) }
                    composable(Screen.CreateStatus.route) {
                        StatusComposer(onPost = { text -> chatViewModel.createStatus(text); navController.popBackStack() }, onClose = { navController.popBackStack() })
                    }
                    composable(Screen.QrScannerGallery.route) {
                        QrScannerScreen(onBack = { navController.popBackStack() }, onScanned = { code -> chatViewModel.handleScannedQr(code, navController) }, pickOnEntry = true)
                    }
                    composable(Screen.Chat.route) {
                        // Chat content reads the signed-in user's subscription tier through
                        // LocalAccountTier; it is null while authState has no user.
                        CompositionLocalProvider(LocalAccountTier provides authState.user?.subscriptionTier) { ChatRouteContent(chatViewModel, navController, it) }
                    }
                    composable(Screen.Forward.route) { entry ->
                        val fromChatId = entry.arguments?.getString("chatId") ?: return@composable
                        val messageId = entry.arguments?.getString("messageId") ?: return@composable
                        val listState by chatViewModel.chatListState.collectAsStateWithLifecycle()
                        // Keyed on Unit, this runs once on entry and loads chats only when the
                        // list is still empty, so the picker has targets even if the chat list was
                        // never loaded.
                        LaunchedEffect(Unit) { if (listState.chats.isEmpty()) chatViewModel.loadChats() }
                        // One target: forward, then open that chat while popping Forward off the
                        // stack, so back from the chat skips the picker. Several targets: one
                        // forwardMessage call per target, then return to the previous screen.
                        ForwardScreen(listState.chats, onPick = { target ->
                            chatViewModel.forwardMessage(fromChatId, messageId, target.id)
                            navController.navigate("chat/${target.id}") { popUpTo(Screen.Forward.route) { inclusive = true } }
                        }, onBack = { navController.popBackStack() }, onPickSeveral = { targets ->
                            targets.forEach { chatViewModel.forwardMessage(fromChatId, messageId, it.id) }
                            navController.popBackStack()
                        })
                    }
                    composable(Screen.ArchiveList.route) { ArchivedChatsScreen(chatViewModel, navController) }
                    settingsRoutes(navController, authViewModel, chatViewModel, this@MainActivity)
                    callRoutes(navController, chatViewModel)
                }
                // A request that needs a paid plan raises the upgrade prompt once; either answer clears it.
                val premiumRequired by ApiClient.premiumRequired.collectAsStateWithLifecycle()
                // onUpgrade also opens the plans screen after resetting the flag, so the dialog is
                // gone when the user comes back.
                if (premiumRequired) PremiumRequiredDialog(
                    onUpgrade = { ApiClient.premiumRequired.value = false; navController.navigate(Screen.PlansDetail.route) },
                    onDismiss = { ApiClient.premiumRequired.value = false }
                )
                AppLockGate()
                // A session the server no longer accepts signs out (ReplyQuoteLambda 6), which lands on sign-in below.
                LaunchedEffect(Unit) { ApiClient.sessionEnded.collect { ReplyQuoteLambda(authViewModel, 6, this@MainActivity)() } }
                // Signing in or out swaps the whole back stack for the other side's start.
                LaunchedEffect(signedIn) {
                    val target = if (signedIn) Screen.ChatList.route else Screen.Login.route
                    // Only a screen of the other side is swapped: a deep link may already have opened one past the chat list
                    val onSignInSide = navController.currentDestination?.route in listOf(Screen.Login.route, Screen.Register.route)
                    // Example: signing in while on Login gives true and true, so the stack is
                    // cleared and ChatList shown. Signing out from a settings screen gives false
                    // and false, so Login replaces everything. Signed in with a deep link on a
                    // chat gives true and false, so nothing moves. popUpTo(0) inclusive removes
                    // the whole stack, so back cannot return to the other side.
                    if (signedIn == onSignInSide) {
                        navController.navigate(target) { popUpTo(0) { inclusive = true } }
                    }
                }
            }
        }
    }
}
