package com.lansaren.module_device_manage.wifi.models;

import android.net.wifi.WifiInfo;

import androidx.annotation.Keep;

/**
 * <p> wifi 状态信息 </p>
 * <p>
 * 包含 WifiManager 的 wifi 状态值与当前连接的 WifiInfo
 */
@Keep
public class WifiStateInfo {

    /**
     * <strong> wifi 状态值 </strong>
     */
    private int wifiState;
    /**
     * 当前连接的 wifi 信息
     */
    private WifiInfo connectWifiInfo;

    /**
     * A new instance has wifiState 0 and a null connectWifiInfo until the setters run, so
     * getConnectWifiInfo can return null.
     */
    public WifiStateInfo() {
    }

    /**
     * 获取当前连接中wifi信息
     *
     * @return WifiInfo
     */
    public WifiInfo getConnectWifiInfo() {
        return connectWifiInfo;
    }

    /**
     * 获取当前连接中wifi状态信息
     *
     * @return int
     */
    public int getWifiState() {
        return wifiState;
    }

    public void setConnectWifiInfo(WifiInfo connectWifiInfo) {
        this.connectWifiInfo = connectWifiInfo;
    }

    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    /**
     * <p> 将 Wifi 状态转成用户能理解的信息 </p>
     * <p>
     * 若状态不为以下任意情况，则回传“未知”
     *
     * @DeveloperTip <strong>
     * 状态所对应的为WifiManager.WifiState
     * </strong>
     */
    public String withWifiStateToString() {
        String status;
        // Values 1 to 4 map to constant names. 0 and every other value, including negatives, give
        // "未知"; for example, 3 gives "WIFI_STATE_ENABLED" and 7 gives "未知".
        switch (wifiState) {
            case 0:
                status = "未知";
                break;
            case 1:
                status = "WIFI_STATE_DISABLED";
                break;
            case 2:
                status = "WIFI_STATE_ENABLING";
                break;
            case 3:
                status = "WIFI_STATE_ENABLED";
                break;
            case 4:
                status = "WIFI_STATE_UNKNOWN";
                break;
            default:
                status = "未知";
        }
        return status;
    }
}
