package com.lanlaro.app.ui.navigation

import android.content.Context
import android.widget.Toast
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.viewmodel.AuthViewModel
import com.pandatalk.app.debug.R

/** Ends a session the server no longer accepts (no token left): signs out and says why. Runs on Main. */
suspend fun lanlaRoNavGraphBlock(context: Context, authViewModel: AuthViewModel) {
    if (ApiClient.token != null) return
    authViewModel.logout()
    Toast.makeText(context, context.getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show()
}
