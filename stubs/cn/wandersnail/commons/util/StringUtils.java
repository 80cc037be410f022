/*
 * Stand-in for cn.wandersnail.commons.util.StringUtils of wandersnail's commons-android, which no registry serves.
 * Only the member the gimbal library (com.telnevia) calls.
 */
package cn.wandersnail.commons.util;

import java.util.Locale;

public class StringUtils {
    /** Upper-case hex of the bytes, separated by spaces ("" for null or empty). */
    public static String toHex(byte[] src) {
        if (src == null || src.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.ENGLISH, "%02X", src[i] & 0xFF));
        }
        return sb.toString();
    }
}
