/*
 * Encrypts and decrypts strings with Triple-DES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text written and read by the nested Base64Utils codec. encryptThreeDESECB
 * turns the UTF-8 key bytes into a DESede key, encrypts and Base64-encodes; decryptThreeDESECB
 * runs the same steps in reverse, so a round trip needs the same key string on both sides.
 * Separate helpers convert bytes to lowercase hex and hex back to bytes. Every method brackets its
 * body with AppMethodBeat.i and AppMethodBeat.o under one id, and each exit path calls o before it
 * returns or throws.
 */
package com.cydetec.ljdataunion.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * des编码
 *
 */
public class DESUtil {
    /**
     * Default key string used only by main; the public methods take their key as a parameter of
     * the same name that shadows this field.
     */
    private final static String SKEY = "REPLACE_WITH_24_BYTE_KEY";

    /**
     * 3DES加密
     *
     * @param plainText 普通文本
     * @return
     * @throws Exception
     */
    public static String encryptThreeDESECB(String plainText, String SKEY) throws Exception {
        AppMethodBeat.i(32060);
        // DESedeKeySpec uses the first 24 bytes of the UTF-8 key and throws InvalidKeyException
        // when fewer are given, so a shorter key fails here.
        DESedeKeySpec spec = new DESedeKeySpec(SKEY.getBytes("UTF-8"));
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);
        byte[] encryptData = cipher.doFinal(plainText.getBytes());
        // Ciphertext is a whole number of 8-byte blocks, and the Base64 text has ((n+2)/3)*4
        // characters, so a 16-byte result gives 24 characters.
        String ss = Base64Utils.encode(encryptData);
        AppMethodBeat.o(32060);
        return ss;
    }

    /**
     * 将byte数组转换为小写十六进制字符串
     */
    public static String bytesToHexFun2(byte[] bytes) {
        AppMethodBeat.i(32081);
        char[] buf = new char[bytes.length * 2];
        int index = 0;

        for (byte b : bytes) { // 利用位运算进行转换
            // b is sign-extended to int before >>>, but & 15 keeps only bits 4 to 7, so -1 (0xFF)
            // gives HEX_CHAR[15] twice, "ff"; each byte yields two characters, high nibble first.
            buf[index++] = HEX_CHAR[b >>> 4 & 15];
            buf[index++] = HEX_CHAR[b & 15];
        }
        String s = new String(buf);
        AppMethodBeat.o(32081);
        return s;
    }

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    /**
     * 3DES解密
     *
     * @param encryptText Base64编码的加密文本（encryptThreeDESECB的输出）
     * @return
     * @throws Exception
     */
    public static String decryptThreeDESECB(String encryptText, String SKEY) throws Exception {
        AppMethodBeat.i(32072);
        // Input must be exactly what encode produced: characters outside the alphabet, such as
        // line breaks, are skipped by the decoder, which then throws an Error because its
        // precomputed length no longer matches.
        byte[] src = Base64Utils.decode(encryptText.toCharArray());
        DESedeKeySpec spec = new DESedeKeySpec(SKEY.getBytes("UTF-8"));
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        // doFinal checks and strips PKCS5 padding; input whose length is not a multiple of 8 bytes
        // fails with IllegalBlockSizeException.
        byte[] decryptData = cipher.doFinal(src);
        String s = new String(decryptData);
        AppMethodBeat.o(32072);
        return s;
    }

    public static void main(String args[]) throws Exception {
        AppMethodBeat.i(32052);
        // Round-trip demo: encrypts a sample sentence with the default key, prints the Base64
        // text, then decrypts and prints it.
        String encoderlight = encryptThreeDESECB("any length test of yxyDES2! a test, a test!", SKEY);
        System.out.println(encoderlight);

        String decoderlight = "";
        // A decryption failure prints a stack trace and leaves decoderlight empty, so an empty
        // line is printed.
        try {
            decoderlight = DESUtil.decryptThreeDESECB(encoderlight, SKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(decoderlight);
        AppMethodBeat.o(32052);
    }

    /**
     * Self-contained Base64 codec with the standard alphabet and '=' padding, independent of
     * android.util.Base64.
     */
    public static class Base64Utils {
        /**
         * Index 64 holds '=' so encode picks the pad character with the same lookup it uses for
         * data characters.
         */
        private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
        /**
         * Reverse table from character code to 6-bit value, filled once in the static block; -1
         * marks characters that decode skips.
         */
        private static byte[] codes = new byte[256];

        static {
            AppMethodBeat.i(31856);
            for (int i = 0; i < 256; i++) {
                codes[i] = -1;
            }
            for (int i = 'A'; i <= 'Z'; i++) {
                codes[i] = (byte) (i - 'A');
            }
            for (int i = 'a'; i <= 'z'; i++) {
                codes[i] = (byte) (26 + i - 'a');
            }
            for (int i = '0'; i <= '9'; i++) {
                codes[i] = (byte) (52 + i - '0');
            }
            codes['+'] = 62;
            codes['/'] = 63;
            AppMethodBeat.o(31856);
        }

        /**
         * 将原始数据编码为base64编码
         */
        public static String encode(byte[] data) {
            AppMethodBeat.i(31816);
            // Four output characters for each started group of three bytes: 4 input bytes give
            // ((4+2)/3)*4 = 8 characters.
            char[] out = new char[((data.length + 2) / 3) * 4];
            for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
                boolean quad = false;
                boolean trip = false;
                // Packs up to three bytes big-endian into 24 bits; trip and quad record whether
                // the second and third bytes exist.
                int val = (0xFF & data[i]);
                val <<= 8;
                if ((i + 1) < data.length) {
                    val |= (0xFF & data[i + 1]);
                    trip = true;
                }
                val <<= 8;
                if ((i + 2) < data.length) {
                    val |= (0xFF & data[i + 2]);
                    quad = true;
                }
                // Fills the group from its last character back, six bits at a time, writing index
                // 64 ('=') for a missing byte; one trailing byte 0x41 gives val 0x410000 and the
                // group "QQ==".
                out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
                val >>= 6;
                out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
                val >>= 6;
                out[index + 1] = alphabet[val & 0x3F];
                val >>= 6;
                out[index + 0] = alphabet[val & 0x3F];
            }
            String s = new String(out);
            AppMethodBeat.o(31816);
            return s;
        }

        /**
         * 将base64编码的数据解码成原始数据
         */
        public static byte[] decode(char[] data) {
            AppMethodBeat.i(31842);
            // Expected byte count is three per group of four characters, minus one for each
            // trailing '='; "QQ==" gives (7/4)*3 - 2 = 1.
            int len = ((data.length + 3) / 4) * 3;
            if (data.length > 0 && data[data.length - 1] == '=') --len;
            if (data.length > 1 && data[data.length - 2] == '=') --len;
            byte[] out = new byte[len];
            int shift = 0, accum = 0, index = 0;
            for (int ix = 0; ix < data.length; ix++) {
                // Characters whose table value is -1, including '=', are skipped; bits collect six
                // at a time and a byte is emitted whenever eight are available, so for "QQ" accum
                // reaches 1040 with shift 12 and emits (1040 >> 4) & 0xff = 65.
                int value = codes[data[ix] & 0xFF];
                if (value >= 0) {
                    accum <<= 6;
                    shift += 6;
                    accum |= value;
                    if (shift >= 8) {
                        shift -= 8;
                        out[index++] = (byte) ((accum >> shift) & 0xff);
                    }
                }
            }
            // Any skipped non-padding character leaves index short of len, so malformed input ends
            // in an Error instead of a partly filled array.
            if (index != out.length) {
                Error error = new Error("miscalculated data length!");
                AppMethodBeat.o(31842);
                throw error;
            } else {
                AppMethodBeat.o(31842);
                return out;
            }
        }

    }

    /**
     * 将十六进制string转化成byte数组
     *
     * @param hexString
     * @return
     */
    public static byte[] toBytes(String hexString) {
        AppMethodBeat.i(32101);
        // Null, empty or whitespace-only input yields an empty array; any other input is parsed as
        // given, without trimming.
        if (hexString == null || hexString.trim().equals("")) {
            byte[] bytes = new byte[0];
            AppMethodBeat.o(32101);
            return bytes;
        }
        // Two hex digits per byte; an odd trailing character is dropped and a non-hex pair throws
        // NumberFormatException, while "0aff" gives {10, -1} because (byte) 255 is -1.
        byte[] byteArray = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            String subStr = hexString.substring(i * 2, i * 2 + 2);
            byteArray[i] = (byte) Integer.parseInt(subStr, 16);
        }
        AppMethodBeat.o(32101);
        return byteArray;
    }
}
