/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.callback.ReadCharacteristicCallback), which no registry serves.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface ReadCharacteristicCallback extends RequestFailedCallback {
    void onCharacteristicRead(Request request, byte[] value);
}
