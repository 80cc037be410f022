/*
 * Logs network state for diagnostics and looks up the current Wi-Fi network. Nothing here changes
 * connectivity. The receiver and NetCallback only write to the net log. NetCallback's onAvailable
 * and onLost also dump a network's transports through logNetworkCapabilities. Each lookup gets the
 * ConnectivityManager from the application held by RsBase, so that application must exist before
 * any of these run.
 */
package com.lansaren.android.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.NetWorkUtil

object NetWorkManager {



    /**
     * Logs the connected Wi-Fi name on every broadcast it receives and never reads the intent.
     */
    class WifiChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            RsLog.logNetLog("wifi发生变化，当前wifi名称为 ${NetWorkUtil.getConnectedWifiName(RsBase.instance.application)}")
        }
    }


    /**
     * Walks every network and keeps the last one whose capabilities include Wi-Fi transport,
     * logging each network on the way. Returns null when none qualifies, for example when only
     * cellular is up.
     */
    val wifiNetwork: Network?
        get() {
            val connectivityManager = RsBase.instance.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val allNetworks = connectivityManager.allNetworks
            var wifiNetwork: Network? = null
            for (network: Network in allNetworks) {
                RsLog.logNetLog("getWifiNetwork network $network")
                val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
                // A network whose capabilities come back null is treated as not Wi-Fi.
                if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    wifiNetwork = network
                }
            }
            return wifiNetwork
        }

    /**
     * Builds one multi-line block that names each transport the network has. If
     * getNetworkCapabilities returns null, the block holds only the header, the ability label and
     * the footer line.
     */
    fun logNetworkCapabilities(network: Network) {
        val builder = StringBuilder()
        builder.append("\n-------------------network $network-------------------\n")
        builder.append("ability:\n")
        val connectivityManager = RsBase.instance.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            builder.append("\tTRANSPORT_WIFI\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
            builder.append("\tTRANSPORT_CELLULAR\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) == true) {
            builder.append("\tTRANSPORT_BLUETOOTH\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) {
            builder.append("\tTRANSPORT_ETHERNET\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            builder.append("\tTRANSPORT_VPN\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) == true) {
            builder.append("\tTRANSPORT_WIFI_AWARE\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) == true) {
            builder.append("\tTRANSPORT_LOWPAN\n")
        }
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) == true) {
            builder.append("\tTRANSPORT_LOWPAN\n")
        }
        builder.append("---------------------------------------------------\n\n")
        // Sent as a single log entry so the block is not split apart.
        RsLog.logNetLog(builder.toString())

    }

    /**
     * A callback that only logs: every override calls super first and then writes to the net log.
     */
    class NetCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            RsLog.logNetLog("NetWorkManager onAvailable network $network wifiName ${NetWorkUtil.getConnectedWifiName(RsBase.instance.application)}")
            logNetworkCapabilities(network)

        }

        /**
         * maxMsToLive is how long the system expects the network to last before it is lost.
         */
        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            RsLog.logNetLog("NetWorkManager onLosing network $network maxMsToLive $maxMsToLive")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            RsLog.logNetLog("NetWorkManager onLost network $network")
            // A lost network's capabilities may no longer be available, in which case only the
            // empty block is logged.
            logNetworkCapabilities(network)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            RsLog.logNetLog("NetWorkManager onUnavailable")
        }
    }


}
