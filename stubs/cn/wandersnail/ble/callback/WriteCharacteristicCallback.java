/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.callback.WriteCharacteristicCallback), which no registry serves.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Request;

public interface WriteCharacteristicCallback extends RequestFailedCallback {
    void onCharacteristicWrite(Request request, byte[] value);
}
