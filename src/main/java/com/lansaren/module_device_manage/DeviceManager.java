package com.lansaren.module_device_manage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.module_device_manage.wifi.interfaces.DeviceBindStatusListener;
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener;
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener;
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener;
import com.lansaren.module_device_manage.wifi.models.ScanResultModel;
import com.lansaren.module_device_manage.wifi.models.WifiStateInfo;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Scanning, connection and binding calls for devices; each argument's nullability follows its
 * annotation.
 */
public interface DeviceManager {
    /**
     * connectToWifi's default body is empty, so this callback fires only if an implementation
     * overrides it.
     */
    interface Callback {
        void onResult(Boolean valid);
    }

    void addWifiStateListener(final WifiStateListener listener);

    /**
     * Returns a Set, so each ScanResultModel appears at most once as judged by its equals and
     * hashCode.
     */
    Set<ScanResultModel> getScanResults();

    /**
     * 本地保存的历史设备
     */
    Set<ScanResultModel> getDeviceScanResults(@NonNull final String userId);

    boolean startScan();

    boolean stopScan();

    /**
     * 根据 ScanResult 连接设备
     *
     * @param connectModel 连接信息
     * @param callback     连接状态回调
     */
    void connectWifi(@NonNull ScanResultModel connectModel, @NonNull WifiConnectListener callback);

    /**
     * 通过 SSID 和密码连接 WIFI，结果通过 callback 返回
     */
    default void connectToWifi(@NonNull final String SSID,
                               @NonNull final String password,
                               @NonNull final Callback callback) {
    }

    /**
     * Takes a password as its only string argument; mCallback has no nullability annotation,
     * unlike the other callback parameters.
     */
    void disconnect(@NonNull final String password, DisconnectedCallback mCallback);

    /**
     * @param resultModel WIFI 连接信息
     * @param deviceId    设备 DeviceID
     * @param mStateInfo  连接结果回调
     */
    void connectWithHistory(@NonNull final ScanResultModel resultModel, @NonNull final String deviceId, @Nullable DeviceHistoryCallback mStateInfo);

    /**
     * 获取连接的设备
     *
     * @return 当前连接的设备 存在则返回，不存在则返回 null
     */
    @Nullable
    ScanResultModel getConnectedDevice();

    /**
     * 添加设备列表监听者
     */
    boolean addWifiListChangeListener(@Nullable WifiListChangeListener changeListener);

    /**
     * 绑定历史通过 DeviceId
     */
    void queryBindStatus(@Nullable final ScanResultModel deviceId, @NotNull final DeviceBindStatusListener bindStatusListener);

    /**
     * 绑定历史
     *
     * @param resultModel WIFI 连接信息
     * @param deviceId    设备 ID
     * @param callback    回调方法
     */
    void bindWithHistory(@NonNull final ScanResultModel resultModel,
                         @NonNull final String deviceId,
                         @Nullable DeviceHistoryCallback callback);

    /**
     * 获取当前 WIFI 连接的状态
     */
    @NonNull
    WifiStateInfo getConnectionState();
}
