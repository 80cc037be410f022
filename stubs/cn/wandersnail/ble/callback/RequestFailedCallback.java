/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.callback.RequestFailedCallback), which no registry serves.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface RequestFailedCallback {
    void onRequestFailed(Request request, int failType, Object value);
}
