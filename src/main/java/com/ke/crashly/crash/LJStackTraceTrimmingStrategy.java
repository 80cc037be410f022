package com.ke.crashly.crash;

/**
 * Shortens a stack trace before it is stored in a crash report.
 */
public interface LJStackTraceTrimmingStrategy {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace);
}
