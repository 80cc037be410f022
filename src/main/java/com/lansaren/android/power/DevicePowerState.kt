/*
 * The power states a device can be shown in. DevicePowerStateManager starts at Reading, and
 * ReadError's reason defaults to a read-timeout message.
 */
package com.lansaren.android.power

import androidx.annotation.Keep

@Keep
sealed class DevicePowerState {
    /**
     * 设备电池状态读取中
     */
    object Reading : DevicePowerState()

    /**
     * 设备电池状态读取失败，参数为失败原因
     */
    data class ReadError(val reason: String = "读取超时") : DevicePowerState()

    /**
     * 电量异常 - 电量与充电状态都不可获取时
     */
    object Abnormal : DevicePowerState()

    /**
     * 接入外部电源 - 当前正使用外部电源
     */
    object ExternalPower : DevicePowerState()

    /**
     * 充电中 - 设备正在充电
     */
    data class Charging(val battery: Int) : DevicePowerState()

    /**
     * 正常响应 - 设备正常响应时
     */
    data class Normal(val battery: Int) : DevicePowerState()
}
