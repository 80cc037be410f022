/*
 * Adapts a three-argument point-cloud block to a four-argument callback: it forwards the data when
 * no ModuleException is present and logs the exception otherwise.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import java.util.AbstractList

class PointCloudDataCallback(private val block: (pointCloudId: String, capturePhoto: ByteArray, pointCloudDataList: AbstractList<Float>?) -> Unit) :
    Function4<String?, ByteArray?, AbstractList<Float>?, ModuleException?, Unit> {
    override fun invoke(
        pointCloudId: String?,
        capturePhoto: ByteArray?,
        pointCloudDataList: AbstractList<Float>?,
        moduleException: ModuleException?
    ) {
        if (moduleException == null) {
            // The id and photo are asserted non-null and throw if missing; the list may be passed
            // on as null.
            block(pointCloudId!!, capturePhoto!!, pointCloudDataList)
        } else {
            RsLog.logDefault("watchPointCloudData moduleError $moduleException")
        }
    }
}
