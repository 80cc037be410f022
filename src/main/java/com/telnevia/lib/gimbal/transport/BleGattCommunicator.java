/*
 * Communicator for BLE GATT links whose external requester is narrowed to the BLE type and may be
 * null.
 */
package com.telnevia.lib.gimbal.transport;

import androidx.annotation.Nullable;

import com.telnevia.lib.gimbal.request.BleExternalRequester;

public interface BleGattCommunicator extends Communicator {
    @Override
    @Nullable
    BleExternalRequester externalRequester();
}
