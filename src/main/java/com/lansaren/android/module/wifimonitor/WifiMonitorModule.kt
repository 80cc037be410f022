package com.lansaren.android.module.wifimonitor

import android.content.Intent
import androidx.annotation.Keep
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.android.wifi.WifiMonitor

/**
 * Wi-Fi and Bluetooth state changes, forwarded to the caller of "monitor" as Intents
 * (WifiMonitorModule:monitor / WifiMonitorModule:stop, see ellario ModuleFunctionList).
 */
@Module(name = "WifiMonitorModule")
@Keep
class WifiMonitorModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {

    private val wifiMonitor = WifiMonitor()
    private val callbacks = mutableListOf<ModuleCallback>()
    private var registered = false

    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        callbacks.clear()
    }

    /**
     * Every broadcast Intent is replied to each monitor caller; the receiver is registered once.
     */
    @Method("monitor")
    fun monitor(callback: ModuleCallback?) {
        callback ?: return
        callbacks.add(callback)
        if (!registered) {
            registered = true
            wifiMonitor.register(moduleScope.context) { intent: Intent? ->
                intent ?: return@register
                callbacks.toList().forEach { it.onReply(null, intent) }
            }
        }
    }

    /**
     * Callers stop hearing broadcasts; the receiver stays with the module scope.
     */
    @Method("stop")
    fun stop(callback: ModuleCallback?) {
        callbacks.clear()
        callback?.onReply(null)
    }
}
