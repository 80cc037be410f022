package com.cydetec.ljlog.file.flattener;

/**
 * Turns one log line into the text written to the log file.
 */
public interface LogFlattener {
    CharSequence flatten(String log);
}
