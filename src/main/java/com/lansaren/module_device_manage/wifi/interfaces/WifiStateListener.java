package com.lansaren.module_device_manage.wifi.interfaces;

/**
 * <p> 返回 wifi 所开启连接或断开动作的结果 </p>
 */
public interface WifiStateListener {

    /**
     * 动作开始时的回调
     */
    void onStateStarted();


    /**
     * 出现异常时的回调
     *
     * @param message 异常信息
     */
    void onStateError(String message);
}
