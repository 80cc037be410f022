/*
 * Stand-in for the BaiRui (iBridge) BLE OTA SDK's BluetoothIBridgeOTA, which no registry serves (the gimbal
 * SDK carries it in its own bairui package): only the callback that BaiRuiUpdater implements.
 */
package com.telnevia.lib.gimbal.ble.ota.bairui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothIBridgeOTA {
    public interface Callback {
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onConnect();

        void onDisconnect();

        void onOTAFail(int errorCode);

        void onOTAProgress(int progress);

        void onOTASuccess();

        void onServiceDiscover();
    }
}
