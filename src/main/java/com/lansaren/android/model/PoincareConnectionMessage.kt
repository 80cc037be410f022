/*
 * Models device connection events as a sealed hierarchy, so a when over it covers every case.
 * Connect carries SystemInfo, which is not itself an event, and the error variants wrap an
 * RsException. CapacityError extends Capacity with -1 numbers and default wifi info, so Capacity
 * listeners also receive failures.
 */
package com.lansaren.android.model

/**连接设备后一些基础信息的监听处理封装*/
sealed class PoincareConnectionMessage {

    /**系统信息*/
    data class SystemInfo(
        val deviceName: String,
        val sn: String,
        val osVersion: String,
        val hardwareVersion: String,
        val capacity: String,
        val isSupportProductRawData: Boolean = false
    )

    /**储存信息*/
    open class Capacity(
        val capacity: Int, // 电量 %
        val storage: Long, // 设备存储空间 %
        val deviceWifiInfo: PoincareDeviceWifiInfo, // 设备绑定的wifi信息
        val usedStorage: Long,
        val totalStorage: Long
    ) : PoincareConnectionMessage() {
        /**
         * Capacity is not a data class, so this override spells out all five fields;
         * CapacityError, a data class, generates its own toString showing only rsException.
         */
        override fun toString(): String {
            return "Capacity(capacity=$capacity, storage=$storage, deviceWifiInfo=$deviceWifiInfo, usedStorage=$usedStorage, totalStorage=$totalStorage)"
        }
    }

    /**设备已连接*/
    data class Connect(val systemInfo: SystemInfo): PoincareConnectionMessage()

    /**返回capacity异常的消息*/
    data class CapacityError(
        val rsException: RsException
    ) : Capacity(-1, -1, PoincareDeviceWifiInfo(), -1, -1)

    /**断开连接*/
    data class Disconnect(val rsException: RsException) : PoincareConnectionMessage()

    /**连接失败*/
    data class ConnectionError(val rsException: RsException) : PoincareConnectionMessage()

    /**初始化本地缓存失败*/
    data class InitializationFailed(val rsException: RsException, val deviceName: String) : PoincareConnectionMessage()
}
