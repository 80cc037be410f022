/*
 * Null-tolerant close helper for finally blocks. A null argument is ignored, and an IOException is
 * logged with its message instead of thrown, while runtime exceptions still propagate.
 */
package com.velvavio.rtk;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and sockets, logging instead of throwing.
 */
public final class CloseUtils {

    private CloseUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.e("CloseUtils", "close failed: " + e.getMessage());
        }
    }
}
