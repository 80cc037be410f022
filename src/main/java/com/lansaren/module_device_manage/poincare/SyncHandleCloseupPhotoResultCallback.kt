/*
 * Wraps a raw JSON string in DeviceApiJsonResponse for the handler; a null or empty string yields
 * null instead, and the error argument is not read.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.module.ModuleException

internal class SyncHandleCloseupPhotoResultCallback(private val function: (json: DeviceApiJsonResponse?) -> Unit) :
    (String?, ModuleException?) -> Unit {

    override fun invoke(jsonStr: String?, e: ModuleException?) {
        if (jsonStr != null && jsonStr != "") {
            function.invoke(DeviceApiJsonResponse(jsonStr))
        } else {
            function.invoke(null)
        }
    }

}
