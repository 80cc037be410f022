/*
 * Reports write progress as current of total with the bytes just written, or the failure as a
 * BleException.
 */
package com.lansaren.android.ble.fast.callback;

import com.lansaren.android.ble.fast.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
