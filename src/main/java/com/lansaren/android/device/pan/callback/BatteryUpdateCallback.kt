/*
 * Listener that receives battery level updates as Float values.
 */
package com.lansaren.android.device.pan.callback

interface BatteryUpdateCallback {
    /**
     * 电池更新进度回调
     */
    fun onBatteryUpdate(battery: Float)
}
