/*
 * Keeps one capability byte array per integer type, filled through put and queried per flag. Each
 * flag check first requires isUpdateSupported and a non-empty array, then tests one bit of the
 * first byte. A type with no stored array, or with only zero bytes, reports nothing as supported.
 */
package com.telnevia.lib.gimbal.entity

import android.util.SparseArray

class UpdateModes {
    companion object{
        const val GIMBAL = 4
        const val KEYBOARD = 5
        const val BLUETOOTH = 6
    }
    /**
     * Bit map of byte 0: 0x01 WiFi, 0x02 BLE after sending, 0x04 MCU switch with target, 0x08
     * without target, 0x10 alternating send and update, 0x20 third-party OTA. For example, 0x12
     * enables BLE after sending and alternating send and update.
     */
    private val modes = SparseArray<ByteArray>()

    private fun isLengthEnough(type: Int, length: Int) =
        modes.get(type) != null && modes.get(type).size >= length

    /**
     * 是否支持执行完指令后使用BLE进行升级
     */
    fun isAfterSentWithBleSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0b0010) == 0b0010

    /**
     * 是否支持发送和升级交替执行
     */
    fun isSendingAndUpdatingSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0b0001_0000) == 0b0001_0000

    /**
     * 是否支持发送和升级/切MCU交替执行（不带目标地址）
     */
    fun isSendingAndUpdatingSwitchMcuNoTargetSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0b1000) == 0b1000

    /**
     * 是否支持发送和升级/切MCU交替执行（带目标地址）
     */
    fun isSendingAndUpdatingSwitchMcuWithTargetSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0b0100) == 0b0100

    /**
     * 是否支持第三方软件升级并发送指令
     */
    fun isThirdPartOtaSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0b0010_0000) == 0b0010_0000

    /**
     * 是否支持升级
     */
    fun isUpdateSupported(type: Int): Boolean {
        val bytes = modes.get(type)
        if (bytes != null && !bytes.isEmpty()) {
            // Any non-zero byte counts, even when byte 0 has no flag bits set.
            return bytes.find {
                it.toInt() != 0
            } != null
        }
        return false
    }

    /**
     * 是否支持WiFi传输方式
     */
    fun isWifiSupported(type: Int) =
        isUpdateSupported(type) && isLengthEnough(type, 1)
                && (modes.get(type)[0].toInt() and 0x01) == 0x01


    internal fun put(type: Int, value: ByteArray) {
        modes.put(type, value)
    }
}
