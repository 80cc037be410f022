/*
 * Forwards every received broadcast to the listener; the listener must be assigned before
 * registration, or the lateinit read throws.
 */
package com.lansaren.module_device_manage.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WifiP2PBroadcastReceiver : BroadcastReceiver() {
    lateinit var listener: WifiP2PListReceiverListener
    override fun onReceive(context: Context?, intent: Intent?) {
        listener.onP2PChanged()
    }

    interface WifiP2PListReceiverListener {
        fun onP2PChanged()
    }
}
