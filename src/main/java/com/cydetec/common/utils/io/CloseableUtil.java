package com.cydetec.common.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing helpers of the common SDKs.
 */
public final class CloseableUtil {

    private CloseableUtil() {
    }

    /**
     * Closes a non-null closeable; the IOException goes to the caller.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Closes a non-null closeable and ignores any IOException.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // ignored on purpose
        }
    }
}
