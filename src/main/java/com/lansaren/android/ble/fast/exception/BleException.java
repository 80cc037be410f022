/*
 * Describes why a BLE operation failed, as a code and a text. It is a plain value, not a
 * Throwable, so failure callbacks receive it instead of catching it. Codes 100, 101 and 102 mark
 * timeout, GATT and other failures.
 */
package com.lansaren.android.ble.fast.exception;

/**
 * BLE 操作失败的原因
 */
public class BleException {
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
