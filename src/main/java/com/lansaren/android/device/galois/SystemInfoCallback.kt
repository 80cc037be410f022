/*
 * Maps the native system-info response to a DeviceInfoModel callback: a failed call yields
 * ModuleException with the native code, a successful but unparseable body yields code -10016,
 * otherwise the parsed model.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.JsonUtil

class SystemInfoCallback(private val callback: (ModuleException?, DeviceInfoModel?) -> Unit): RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        success: Boolean,
        response: String?,
        errorCode: Int,
        description: String?
    ) {
        if (!success) {
            val exception = ModuleException(errorCode, description?: "获取设备信息失败")
            callback(exception, null)
        } else {
            // The raw body is logged only on the success path, before parsing.
            RsLog.logDefault("getSystemInfo $response")
            val model = JsonUtil.fromJson<DeviceInfoModel>(response, DeviceInfoModel::class.java)
            if (model == null) {
                callback(ModuleException(-10016, "response body is empty or invalid"), null)
            } else {
                callback(null, model)
            }
        }
    }

}
