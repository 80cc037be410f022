/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.RequestBuilderFactory), which no registry serves.
 */
package cn.wandersnail.ble;

import java.util.UUID;

import cn.wandersnail.ble.callback.NotificationChangeCallback;
import cn.wandersnail.ble.callback.ReadCharacteristicCallback;
import cn.wandersnail.ble.callback.WriteCharacteristicCallback;

public class RequestBuilderFactory {
    public RequestBuilder<WriteCharacteristicCallback> getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        RequestBuilder<WriteCharacteristicCallback> b = new RequestBuilder<>(RequestType.WRITE_CHARACTERISTIC, service, characteristic);
        b.value = value;
        return b;
    }

    public RequestBuilder<ReadCharacteristicCallback> getReadCharacteristicBuilder(UUID service, UUID characteristic) {
        return new RequestBuilder<>(RequestType.READ_CHARACTERISTIC, service, characteristic);
    }

    public RequestBuilder<NotificationChangeCallback> getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        RequestBuilder<NotificationChangeCallback> b = new RequestBuilder<>(RequestType.SET_NOTIFICATION, service, characteristic);
        b.enable = enable;
        return b;
    }
}
