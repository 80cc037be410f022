/*
 * Delivers the slice index response to the supplied handler on success; on error it only logs, and
 * the handler never receives a failure.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.module.ModuleException

internal class PointCloudSliceIndexCallback(private val function: (json: DeviceApiJsonResponse) -> Unit) :
    (DeviceApiJsonResponse?, ModuleException?) -> Unit {

    override fun invoke(data: DeviceApiJsonResponse?, e: ModuleException?) {
        if (e == null) {
            // This requires non-null data whenever the error is null, since !! throws on null.
            function.invoke(data!!)
        } else {
            RsLog.logDefault("requestPointCloudSliceIndex moduleError $e")
        }
    }

}
