package com.lansaren.module_device_manage.wifi.interfaces;

import androidx.annotation.Nullable;

/**
 * Both arguments may be null, so isBinding carries three states: true, false or null.
 */
public interface DeviceBindStatusListener {
    /**
     * 设备是否被绑定
     *
     * @param deviceId String
     * @param isBinding Boolean
     */
    void onDeviceBindStatus(@Nullable String deviceId, @Nullable Boolean isBinding);
}
