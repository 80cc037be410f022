/*
 * Updater.Callback with one extra event, onOtaModeRequired, which takes no arguments.
 */
package com.telnevia.lib.gimbal.ble.ota

import com.telnevia.lib.gimbal.ota.Updater

/**
 * 升级回调：设备需要先切换到OTA模式（DFU升级在非OTA模式下开始时通知）
 */
interface OtaModeRequiredCallback : Updater.Callback {
    fun onOtaModeRequired()
}
