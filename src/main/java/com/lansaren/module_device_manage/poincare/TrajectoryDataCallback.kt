/*
 * Adapts a trajectory block to a four-argument callback: it forwards the id, buffer and time when
 * no ModuleException arrives and logs the exception otherwise.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

class TrajectoryDataCallback(private val block: (pointCloudId: String, capturePhoto: ByteArray, time: Long) -> Unit) :
    Function4<String?, ByteArray?, Long?, ModuleException?, Unit> {
    override fun invoke(
        pointCloudId: String?,
        capturePhoto: ByteArray?,
        time: Long?,
        moduleException: ModuleException?
    ) {
        if (moduleException == null) {
            // All three values are asserted non-null, so a null without an exception throws.
            block(pointCloudId!!, capturePhoto!!, time!!)
        } else {
            RsLog.logDefault("watchTrajectoryData moduleError $moduleException")
        }
    }
}
