/*
 * Fills each HttpHeader field from device and app utilities. All values are read once when the
 * object is constructed, so later changes on the device are not reflected. This class is the
 * default header used by the two-argument createService path.
 */
package com.ke.shadow.common.http.bean

import android.content.Context
import com.cydetec.common.utils.device.DeviceUtil
import com.cydetec.common.utils.system.AppUtil
import com.cydetec.common.utils.system.SysUtil

class SdkHttpHeader(context: Context) : HttpHeader() {
    override var deviceId: String = DeviceUtil.getDeviceID(context)
    override var platform: String = "android"
    override var cpuAbi: String = SysUtil.getCpuModel()
    /**
     * If the "channel" meta-data is blank, the interceptor sends "unknown" instead.
     */
    override var channel: String = AppUtil.getMetaDataValue(context, "channel")
    override var osVersion: String? = SysUtil.getSysVersion(context)
    override var appVersion: String = AppUtil.getVersionName(context)
    override var innerVersion: String = AppUtil.getVersionCode(context)
    override var packageName: String = AppUtil.getPackageName(context)
}
