/*
 * Records the requested country code in the model once the device accepts it, then forwards the
 * raw result and exception. The model is updated before `callback` runs.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class SetCountryCallback(
    private val countryCode: String,
    private val model: GaloisDeviceModel,
    private val callback: (result: String?, exception: ModuleException?) -> Unit
) : (String?, ModuleException?) -> Unit {
    override fun invoke(result: String?, exception: ModuleException?) {
        // Only the exception decides success. A null `result` without an exception still posts
        // `countryCode`.
        if (exception == null) {
            RsLog.loge("setCountry country=$countryCode")
            model.accessCountryMutable().postValue(countryCode)
        }

        // This call runs on both paths, with the module's own values, so callers still see
        // failures.
        callback(result, exception)
    }
}
