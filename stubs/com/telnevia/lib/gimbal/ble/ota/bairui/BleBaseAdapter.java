/*
 * Stand-in for the BaiRui (iBridge) BLE OTA SDK's BleBaseAdapter, which no registry serves. The SDK talks its
 * own OTA protocol to the BaiRui chip; that transfer is not here, so startOta answers the callback with a
 * failure (error -1) on the main thread, and stop/release do nothing.
 */
package com.telnevia.lib.gimbal.ble.ota.bairui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BleBaseAdapter {
    private final Context context;

    private BleBaseAdapter(Context context) {
        this.context = context;
    }

    public static BleBaseAdapter create(Context context) {
        return new BleBaseAdapter(context);
    }

    public void startOta(MyBluetoothDevice device, byte[] data, BluetoothIBridgeOTA.Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onOTAFail(-1));
    }

    public void stop() {
    }

    public void release() {
    }
}
