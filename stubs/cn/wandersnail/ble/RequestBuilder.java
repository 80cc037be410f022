/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.RequestBuilder), which no registry serves.
 */
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilder<T> {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    byte[] value;
    boolean enable;
    String tag;
    Object callback;
    WriteOptions writeOptions;

    RequestBuilder(RequestType type, UUID service, UUID characteristic) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
    }

    public String getTag() {
        return tag;
    }

    public RequestBuilder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder<T> setCallback(T callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> setWriteOptions(WriteOptions writeOptions) {
        this.writeOptions = writeOptions;
        return this;
    }

    public Request build() {
        return new Request(this);
    }
}
