/*
 * A stateless function object that writes the data of a device API response to the default log.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse

@Suppress("ktlint:standard:filename")
object PoincareUploadLogResult : (DeviceApiJsonResponse) -> Unit {
    override fun invoke(it: DeviceApiJsonResponse) {
        RsLog.logDefault("poincare上传触发结果" + it.data)
    }
}
