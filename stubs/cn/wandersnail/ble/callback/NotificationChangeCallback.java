/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.callback.NotificationChangeCallback), which no registry serves.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface NotificationChangeCallback extends RequestFailedCallback {
    void onNotificationChanged(Request request, boolean isEnabled);
}
