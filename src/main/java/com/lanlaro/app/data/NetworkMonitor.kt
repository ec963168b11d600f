/*
 * Bridges ConnectivityManager's default-network callbacks into a Flow<Boolean>. Each collector
 * registers its own callback: a capability change sends whether the network has internet
 * capability, and a lost network sends false. trySend is used so the callback thread never
 * suspends.
 */
package com.lanlaro.app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Watches the device's connectivity. */
object NetworkMonitor {
    /** Emits true while a network with internet capability is available, false when it is lost. */
    fun observeConnectivity(context: Context): Flow<Boolean> = callbackFlow {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                trySend(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        // awaitClose holds the flow open until the collector cancels, then unregisters the
        // callback.
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }
}
