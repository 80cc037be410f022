/*
 * Holds one scanned Wi-Fi entry (name, BSSID, optional password, binding and device fields) and
 * derives a 1 to 5 signal level and a rough distance text from its RSSI and frequency. Equality
 * and hashing use displayName alone, so two entries with the same name but different BSSIDs count
 * as one in sets and maps.
 */
package com.lansaren.module_device_manage.wifi.models

import android.net.wifi.WifiManager
import androidx.annotation.Keep
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.JsonUtil
import com.lansaren.module_device_manage.UserDeviceConfigModel
import kotlin.math.absoluteValue
import kotlin.math.pow

@Keep
data class ScanResultModel(
    var displayName: String,
    var bssId: String,
    var password: String? = null,

    @Transient
    var bssIdCount: Int = 0,
    @Transient
    val RSSI: Int = 0,
    @Transient
    val primaryFrequency: Int = 1,
    @Transient
    var isSaved: Boolean = false,

    var bindId: Int = 0,
    var deviceId: String = "",
    var isDirect: Boolean = false
) {
    var panHardwareVersion: String? = null // 全景宝硬件版本
    var panFirmwareVersion: String? = null // 全景宝固件版本
    var panBtVersion: String? = null // 全景宝BT版本
    var runningStatus: String? = null // 全景宝运行状态
    var rpkgVersionLabel: String? = null // rpkg包版本号
    var modifyTime: Long = 0
    var userDeviceConfig: UserDeviceConfigModel? = null

    // 根据频率(MHz)和 RSSI 按自由空间路径损耗估算距离(米)
    private fun calculateDistance(frequency: Int, rssi: Int): Double {
        val pathLossExponent = 2.0 // 自由空间中的路径损耗指数
        val freeSpaceConstant = 27.55 // 自由空间路径损耗常数

        val frequencyLoss = 20 * Math.log10(frequency.toDouble())
        // The result is 10^((27.55 - 20·log10(f) + |rssi|) / 20); for f = 2412 and rssi = -60 that
        // is 10^((27.55 - 67.65 + 60) / 20), about 9.9.
        return 10.0.pow((freeSpaceConstant -frequencyLoss + rssi.absoluteValue) / (10.0 * pathLossExponent))
    }

    // 信号等级 1-5
    fun getSignalLevel(): Int {
        // calculateSignalLevel returns 0 to 4 when asked for five levels, so adding one gives 1 to
        // 5.
        return WifiManager.calculateSignalLevel(RSSI, 5) + 1
    }


    fun getDistance(): String {
        val distance: Double = calculateDistance(primaryFrequency, RSSI)
        return java.lang.String.format(
            "~%.1fm", distance
        )
    }

    companion object {
        fun ofName(name: String): ScanResultModel {
            RsLog.logDevice("ScanResultModel.ofName $name")
            // The name fills both displayName and bssId, with an empty password, RSSI 0 and
            // frequency 1.
            return ScanResultModel(name, name, "", 0, 0, 1, false)
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ScanResultModel) {
            this.displayName == other.displayName
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.displayName.hashCode()
    }

    fun toSpString(): String = JsonUtil.jsonFromObject(this)
}
