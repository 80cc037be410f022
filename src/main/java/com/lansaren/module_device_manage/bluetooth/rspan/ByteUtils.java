/*
 * Formats raw bytes as spaced uppercase hex for logs and packs an int into four bytes. For
 * example, toHexString of {0x0A, 0xFF} with len 2 gives "0A FF ", and intToBytes(0x12345678) gives
 * {0x78, 0x56, 0x34, 0x12}.
 */
package com.lansaren.module_device_manage.bluetooth.rspan;

public class ByteUtils {
    public static String toHexString(byte[] arr, int len) {
        if (len < 1) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();

            // Reads only the first len bytes, so len must not exceed arr.length.
            for(int i = 0; i < len; ++i) {
                sb.append(String.format("%02X ", arr[i]));
            }

            return sb.toString();
        }
    }

    /**
     * Little-endian: the low byte comes first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff)};
    }
}
