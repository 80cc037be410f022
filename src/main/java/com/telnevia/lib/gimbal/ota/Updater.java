package com.telnevia.lib.gimbal.ota;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.callback.ProgressCallback;

/**
 * 升级程序。
 *
 */
public interface Updater {

    // ELET二次升级
    int MODE_BLE_OTA_ELET = 0;
    // ACTIONS二次升级
    int MODE_BLE_OTA_ACTIONS = 1;
    // G6发送文件升级
    int MODE_SEND_FILE_G6 = 2;
    // AK发送文件升级
    int MODE_SEND_FILE_AK = 3;
    // WG2X发送URL升级
    int MODE_SEND_URL_WG2X = 4;
    // AK发送URL升级
    int MODE_SEND_URL_AK = 5;
    // DFU二次升级
    int MODE_BLE_OTA_DFU = 6;
    // 巴瑞格式的二次升级
    int MODE_BLE_OTA_BAIRUI = 7;

    void setCallback(Updater.Callback callback);

    /**
     * Only onLog and onConnectionStateChange have empty defaults. Implementers must supply
     * onStart, onFinishing, onSuccess, onFail and onCancel, plus whatever ProgressCallback
     * declares.
     */
    interface Callback extends ProgressCallback {

        /**
         * 日志打印。需要先允许打印日志 {@link Updater#enableLog()}
         *
         * @param level 日志级别
         */
        default void onLog(int level, @NonNull String msg) {
        }

        /**
         * 连接状态变化
         *
         * @param state 连接状态
         */
        default void onConnectionStateChange(int state) {
        }

        /**
         * 升级开始
         */
        void onStart();

        /**
         * 升级即将完成
         */
        void onFinishing();

        /**
         * 升级完成
         */
        void onSuccess();

        /**
         * 升级失败
         *
         * @param msg 错误信息
         */
        void onFail(@NonNull String msg);

        /**
         * Cancellation is its own event, separate from onFail, so implementers should handle it on
         * its own.
         */
        void onCancel();
    }

    /**
     * 取消
     */
    void cancel();

    /**
     * 释放资源
     */
    void release();

    /**
     * 获取请求超时时间(毫秒)
     */
    int getRequestTimeoutMillis();

    /**
     * 设置请求超时时间(毫秒)
     */
    void setRequestTimeoutMillis(int timeoutMillis);

    /**
     * 当前升级固件每包的大小
     */
    int getPackageSize();

    /**
     * 设置当前升级固件每包的大小
     */
    void setPackageSize(int packageSize);

    /**
     * 启动升级
     */
    void start();

    /**
     * 当前是否在升级中
     *
     * @return true：正在升级中
     */
    boolean isUpdating();

    /**
     * 允许打印升级中的日志
     */
    void enableLog();

    /**
     * 升级发送包的间隔时长
     */
    int getPackageWriteDelayMillis();

    /**
     * @param packageWriteDelayMillis 包发送间隔
     */
    void setPackageWriteDelayMillis(int packageWriteDelayMillis);
}
