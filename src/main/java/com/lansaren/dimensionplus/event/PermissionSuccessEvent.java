/*
 * An event holding one isInvoked flag that, unlike most of these events, can be changed later
 * through setInvoked, so every holder of the instance sees the latest value.
 */
package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

@Keep
public class PermissionSuccessEvent {

    private boolean isInvoked;

    public PermissionSuccessEvent(boolean isInvoked) {
        this.isInvoked = isInvoked;
    }

    public boolean isInvoked() {
        return isInvoked;
    }

    public void setInvoked(boolean invoked) {
        isInvoked = invoked;
    }
}
