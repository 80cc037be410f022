/*
 * Reads and writes capture settings in SPUtils, passing settingsKey, built from the device type,
 * as the third argument on every call, so each device type keeps separate values. The capture mode
 * key also includes the user identity and uid, giving each user on a device type a separate
 * choice.
 */
package com.lansaren.android

import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.UserCenter
import com.lansaren.android.utils.SPUtils

/**
 * 按设备类型保存的拍摄设置
 *
 * @param deviceType 设备类型
 */
class RsSettings(val deviceType: DeviceType) {

    companion object {
        /**
         * 获取伽罗瓦许可证类型
         */
        fun getGaloisLicenseType(isEquirectangular: Boolean): Int {
            // Equirectangular gives 4; anything else gives 1.
            val licenseType =
                if (isEquirectangular) {
                    4
                } else {
                    1
                }
            return licenseType
        }

        /**
         * 获取庞加莱许可证类型
         */
        fun getPoincareLicenseType(): Int {
            return 1
        }
    }

    /**
     * 拍摄模式设置 键值
     */
    private val settingsKey = "RsSettings_captureModeSetting_$deviceType"

    /**
     * 获取拍摄模式配置
     * @param defaultFrameSelect 默认选择的拍摄模式
     * @return 拍摄模式配置
     */
    fun getCaptureModeSetting(defaultFrameSelect: Int): String {
        // The default is stored as a string, and the result is turned into a string whatever type
        // was saved.
        return SPUtils.get(
            "${deviceType.name}_${UserCenter.getIdentity()}_${UserCenter.getUid()}",
            defaultFrameSelect.toString(),
            settingsKey
        ).toString()
    }

    /**
     * 是否开启拍摄模式
     */
    fun isCaptureModeEnabled(): Boolean {
        // Going through toString and toBoolean maps anything other than a case-insensitive "true"
        // to false.
        return SPUtils.get("captureModeEnable", false, settingsKey).toString().toBoolean()
    }

    /**
     * 获取是否开启场景检查
     * @param offlineId 离线数据ID
     * @return 是否开启场景检查
     */
    fun isScanCheckEnabled(offlineId: String): Boolean {
        // Defaults to true, so scan checking is on for any offline id never set.
        return SPUtils.get("ScanCheckEnable_$offlineId", true, settingsKey) as Boolean
    }

    /**
     * 设置拍摄模式配置
     * @param mode 拍摄模式配置
     */
    fun setCaptureModeSetting(mode: String) {
        SPUtils.put(
            "${deviceType.name}_${UserCenter.getIdentity()}_${UserCenter.getUid()}",
            mode,
            settingsKey
        )
    }

    /**
     * 用于保存是否开启拍摄模式
     * @param enable 是否开启拍摄模式
     */
    fun setCaptureModeEnabled(enable: Boolean) {
        // Stored as a Boolean, which isCaptureModeEnabled reads back through its string form.
        SPUtils.put("captureModeEnable", enable, settingsKey)
    }

    /**
     * 设置是否开启场景检查
     * @param offlineId 离线数据ID
     * @param enable 是否开启场景检查
     */
    fun setScanCheckEnabled(offlineId: String, enable: Boolean) {
        SPUtils.put("ScanCheckEnable_$offlineId", enable, settingsKey)
    }

    /**
     * 设置是否自动删除拍摄数据（按设备类型保存）
     * @param enable 是否自动删除
     */
    fun setAutoDeleteCaptureData(enable: Boolean) {
        SPUtils.put("autoDeleteCaptureData", enable, settingsKey)
    }
}
