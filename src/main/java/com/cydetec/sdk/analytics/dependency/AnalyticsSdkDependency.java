/*
 * Interface through which the host app supplies values the SDK reads: the debug flag, login token
 * and ucid, location, device and product ids, user agent, upload server type, region and channel.
 * AnalyticsSdk.init stores the implementation and reads isDebug to set logging and exposure
 * output.
 */
package com.cydetec.sdk.analytics.dependency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.cydetec.common.dig.ServerType;

/**
 * Getters marked NonNull must never return null; the Nullable ones may return null when the value
 * is not available.
 */
public interface AnalyticsSdkDependency {

    /**
     * 是否是DEBUG模式。
     *
     * <p>如果是DEBUG模式，遇到错误会抛出运行异常。
     */
    boolean isDebug();

    /**
     * 当前用户的token，未登陆就是null
     */
    @Nullable
    String getToken();

    /**
     * 当前定位的经纬度数组
     */
    @Size
    double[] getLongitudeAndLatitude();

    /**
     * 获取ssid
     */
    @NonNull
    String getSsid();


    /**
     * 获取产品ID
     */
    @NonNull
    String getProductId();


    /**
     * 获取UA
     */
    @NonNull
    String getUserAgent();

    /**
     * 获取UUID
     */
    @NonNull
    String getUuid();
    /**
     * 获取UDID
     */
    @NonNull
    String getUdid();

    /**
     * 获取上传服务器类型
     */
    @NonNull
    @ServerType
    String getUploadServerType();


    /**
     * 当前定位的cityId
     */
    @Nullable
    String getCityId();

    /**
     * 当前定位的省
     */
    @Nullable
    String getProvince();

    /**
     * 当前用户的ucid，未登陆就是null
     */
    @Nullable
    String getUcid();

    /**
     * App 渠道商
     */
    @Nullable
    String getChannel();
}
