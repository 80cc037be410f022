/*
 * Adapts a native JSON API response into a callback that gets either a ModuleException or the
 * level field of a parsed BatteryStatusResult, never both.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.model.BatteryStatusResult
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.JsonUtil

class BatteryCallback(private val callback: (ModuleException?, Int?) -> Unit): RsCppReleaseApiJsonCallback() {

    override fun onResponse(
        success: Boolean,
        response: String?,
        errorCode: Int,
        description: String?
    ) {
        if (!success) {
            val exception = ModuleException(errorCode, description?: "获取电量失败")
            callback(exception, null)
        } else {
            val result = JsonUtil.fromJson<BatteryStatusResult>(
                response, BatteryStatusResult::class.java
            )
            // A successful call whose body fails to parse still reports the native errorCode, and
            // the description or the fixed fallback message.
            if (result == null) {
                callback(ModuleException(errorCode, description ?: "获取电量失败"), null)
            } else {
                callback(null, result.level)
            }
        }
    }

}
