/*
 * Stand-in for cn.wandersnail.commons.util.IOUtils of wandersnail's commons-android, which no registry serves.
 * Only the member the gimbal library (com.telnevia) calls.
 */
package cn.wandersnail.commons.util;

import java.io.Closeable;

public class IOUtils {
    /** Closes each non-null closeable, ignoring failures. */
    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
