/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.EventObserver), which no registry serves: the BLE
 * events a registered observer can receive; every one has an empty default.
 */
package cn.wandersnail.ble;

import java.util.UUID;

import cn.wandersnail.commons.observer.Observer;

public interface EventObserver extends Observer {
    default void onConnectionStateChanged(Device device) {
    }

    default void onConnectFailed(Device device, int failType) {
    }

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    default void onCharacteristicRead(Request request, byte[] value) {
    }

    default void onCharacteristicWrite(Request request, byte[] value) {
    }

    default void onNotificationChanged(Request request, boolean isEnabled) {
    }

    default void onRequestFailed(Request request, int failType, Object value) {
    }
}
