/*
 * Listens for Wi-Fi, connectivity and Bluetooth state broadcasts and passes each intent, possibly
 * null, to one stored callback. The filter is filled once in init; register stores the callback
 * and registers the lazily created receiver with that filter, choosing the flagged
 * registerReceiver overload on API 26 and above.
 */
package com.lansaren.android.wifi

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build

class WifiMonitor {

    private var callback: ((Intent?) -> Unit)? = null
    private var filter: IntentFilter = IntentFilter()

    private val receiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                callback?.invoke(intent)
            }
        }
    }

    init {
        // Wifi状态相关
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)// 网络状态变化
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)//wifi开关状态广播
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)//wifi扫描结果广播
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION)//网络id配置发生变化
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)//网络状态变化
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION)//信号强度变化
        // 蓝牙状态相关
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)//蓝牙开关状态广播
    }

    /**
     * Each call replaces the stored callback, so only the most recent callback receives intents,
     * whichever registration delivered them.
     */
    fun register(context: Context, callback: (Intent?) -> Unit) {
        this.callback = callback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.registerReceiver(
                receiver, filter, Context.RECEIVER_EXPORTED
            )
        else
            context.registerReceiver(receiver, filter)
    }
}
