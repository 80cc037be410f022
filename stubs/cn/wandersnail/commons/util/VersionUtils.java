/*
 * Stand-in for cn.wandersnail.commons.util.VersionUtils of wandersnail's commons-android, which no registry serves.
 * Only the member the gimbal library (com.telnevia) calls.
 */
package cn.wandersnail.commons.util;

public class VersionUtils {
    /**
     * Compares two dotted version strings part by part (numbers as numbers).
     * With {@code ignoreCase}, letters compare without case. Returns &gt;0, 0 or &lt;0.
     */
    public static int compare(String ver1, String ver2, boolean ignoreCase) {
        if (ver1 == null) ver1 = "";
        if (ver2 == null) ver2 = "";
        if (ignoreCase) {
            ver1 = ver1.toLowerCase();
            ver2 = ver2.toLowerCase();
        }
        String[] a = ver1.split("\\.");
        String[] b = ver2.split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int r;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                r = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }
}
