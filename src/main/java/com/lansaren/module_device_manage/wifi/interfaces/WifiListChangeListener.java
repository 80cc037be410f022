/*
 * Callback contract for Wi-Fi scanning: only onScanStarted has an empty default, so implementers
 * must handle list changes and errors themselves.
 */
package com.lansaren.module_device_manage.wifi.interfaces;

import com.lansaren.android.model.RsException;
import com.lansaren.module_device_manage.wifi.models.ScanResultModel;

import java.util.Set;

public interface WifiListChangeListener {

    /**
     * wifi 正在加载的回调
     */
    default void onScanStarted() {
    }

    void onWifiListChanged(Set<ScanResultModel> wifiList);

    /**
     * wifi 列表出现错误的回调
     */
    void onWifiListError(RsException e);
}
