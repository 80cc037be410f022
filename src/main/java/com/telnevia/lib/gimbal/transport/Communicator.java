/*
 * Transport contract between the library and a device link. It is set up with the Application and
 * an Observable, takes a Callback, and starts connections, optionally with automatic reconnect.
 * For each connection it creates, the Callback must supply a ConnectionListener, and it is told of
 * incoming bytes and of properties once loaded. The communicator also exposes the writer used to
 * send data and its config, plus an updater factory and an external requester, either of which may
 * be null.
 */
package com.telnevia.lib.gimbal.transport;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.wandersnail.commons.observer.Observable;

import com.telnevia.lib.gimbal.Config;
import com.telnevia.lib.gimbal.factory.UpdaterFactory;
import com.telnevia.lib.gimbal.property.PropertiesHolder;
import com.telnevia.lib.gimbal.request.ExternalRequester;

public interface Communicator {
    void initialize(@NonNull Application app, @NonNull Observable appInitObservable);

    void setCallback(@NonNull Callback callback);

    void setLogEnabled(boolean logEnabled);

    /**
     * 开始连接设备
     *
     * @param autoConnectEnabled 是否启用自动重连
     */
    void createAndConnect(@NonNull GimbalDevice device, boolean autoConnectEnabled);

    void release();

    @NonNull
    DataWriter dataWriter();

    @Nullable
    UpdaterFactory updaterFactory();

    @NonNull
    Config config();

    @Nullable
    ExternalRequester externalRequester();

    interface Callback {
        /**
         * Must return a non-null listener for each connection it is handed.
         */
        @NonNull
        ConnectionListener onConnectionCreated(@NonNull GimbalConnection connection);

        /**
         * 设备数据回调
         */
        void onDataReceive(@NonNull GimbalDevice device, @NonNull byte[] bytes);

        /**
         * 设备属性加载完毕
         */
        void onPropertiesLoaded(@NonNull PropertiesHolder holder);
    }
}
