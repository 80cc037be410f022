/*
 * Closes any number of resources and swallows only IOException; a RuntimeException from close
 * escapes and skips the rest.
 */
package com.lansaren.android.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes each non-null closeable, ignoring errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        // A Java caller may pass a null array, which does nothing.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
