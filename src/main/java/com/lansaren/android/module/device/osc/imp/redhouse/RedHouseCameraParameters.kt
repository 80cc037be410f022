/*
 * Parameter set that adds one isAnyScene flag, false by default.
 */
package com.lansaren.android.module.device.osc.imp.redhouse

import androidx.annotation.Keep

import com.lansaren.android.module.device.osc.model.BaseParameters

@Keep
class RedHouseCameraParameters : BaseParameters() {

    var isAnyScene: Boolean = false
}
