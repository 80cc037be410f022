/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.Request), which no registry serves: one GATT
 * operation (read, write or notification switch) on a service/characteristic pair.
 */
package cn.wandersnail.ble;

import java.util.UUID;

public class Request {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final boolean enable;
    final String tag;
    final Object callback;
    final WriteOptions writeOptions;
    Device device;

    Request(RequestBuilder<?> b) {
        type = b.type;
        service = b.service;
        characteristic = b.characteristic;
        value = b.value;
        enable = b.enable;
        tag = b.tag;
        callback = b.callback;
        writeOptions = b.writeOptions;
    }

    public RequestType getType() {
        return type;
    }

    public UUID getService() {
        return service;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public String getTag() {
        return tag;
    }

    public Device getDevice() {
        return device;
    }
}
