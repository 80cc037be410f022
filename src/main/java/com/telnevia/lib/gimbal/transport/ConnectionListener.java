/*
 * Receives state changes, the opening of the data channel and connection failure for the single
 * device it reports.
 */
package com.telnevia.lib.gimbal.transport;

import androidx.annotation.NonNull;

public interface ConnectionListener {
    @NonNull
    GimbalDevice getDevice();

    void onConnectionStateChange(int state);

    void onDataChannelOpen();

    /**
     * 连接失败
     */
    void onConnectFailed();
}
