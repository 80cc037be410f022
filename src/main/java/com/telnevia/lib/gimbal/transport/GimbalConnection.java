/*
 * Handle to one device connection that can connect, disconnect and be destroyed; the integer
 * constants 1 to 4 are the states it passes through.
 */
package com.telnevia.lib.gimbal.transport;

import androidx.annotation.NonNull;

public interface GimbalConnection {
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;
    int STATE_DISCONNECTED = 3;
    int STATE_DESTROYED = 4;

    void setAutoConnectEnabled(boolean enabled);

    boolean connect();

    boolean disconnect();

    void destroy();

    boolean isDestroyed();

    @NonNull
    GimbalDevice getDevice();
}
