/*
 * Computes uppercase hex SHA-1 and MD5 digests of strings and tests for blank strings.
 * getSHAString and toMD5 both go through getStringHash, which runs a MessageDigest over the
 * string's bytes and formats the result with toHexString. Every method pairs an AppMethodBeat
 * enter call with an exit call, and the exit is issued before each return. Failures are logged and
 * turned into empty strings rather than thrown.
 */
package com.ke.crashly.common;

import com.ke.crashly.LJCLog;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.security.MessageDigest;

public class LJCStringUtils {
    /**
     * @param data String
     * @return 获取SHA String
     */
    public static String getSHAString(String data) {
        AppMethodBeat.i(39006);
        // Blank input short-circuits to "" without hashing, and that includes whitespace-only
        // input because isEmpty trims first.
        if (isEmpty(data)) {
            String empty = "";
            AppMethodBeat.o(39006);
            return empty;
        } else {
            data = getStringHash("SHA-1", data);
            AppMethodBeat.o(39006);
            return data;
        }
    }

    /**
     * Any Throwable is logged and yields "", so a caller cannot tell a failed hash from blank
     * input. This covers an unknown algorithm name, and also a null data whose getBytes call
     * throws.
     */
    public static String getStringHash(String algorithm, String data) {
        AppMethodBeat.i(39037);

        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data.getBytes());
            result = toHexString(messageDigest.digest());
        } catch (Throwable e) {
            LJCLog.w("[%s]messageDigest error %s", algorithm, e.toString());
            result = "";
        }

        AppMethodBeat.o(39037);
        return result;
    }

    /**
     * @param str String
     * @return 返回是否空字符串
     */
    public static boolean isEmpty(String str) {
        AppMethodBeat.i(38999);
        // A string of only spaces or tabs counts as empty, and so does null.
        boolean isEmpty = str == null || str.trim().length() <= 0;
        AppMethodBeat.o(38999);
        return isEmpty;
    }

    /**
     * Each byte becomes exactly two hex digits, so a 20-byte SHA-1 digest gives 40 characters. A
     * null array gives "", and an empty array also gives "".
     */
    public static String toHexString(byte[] bytes) {
        AppMethodBeat.i(39024);
        String hexString = null;
        if (bytes == null) {
            String empty = "";
            AppMethodBeat.o(39024);
            return empty;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            byte[] source = bytes;
            int length = bytes.length;

            for (int index = 0; index < length; ++index) {
                byte b = source[index];
                // Masking with 255 maps the signed byte onto 0..255. For example, byte -1 becomes
                // 255 and then "ff", while byte 10 becomes "a", which then gets the leading zero
                // below and ends up as "0A".
                hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    stringBuilder.append("0");
                }

                stringBuilder.append(hexString);
            }

            hexString = stringBuilder.toString().toUpperCase();
        }

        AppMethodBeat.o(39024);
        return hexString;
    }

    /**
     * Unlike getSHAString there is no blank check, so "" is still hashed. A null data ends up as
     * "" through the catch in getStringHash.
     */
    public static String toMD5(String data) {
        AppMethodBeat.i(39029);
        String md5 = getStringHash("MD5", data);
        AppMethodBeat.o(39029);
        return md5;
    }
}
