/*
 * Where the SDK logs: nowhere, console, file, or both (console and file). LogConfig's level holds
 * one of these values; above CONSOLE the log is written to file.
 */
package com.melvelia.sdk.types;

public enum LogType {
    QXWZ_SDK_LOG_TYPE_NONE(0),
    QXWZ_SDK_LOG_TYPE_CONSOLE(1),
    QXWZ_SDK_LOG_TYPE_FILE(2),
    QXWZ_SDK_LOG_TYPE_ALL(3);

    private final int value;

    LogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
