/*
 * Decides from the log level and tag whether a log entry is kept.
 */
package com.telnevia.lib.gimbal.util;

import androidx.annotation.NonNull;

public interface LogFilter {
    boolean accept(int level, @NonNull String tag);
}
