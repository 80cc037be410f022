/*
 * Reversible XOR transforms, one over the bytes of a string with a single key, and a chained pair
 * over byte arrays that change the given array in place and return it.
 */
package com.renrevio.walletsdk.basicnetwork.encrypt;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * XOR 异或算法加密
 */
public class XORUtils {


    public static String encrypt(String content, int key) {
        AppMethodBeat.i(63398);
        byte[] buffer = content.getBytes();
        for (int i = 0, len = buffer.length; i < len; i++) {
            // The compound XOR narrows to a byte, so only the low 8 bits of key count: 0x112 acts
            // like 0x12.
            buffer[i] ^= key;
        }
        String ret = new String(buffer);
        AppMethodBeat.o(63398);
        return ret;
    }


    /*
     * 对字节数组进行异或运算
     *
     * return byte[]
     */
    public static byte[] encrypt(byte[] buf) {
        int len = buf.length;
        final byte key = 0x12;
        for (int index = 0; index < len; index++) {
            if (index == 0) {
                buf[index] = (byte) (key ^ buf[index]);
            } else {
                // Each output byte is the previous output byte XOR this input, so {0x01, 0x02}
                // becomes {0x13, 0x11}.
                buf[index] = (byte) (buf[index - 1] ^ buf[index]);
            }
        }
        return buf;
    }


    public static byte[] decrypt(byte[] buf) {
        int len = buf.length;
        final byte key = 0x12;
        // Walking backwards keeps buf[i-1] still encrypted when it is used: 0x11 ^ 0x13 gives
        // 0x02, then buf[0] 0x13 ^ 0x12 gives 0x01; at least one byte is required.
        for (int i = len - 1; i > 0; i--) {
            buf[i] = (byte) (buf[i - 1] ^ buf[i]);
        }
        buf[0] = (byte) (buf[0] ^ key);
        return buf;
    }
}
