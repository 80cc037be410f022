/*
 * Requester for Bluetooth LE devices that adds one call to read firmware information from a GATT
 * characteristic and deliver the bytes to a callback.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;

import com.telnevia.lib.gimbal.callback.ByteArrayCallback;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

/**
 * 利用GATT Characteristic的requester
 */
public interface BleExternalRequester extends ExternalRequester {
    void readFirmwareInfoCharacteristic(@NonNull GimbalDevice device, ByteArrayCallback callback);
}
