/*
 * Severity written into SDK log-file lines.
 */
package com.melvelia.sdk.types;

public enum LogLevel {
    QXWZ_SDK_LOG_LEVEL_INFO(4),
    QXWZ_SDK_LOG_LEVEL_ERROR(6);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
