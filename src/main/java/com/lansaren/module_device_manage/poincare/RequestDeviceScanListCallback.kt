/*
 * Calls the wrapped function with a successful requestDeviceScanList response, and logs a module
 * error without calling the function.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.module.ModuleException

internal class RequestDeviceScanListCallback(
    private val function: (DeviceApiJsonResponse) -> Unit
) : (DeviceApiJsonResponse?, ModuleException?) -> Unit {
    override fun invoke(result: DeviceApiJsonResponse?, error: ModuleException?) {
        when (error) {
            // A null result with no error throws at this non-null assertion instead of reaching
            // the function.
            null -> function.invoke(result!!)
            else -> RsLog.logDefault("requestDeviceScanList moduleError $error")
        }
    }
}
