/*
 * Reports whether enabling notifications succeeded and hands over each changed characteristic
 * value as raw bytes.
 */
package com.lansaren.android.ble.fast.callback;

import com.lansaren.android.ble.fast.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
