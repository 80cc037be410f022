/*
 * Mirrors the other setter callbacks for the Wi-Fi AP mode. On success it posts `apModeCode` to
 * the model, then forwards the result and exception to `callback`.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class SetWifiApModeCallback(
    private val apModeCode: String,
    private val model: GaloisDeviceModel,
    private val callback: (result: String?, exception: ModuleException?) -> Unit
) : (String?, ModuleException?) -> Unit {
    override fun invoke(result: String?, exception: ModuleException?) {
        // Success is judged only by the absence of an exception, and `result` is ignored for the
        // model update.
        if (exception == null) {
            RsLog.loge("setWifiApMode mode=$apModeCode")
            model.accessWifiApModeMutable().postValue(apModeCode)
        }

        callback(result, exception)
    }
}
