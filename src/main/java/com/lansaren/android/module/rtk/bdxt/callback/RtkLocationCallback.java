package com.lansaren.android.module.rtk.bdxt.callback;

import com.lansaren.android.module.rtk.bdxt.model.SatelliteData;

import java.util.List;

/**
 * RTK 定位数据回调接口
 * <p>
 * 用于接收来自 RTK 设备的实时定位数据、状态变化和消息通知
 */
public interface RtkLocationCallback {
    
    /**
     * 定位数据更新回调
     * <p>
     * 当接收到新的定位数据时触发
     */
    void onLocationChanged();
    
    /**
     * 设备状态变化回调
     * <p>
     * 当 RTK 设备状态发生变化时触发
     *
     * @param status 设备状态码
     */
    void onStatusChanged(int status);
    
    /**
     * 消息通知回调
     * <p>
     * 当 RTK 设备上报消息时触发
     *
     * @param message 消息内容
     */
    void onMessageReceived(String message);
    
    /**
     * 卫星状态更新回调
     * <p>
     * 当卫星可见性或信号强度发生变化时触发
     *
     * @param satellites 卫星列表，包含所有可见卫星的状态信息
     */
    void onSatellitesUpdated(List<SatelliteData> satellites);
}
