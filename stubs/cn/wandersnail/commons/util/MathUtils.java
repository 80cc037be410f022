/*
 * Stand-in for cn.wandersnail.commons.util.MathUtils of wandersnail's commons-android, which no registry serves.
 * Only the members the gimbal library (com.telnevia) calls: number/byte conversion and the CCITT CRC16 variants.
 */
package cn.wandersnail.commons.util;

public class MathUtils {
    /** The low {@code len} bytes of {@code value}, big- or little-endian. */
    public static byte[] numberToBytes(boolean bigEndian, long value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            byte b = (byte) (value >> (8 * i));
            if (bigEndian) {
                bytes[len - 1 - i] = b;
            } else {
                bytes[i] = b;
            }
        }
        return bytes;
    }

    /** Reads {@code src} (at most the width of {@code cls}) as a number of type {@code cls}. */
    @SuppressWarnings("unchecked")
    public static <T> T bytesToNumber(boolean bigEndian, Class<T> cls, byte... src) {
        int width;
        if (cls == long.class || cls == Long.class) {
            width = 8;
        } else if (cls == int.class || cls == Integer.class) {
            width = 4;
        } else if (cls == short.class || cls == Short.class) {
            width = 2;
        } else if (cls == byte.class || cls == Byte.class) {
            width = 1;
        } else {
            return null;
        }
        int len = Math.min(width, src.length);
        long value = 0;
        for (int i = 0; i < len; i++) {
            int b = src[bigEndian ? i : len - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        if (width == 8) return (T) Long.valueOf(value);
        if (width == 4) return (T) Integer.valueOf((int) value);
        if (width == 2) return (T) Short.valueOf((short) value);
        return (T) Byte.valueOf((byte) value);
    }

    /** CRC16 CCITT, polynomial 0x1021, initial value 0 (XModem). */
    public static int calcCRC_CCITT_XModem(byte[] bytes) {
        return crcCcitt(bytes, 0);
    }

    /** CRC16 CCITT, polynomial 0x1021, initial value 0xFFFF. */
    public static int calcCRC_CCITT_0xFFFF(byte[] bytes) {
        return crcCcitt(bytes, 0xFFFF);
    }

    private static int crcCcitt(byte[] bytes, int crc) {
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i)) & 1) == 1;
                boolean c15 = ((crc >> 15) & 1) == 1;
                crc <<= 1;
                if (c15 ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
