/*
 * Configures a camera at a fixed base URL that borrows InstaCameraParameters for its options.
 */
package com.lansaren.android.module.device.osc.imp.panox

import com.lansaren.android.module.device.osc.camera.BaseOscCamera
import com.lansaren.android.module.device.osc.imp.insta.InstaCameraParameters
import com.lansaren.android.module.device.osc.model.BaseParameters

class PanoxCamera : BaseOscCamera("PanoxCamera", "http://192.168.42.1/") {
    /**
     * exposureCompensation is ignored; each call returns a new object on which only captureMode is
     * assigned.
     */
    override fun createBaseParameters(exposureCompensation: Double): BaseParameters {
        return InstaCameraParameters().apply {
            captureMode = "image"
        }
    }
}
