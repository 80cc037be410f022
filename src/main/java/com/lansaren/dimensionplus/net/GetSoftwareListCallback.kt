/*
 * Parses a JSON reply into a list of RsDeviceSoftware and passes it to callback. An unsuccessful
 * reply, or a null or blank JSON string, delivers null instead. callback is lateinit, so it must
 * be assigned before onResponse runs.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.utils.JsonUtil

class GetSoftwareListCallback : RsCppReleaseApiJsonCallback() {

    lateinit var callback: (List<RsDeviceSoftware>?) -> Unit

    override fun onResponse(success: Boolean, json: String?, code: Int, message: String?) {
        if (success && !json.isNullOrBlank()) {
            val namResponse = JsonUtil.listFromJson(json, RsDeviceSoftware::class.java)
            callback(namResponse)
        } else {
            callback(null)
        }
    }
}
