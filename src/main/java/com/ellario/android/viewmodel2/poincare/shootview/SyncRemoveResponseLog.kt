/*
 * Callback for the device scan-remove request that is made when no closeup sync is needed; it only
 * logs the scan id and the reply.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DynamicScanModel

class SyncRemoveResponseLog(private val dynamicScanModel: DynamicScanModel) :
    (DeviceApiJsonResponse) -> Unit {
    override fun invoke(resp: DeviceApiJsonResponse) {
        RsLog.logDefault("SyncCloseup requestDeviceScanRemove scanId=${dynamicScanModel.scanId}, resp:$resp")
    }
}
