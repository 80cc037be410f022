/*
 * Collapses a system-info response into a nullable `ShootDeviceInfo` for `block`. A failure and an
 * empty result are treated alike, so callers only need to check for null.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ShootDeviceInfo
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleException

internal class SystemInfoCallback(private val block: (ShootDeviceInfo?) -> Unit) :
    (ShootDeviceInfo?, ModuleException?) -> Unit {
    override fun invoke(result: ShootDeviceInfo?, exception: ModuleException?) {
        if (exception != null || result == null) {
            // The template writes "null" when only the result is missing.
            RsLog.loge("getSystemInfo${exception?.message}")

            block(null)
        } else {
            block(result)
        }
    }
}
