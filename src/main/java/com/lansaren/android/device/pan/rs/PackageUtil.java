/*
 * Builds the BtPackage commands sent to the pan head, each a type character plus an optional
 * payload, and supplies the CRC and validity checks that RsPanController applies to firmware and
 * received data.
 */
package com.lansaren.android.device.pan.rs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.module_device_manage.bluetooth.rspan.ByteUtils;

public class PackageUtil {
    // Table-driven CRC-16 over the data, returned low byte first
    public static byte[] crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Each step shifts the running CRC left by a byte and XORs in the table entry picked
            // by the high byte XOR the next data byte; bits above 16 build up in crc but the masks
            // on return drop them.
            crc = (crc << 8) ^ BtPackage.CRC_TABLE[((crc >> 8) ^ b) & 255];
        }
        return new byte[]{(byte) (crc & 255), (byte) ((crc >> 8) & 255)};
    }

    public static boolean isValid(@NonNull BtPackage btPackage) {
        // A package whose head parsed as 0 counts as invalid, and parseReceivedData stops handling
        // a buffer at the first such package.
        return !(btPackage.head == 0);
    }

    public static BtPackage createBatteryQuery() {
        return createPackage('Y', null);
    }

    public static BtPackage createFirmwareHeader(byte[] data) {
        return createPackage('s', data);
    }

    public static BtPackage createFirmwareChunk(byte[] data) {
        return createPackage('r', data);
    }

    /**
     * The payload is four bytes: axis, mode, then the first two bytes of
     * ByteUtils.intToBytes(value); the same builder serves rotations (mode 1) and speed control
     * (mode 3).
     */
    public static BtPackage createSpeedControl(int axis, int mode, int value) {
        byte[] payload = new byte[4];
        payload[0] = (byte) axis;
        payload[1] = (byte) mode;
        byte[] valueBytes = ByteUtils.intToBytes(value);
        payload[2] = valueBytes[0];
        payload[3] = valueBytes[1];
        return createPackage('Q', payload);
    }

    public static BtPackage createUpgradeStart() {
        return createPackage('q', null);
    }

    public static BtPackage createHeartbeatReply() {
        return createPackage('c', null);
    }

    public static BtPackage createPackage(@NonNull char c, @Nullable byte[] data) {
        BtPackage btPackage = new BtPackage(c);
        btPackage.setPayload(data);
        return btPackage;
    }

    public static BtPackage createRebootRequest() {
        return createPackage('W', null);
    }

    @Nullable
    public static String getPayloadText(BtPackage btPackage) {
        // Returns an empty string instead of decoding when the head is 0 or the flag is a newline;
        // otherwise the payload is decoded with the platform default charset.
        return (btPackage.head == 0 || btPackage.flag == '\n') ? "" : new String(btPackage.payload);
    }

    public static BtPackage createVersionQuery() {
        return createPackage('T', null);
    }
}
