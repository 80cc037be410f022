/*
 * Static helpers for traffic records: cutting the query off a URL, building an uppercase hex MD5
 * of a text joined with a time, and rethrowing any throwable as unchecked.
 */
package com.ke.trafficstats.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class LJTrafficUtils {
    private LJTrafficUtils() {
        throw new AssertionError("No instance");
    }

    /**
     * Drops everything from the first '?', so "a/b?x=1" gives "a/b"; null or empty input is
     * returned unchanged.
     */
    public static String getUrlRemoveParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        int index = url.indexOf("?");
        if (index > -1) {
            return url.substring(0, index);
        } else {
            return url;
        }

    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Hashes "<text>_<time>" using the platform default charset, with empty text giving "_5" for
     * time 5. The result is 32 uppercase hex characters, or the unhashed string if MD5 fails.
     */
    public static String md5Encode(@NonNull String originString, long time) {
        String method;
        if (TextUtils.isEmpty(originString)) {
            method = "";
        } else {
            method = originString;
        }
        String temp = method + "_" + time;
        try {
            byte[] btInput = temp.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The high nibble is written before the low one; the mask is needed because the
                // byte is sign-extended before the shift.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Errors and RuntimeExceptions are rethrown as they are, and anything else is wrapped, so this
     * never returns normally.
     */
    public static void propagate(Throwable throwable) {
        propagateIfInstanceOf(throwable, Error.class);
        propagateIfInstanceOf(throwable, RuntimeException.class);
        throw new RuntimeException(throwable);
    }

    public static <T extends Throwable> void propagateIfInstanceOf(Throwable throwable, Class<T> declaredType)
            throws T {
        if (declaredType.isInstance(throwable)) {
            throw declaredType.cast(throwable);
        }
    }
}
