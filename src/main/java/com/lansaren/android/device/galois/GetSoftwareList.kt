/*
 * Asks the shared RsGaloisDeviceApiCenter for the system package list and hands the caller either
 * a ModuleException or the list parsed from the JSON response into RsDeviceSoftware items. The raw
 * response and error fields are logged before any branching.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.RsDeviceSoftware
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.JsonUtil
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter

suspend fun getSoftwareList(callback: ((ModuleException?, List<RsDeviceSoftware>?) -> Unit)) {
    RsGaloisDeviceApiCenter.sharedInstance()
        .systemRpkgList(object : RsCppReleaseApiJsonCallback() {
            override fun onResponse(
                success: Boolean,
                response: String?,
                errorCode: Int,
                errorMsg: String?
            ) {
                RsLog.logGalois("galoisFirmware获取伽罗华固件版本返回结果${response}, errorCode=${errorCode}, errorMsg=${errorMsg}")
                // A blank or null body counts as failure even when success is true, so the caller
                // then gets the native errorCode and errorMsg, or the fixed fallback text.
                if (!success || response.isNullOrBlank()) {
                    val exception = ModuleException(errorCode, errorMsg ?: "获取固件版本失败")
                    callback(exception, null)
                } else {
                    val softwareList =
                        JsonUtil.listFromJson(response, RsDeviceSoftware::class.java)
                    callback.invoke(null, softwareList)
                }
            }

        })
}
