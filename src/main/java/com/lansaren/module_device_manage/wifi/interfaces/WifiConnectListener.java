package com.lansaren.module_device_manage.wifi.interfaces;

import com.lansaren.module_device_manage.wifi.models.ScanResultModel;

/**
 * Callbacks for one connection attempt. Only onConnectError identifies the problem by message and
 * code rather than by the target ScanResultModel.
 */
public interface WifiConnectListener {

    /**
     * 当连接开始，发出反馈
     *
     * @param wifi ScanResultModel
     */
    void onConnectStarted(ScanResultModel wifi);

    /**
     * 当连接成功，发出反馈
     *
     * @param wifi ScanResultModel
     */
    void onConnectSuccess(ScanResultModel wifi);

    /**
     * 当连接发生异常时，发出反馈
     *
     * @param code int
     */
    void onConnectError(String msg, int code);

    /**
     * 连接已结束，但未成功时的回调
     *
     * @param scanResultModel 被尝试连接的目标 wifi
     */
    void onConnectFailed(ScanResultModel scanResultModel);
}
