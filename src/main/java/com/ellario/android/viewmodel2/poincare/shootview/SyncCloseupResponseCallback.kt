/*
 * Receives the device's closeup-sync reply, which may be null, and posts a
 * SyncCloseupResponseAction through postWrapped, where the reply is handled, including a null one.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.DynamicScanModel
import com.lansaren.android.postWrapped

class SyncCloseupResponseCallback(
    private val shootViewModel: ShootViewModel,
    private val dynamicScanModel: DynamicScanModel
) : (DeviceApiJsonResponse?) -> Unit {
    override fun invoke(response: DeviceApiJsonResponse?) {
        postWrapped(SyncCloseupResponseAction(
            shootViewModel,
            response,
            dynamicScanModel
        ))
    }
}
