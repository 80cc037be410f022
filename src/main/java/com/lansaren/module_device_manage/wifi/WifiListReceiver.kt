/*
 * Forwards each Wi-Fi scan-results broadcast to the listener's refreshWifiList. Delivery starts
 * only after register, and repeated register calls add the receiver once.
 */
package com.lansaren.module_device_manage.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager

/**
 * Wi-Fi 扫描结果广播，收到后通知 listener 刷新设备列表
 */
class WifiListReceiver(private val listener: WifiListReceiverListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
            listener.refreshWifiList()
        }
    }

    private var registered = false

    fun register(context: Context) {
        if (registered) return
        val filter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Registering on the application context ties the receiver to the app's lifetime, not to
        // the Context the caller passed in.
        context.applicationContext.registerReceiver(this, filter)
        registered = true
    }

    interface WifiListReceiverListener {
        fun refreshWifiList()
    }
}
