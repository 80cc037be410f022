/*
 * Computes SHA message digests of strings with the JDK MessageDigest API and formats digest bytes
 * as lowercase hex text. eccrypt does the hashing and the four fixed-algorithm methods only pass
 * it an algorithm name, so hexString is the usual next step on their result. Every method opens
 * and closes with paired AppMethodBeat calls carrying the same number, and the early return path
 * makes its closing call too.
 */
package com.renrevio.walletsdk.basicnetwork.encrypt;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtils {


    /**
     *
     * SHA 安全散列算法，适合需要明文校验的字符串进行加密
     *
     */




    /******************************** 生成  **************************************/

    public static byte[] eccrypt(String src, String encryptType) {
        AppMethodBeat.i(63007);
        MessageDigest messageDigest;
        byte[] byteArray = null;
        try {
            messageDigest = MessageDigest.getInstance(encryptType);
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that setting; a null src throws NullPointerException here.
            messageDigest.update(src.getBytes());
            byteArray = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            AppMethodBeat.o(63007);
            // An unknown algorithm name yields null instead of an exception, so callers of every
            // variant must check for null.
            return null;
        }
        AppMethodBeat.o(63007);
        return byteArray;
    }

    public static byte[] eccryptSHA1(String src) {
        AppMethodBeat.i(63011);
        byte[] result = eccrypt(src, "SHA1");
        AppMethodBeat.o(63011);
        return result;
    }

    public static byte[] eccryptSHA256(String src) {
        AppMethodBeat.i(63013);
        byte[] result = eccrypt(src, "SHA-256");
        AppMethodBeat.o(63013);
        return result;
    }

    public static byte[] eccryptSHA384(String src) {
        AppMethodBeat.i(63018);
        byte[] result = eccrypt(src, "SHA-384");
        AppMethodBeat.o(63018);
        return result;
    }

    public static byte[] eccryptSHA512(String src) {
        AppMethodBeat.i(63019);
        byte[] result = eccrypt(src, "SHA-512");
        AppMethodBeat.o(63019);
        return result;
    }





    /******************************** 辅助方法  **************************************/




    public static String hexString(byte[] bts) {
        AppMethodBeat.i(63029);
        StringBuffer des = new StringBuffer();
        String tmp = null;
        // A null array throws NullPointerException, and an empty one gives an empty string; a
        // SHA-256 digest of 32 bytes gives 64 characters.
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff" and not
            // "ffffffff"; values below 16 come back as one digit, such as 0x0A as "a", which the
            // next check pads to "0a".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des.append("0");
            }
            des.append(tmp);
        }
        String result = des.toString();
        AppMethodBeat.o(63029);
        return result;
    }
}
