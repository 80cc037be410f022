/*
 * Listener that receives refreshed version information as a PanVerInfo.
 */
package com.lansaren.android.device.pan.callback

import com.lansaren.module_device_manage.wifi.models.PanVerInfo

interface VerInfoUpdateCallback {
    /**
     * 版本信息更新进度回调
     */
    fun onVerInfoUpdate(info: PanVerInfo)
}
