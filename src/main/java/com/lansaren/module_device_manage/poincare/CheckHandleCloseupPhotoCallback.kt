/*
 * Wraps a raw string result in a DeviceApiJsonResponse for the wrapped function, or passes null
 * when the string is null or empty.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.module.ModuleException

/**
 * 处理 checkHandleCloseupPhotoSync 的模块Api回调
 */
class CheckHandleCloseupPhotoCallback(
    private val function: (DeviceApiJsonResponse?) -> Unit
) : (String?, ModuleException?) -> Unit {

    override fun invoke(result: String?, error: ModuleException?) {
        when {
            // The error argument is never read, so only the result string decides which branch
            // runs.
            result.isNullOrEmpty() -> function.invoke(null)
            else -> function.invoke(DeviceApiJsonResponse(result))
        }
    }
}
