/*
 * Sends tagged byte data to a device and reports the outcome through a boolean callback. Data is
 * split into packages whose size and delay between packages can be set.
 */
package com.telnevia.lib.gimbal.transport;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.callback.BoolCallback;

public interface DataWriter {
    /**
     * 下发数据
     */
    void write(@NonNull String tag, @NonNull GimbalDevice device, @NonNull byte[] data,
               @NonNull BoolCallback callback);

    /**
     * 设置分包下发时每包数据长度
     *
     * @param packageSize 每包数据长度
     */
    void setPackageSize(int packageSize);

    /**
     * 设置分包下发时每包之间的延迟
     *
     * @param millis 每包数据之间的延迟
     */
    void setPackageWriteDelayMillis(int millis);
}
