/*
 * Parses the reply JSON into a DeviceInfoModel and passes it to callback without checking success,
 * code or message. callback is lateinit and must be set before a reply arrives.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.utils.JsonUtil

class GetSystemSoftwareVersionCallback : RsCppReleaseApiJsonCallback() {
    lateinit var callback: (DeviceInfoModel?) -> Unit

    override fun onResponse(success: Boolean, json: String?, code: Int, message: String?) {
        val result = JsonUtil.fromJson(json, DeviceInfoModel::class.java)
        callback(result)
    }

}
