package com.lansaren.android.device.galois.callback

/**
 * Implemented by callers that want battery level changes from the device.
 */
interface BatteryUpdateCallback {

    /**
     * 监听电量变化
     * @param batteryLevel 电量
     */
    fun onBatteryUpdate(batteryLevel: Int)
}
