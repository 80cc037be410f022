/*
 * Starts an asynchronous monitor call on the module server and publishes each reply's Intent
 * through a LiveData that observers read as result. The server handle and the LiveData are created
 * lazily on first use.
 */
package com.ellario.android.viewmodel

import android.content.Intent
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class WifiMonitorVModel(
    moduleScope: ModuleScope
) : RsViewModel(moduleScope) {

    private val serverLazy = lazyModuleServer()
    private val resultLiveDataLazy = lazy<RsMutableLiveData<Intent>> { RsMutableLiveData() }
    /**
     * resultLazy only reads resultLiveDataLazy, so the public result and the private
     * resultLiveData are the same object.
     */
    private val resultLazy = lazy { resultLiveDataLazy.value }

    private val server by serverLazy
    val result by resultLazy
    private val resultLiveData by resultLiveDataLazy

    fun startMonitor() {
        server.invokeAsync(
            callParam = wifiMonitorModuleMonitor.param.toCallParam(),
            callback = wifiMonitorModuleMonitor.reply.toCallback { t, u ->
                RsLog.logDefault("wifi_monitor start $u ${t?.action}")
                // postValue can be called from any thread, and t is posted even when it is null.
                resultLiveData.postValue(t)
            }
        )
    }
}
