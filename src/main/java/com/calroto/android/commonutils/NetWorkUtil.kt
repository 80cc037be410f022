/*
 * Reports whether the device has a usable network, choosing the API by SDK level.
 */
package com.calroto.android.commonutils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetWorkUtil {

    /**
     * True when the active network has internet capability (on older systems: is connected).
     */
    fun isNetworkAvailable(context: Context): Boolean {
        // The ConnectivityManager calls need the ACCESS_NETWORK_STATE permission.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network means unavailable. INTERNET means the network is meant to reach
            // the internet, not that reachability was validated.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
