/*
 * Maps each key to a SingleDeviceCheckResultModel; the setter is private, so code outside the
 * class can only read res.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class DeviceCheckResultModel {
    @SerializedName("res")
    var res: Map<String, SingleDeviceCheckResultModel>? = null
        private set
}
