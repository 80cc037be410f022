/*
 * Opens a QR scanner through the module server and publishes each non-null scanned code as
 * LiveData for the view. The reply arrives asynchronously and is posted to scanResultSource.
 * clearScanResult posts null so observers see an empty result.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleServer
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class QrcodeScanVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val moduleServer: ModuleServer by lazyModuleServer()

    private val scanResultSource by lazy {
        RsMutableLiveData<String?>()
    }
    /**
     * Returns the same instance as scanResultSource, not a read-only wrapper, so callers can also
     * set values on it.
     */
    val scanResultView: RsMutableLiveData<String?> by lazy {
        scanResultSource
    }


    fun clearScanResult() {
        scanResultSource.postValue(null)
    }

    fun openScan() {
        moduleServer.invokeAsync(
            qrcodeModuleOpenScan.param.toCallParam(),
            qrcodeModuleOpenScan.reply.toCallback { code: String?, exception: ModuleException? ->
                RsLog.logDefault("scanResult code = $code exception = $exception")
                // A null code posts nothing, and the exception is only logged, so the previous
                // value stays in place.
                code?.let {
                    scanResultSource.postValue(it)
                }
            }
        )
    }

}
