/*
 * Converts between byte arrays and long, int, double and boolean values in little-endian order, so
 * the byte at the lowest index is the least significant. Each encoder pairs with a decoder that
 * reads the same layout back, and doubles travel as their IEEE 754 bit pattern in a long. Decoders
 * given null or too few bytes return zero or false rather than throwing, so missing data looks the
 * same as a stored zero.
 */
package com.melsatra.sdk.asset;

import android.util.Log;

/**
 * byte与基本数据类型相互转换
 */
public class ByteConvertUtils {
    private static final String TAG = "ByteConvertUtils";

    // 8个字节组成long
    public static long bytes2Long(byte[] temp) {
        return bytes2Long(temp, 0);
    }

    // 8个字节组成long
    public static long bytes2Long(byte[] temp, int offset) {
        long res = 0;
        if (temp != null && temp.length >= offset + 8) {
            // Walks from the last byte of the 8-byte window back to the first and shifts left each
            // time, so temp[offset] ends up in the lowest 8 bits; with null or fewer than offset +
            // 8 bytes the result is 0.
            int index = offset + 7;
            for (int i = index; i >= offset; i--) {
                res = res << 8;
                res |= (temp[i] & 0xff);    // & 0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
            }
        }
        return res;
    }

    // long拆成8个字节
    public static byte[] long2Bytes(long res) {
        byte[] temp = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits i*8 to i*8+7, which is the little-endian layout bytes2Long reads
            // back.
            temp[i] = (byte) ((res >> i * 8) & 0xff);
        }
        return temp;
    }

    // 4个字节组成int
    public static int bytes2Int(byte[] temp) {
        return bytes2Int(temp, 0);
    }

    // 4个字节组成int
    public static int bytes2Int(byte[] temp, int offset) { // 低位字节在前
        int res = 0;
        // Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513, because the first byte is the low
        // one.
        if (temp != null && temp.length >= offset + 4) {
            int index = offset + 3;
            for (int i = index; i >= offset; i--) {
                res = res << 8;
                res |= (temp[i] & 0xff);
            }
        }
        return res;
    }


    // int拆成4个字节,低位字节在前
    public static byte[] int2Bytes(int res) {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = (byte) ((res >> i * 8) & 0xff);
        }
        return temp;
    }

    // 每4个字节转换成一个int
    public static int[] bytes2IntArray(byte[] temp) {
        if (temp == null || temp.length == 0) {
            return null;
        }
        // Integer division drops leftover bytes, so 10 bytes give 2 ints and the last 2 bytes are
        // ignored.
        int[] tempInt = new int[temp.length / 4];
        for (int i = 0; i < tempInt.length; i++) {
            tempInt[i] = bytes2Int(temp, i * 4);
        }
        return tempInt;
    }

    // 每个int拆成4个字节
    public static byte[] intArray2Bytes(int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        byte[] temp = new byte[array.length * 4];
        for (int i = 0; i < array.length; i++) {
            byte[] tempByte = int2Bytes(array[i]);
            System.arraycopy(tempByte, 0, temp, i * 4, 4);
        }
        return temp;
    }

    public static boolean byte2Bool(byte[] temp) {
        if (temp == null || temp.length == 0) {
            Log.e(TAG, "byte[] is null : no this key");
            return false;
        }
        // Any nonzero first byte counts as true, and later bytes are ignored.
        return temp[0] != 0;
    }

    // 8个字节组成double
    public static double bytes2Double(byte[] temp) {
        return bytes2Double(temp, 0);
    }

    // 8个字节组成double
    public static double bytes2Double(byte[] temp, int offset) {
        // A non-empty array shorter than offset + 8 still yields 0.0, because bytes2Long returns
        // zero bits.
        if (temp == null || temp.length == 0) {
            return 0;
        }
        return Double.longBitsToDouble(bytes2Long(temp, offset));
    }

    // double拆成8个字节
    public static byte[] double2Bytes(double res) {
        return long2Bytes(Double.doubleToLongBits(res));
    }

    // boolean拆成1个字节
    public static byte[] bool2Bytes(boolean res) {
        byte[] temp = new byte[1];
        temp[0] = (byte) (res ? 1 : 0);
        return temp;
    }

}
