/*
 * Records a capture event with the code 2 for the current project key, id and device type, then
 * starts a Galois capture.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.SafeClickListener

class StartCaptureClickListener(
    private val port: ShootFragPort
) : SafeClickListener() {

    override fun onSafeClick(v: View) {
        port.digVModel.digCaptureEvent(
            port.projectDataModel.projectKey(),
            port.projectDataModel.projectId(),
            port.projectDataModel.deviceType().value,
            2
        )
        port.projectDataModel.startCapture(DeviceType.GALOIS)
    }
}
