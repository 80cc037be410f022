package com.telnevia.lib.gimbal.ota

import com.telnevia.lib.gimbal.callback.ProgressCallback

/**
 * 升级程序。
 *
 */
interface Updater {
    companion object {
        // ELET二次升级
        const val MODE_BLE_OTA_ELET = 0
        // ACTIONS二次升级
        const val MODE_BLE_OTA_ACTIONS = 1
        // G6发送文件升级
        const val MODE_SEND_FILE_G6 = 2
        // AK发送文件升级
        const val MODE_SEND_FILE_AK = 3
        // WG2X发送URL升级
        const val MODE_SEND_URL_WG2X = 4
        // AK发送URL升级
        const val MODE_SEND_URL_AK = 5
        // DFU二次升级
        const val MODE_BLE_OTA_DFU = 6
        // 巴瑞格式的二次升级
        const val MODE_BLE_OTA_BAIRUI = 7
    }

    fun setCallback(callback: Updater.Callback)

    /**
     * Only onLog and onConnectionStateChange have empty defaults. Implementers must supply
     * onStart, onFinishing, onSuccess, onFail and onCancel, plus whatever ProgressCallback
     * declares.
     */
    interface Callback : ProgressCallback {

        /**
         * 日志打印。需要先允许打印日志 [Updater.enableLog]
         *
         * @param level 日志级别
         */
        fun onLog(level: Int, msg: String) {
        }

        /**
         * 连接状态变化
         *
         * @param state 连接状态
         */
        fun onConnectionStateChange(state: Int) {
        }

        /**
         * 升级开始
         */
        fun onStart()

        /**
         * 升级即将完成
         */
        fun onFinishing()

        /**
         * 升级完成
         */
        fun onSuccess()

        /**
         * 升级失败
         *
         * @param msg 错误信息
         */
        fun onFail(msg: String)

        /**
         * Cancellation is its own event, separate from onFail, so implementers should handle it on
         * its own.
         */
        fun onCancel()
    }

    /**
     * 取消
     */
    fun cancel()

    /**
     * 释放资源
     */
    fun release()

    /**
     * 请求超时时间(毫秒)
     */
    var requestTimeoutMillis: Int

    /**
     * 当前升级固件每包的大小
     */
    var packageSize: Int

    /**
     * 启动升级
     */
    fun start()

    /**
     * 当前是否在升级中
     *
     * @return true：正在升级中
     */
    val isUpdating: Boolean

    /**
     * 允许打印升级中的日志
     */
    fun enableLog()

    /**
     * 升级发送包的间隔时长
     */
    var packageWriteDelayMillis: Int
}
