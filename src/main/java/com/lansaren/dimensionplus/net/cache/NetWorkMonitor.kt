package com.lansaren.dimensionplus.net.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * Network state for one screen: [onChanged] hears, on the main thread, whether the internet is
 * reachable, from com.lansaren.android.net.NetWorkMonitor, while [scope] is active. Creating it
 * starts the system monitoring; the end of [scope] removes the listener.
 */
class NetWorkMonitor(private val scope: CoroutineScope, private val onChanged: (Boolean) -> Unit) {

    private val callback = com.lansaren.android.net.NetWorkMonitor.Callback { connected ->
        if (scope.isActive) {
            onChanged(connected)
        }
    }

    init {
        com.lansaren.android.net.NetWorkMonitor.registerCallback(callback)
        com.lansaren.android.net.NetWorkMonitor.startListening()
        scope.coroutineContext[Job]?.invokeOnCompletion {
            com.lansaren.android.net.NetWorkMonitor.unregisterCallback(callback)
        }
    }
}
