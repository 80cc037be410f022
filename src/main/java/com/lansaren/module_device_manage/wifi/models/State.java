package com.lansaren.module_device_manage.wifi.models;

import androidx.annotation.Keep;

/**
 * <p> 连接状态 </p>
 */
@Keep
public enum State {
    /**
     * <strong> 开始 </strong>
     */
    STARTED,
    /**
     * <strong> 成功 </strong>
     */
    SUCCESS,
    /**
     * <strong> 失败 </strong>
     */
    FAILED,
    /**
     * <strong> 停止 </strong>
     */
    STOPPED,
}
