/*
 * An event carrying one connectivity flag, which stays fixed after construction because it has no
 * setter.
 */
package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

@Keep
public class NetChangeEvent {

    private boolean isConnected;

    public NetChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
