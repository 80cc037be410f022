package com.cydetec.slowway;

import androidx.annotation.NonNull;

/**
 * 慢道的配置接口
 */
public interface LjDigUploaderConfig {

    /**
     * 上传数据的服务器地址
     */
    @NonNull
    String getServerUrl();

    /**
     * 最大缓存的埋点数据数量
     */
    int getCacheMaxCount();

    /**
     * 最大缓存的时间
     */
    int getCacheExpireTime();

    /**
     * 是否打印日志
     */
    boolean isPrintLog();

    /**
     * 获取sdk版本号
     */
    String getSdkVersion();

    /**
     * 获取数据统一标识
     */
    String getDataUnifiedMark();

}
