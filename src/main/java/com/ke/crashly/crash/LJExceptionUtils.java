/*
 * Builds crash text: printCrashInfo frames the crash facts and stack between hash-sign rules and
 * sends them to LJCLog.release_e as one block, while getStacktraces pairs threads with their
 * stacks by index into an ordered map.
 */
package com.ke.crashly.crash;

import android.content.Context;

import com.ke.crashly.LJCLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text forms of crash data: the crash summary printed to logcat and the stacks of all threads.
 */
public final class LJExceptionUtils {

    private LJExceptionUtils() {
    }

    /**
     * Prints a crash summary (type, time, process, thread, stack) to logcat.
     */
    public static void printCrashInfo(Context context, String crashType, String time, String processName,
                                      Thread thread, String stackTrace, LJCrashDetailBean detailBean) {
        StringBuilder sb = new StringBuilder();
        // A null thread leaves the Thread line empty after its label.
        sb.append("#++++++++++++++++++++++++++++++++++++++++++#\n")
                .append("# Crash type: ").append(crashType).append('\n')
                .append("# Crash time: ").append(time).append('\n')
                .append("# Process: ").append(processName).append('\n')
                .append("# Thread: ").append(thread != null ? thread.getName() + "(" + thread.getId() + ")" : "").append('\n');
        // The exception and report id lines appear only when detail data is given.
        if (detailBean != null) {
            sb.append("# Exception: ").append(detailBean.exceptionType).append(": ").append(detailBean.exceptionMessage).append('\n')
                    .append("# Report id: ").append(detailBean.reportId).append('\n');
        }
        sb.append(stackTrace).append('\n')
                .append("#++++++++++++++++++++++++++++++++++++++++++#");
        LJCLog.release_e("%s", sb.toString());
    }

    /**
     * @return "name(id)" of each thread mapped to its stack, one frame per line
     */
    public static Map<String, String> getStacktraces(Thread[] threads, List<StackTraceElement[]> stacks) {
        Map<String, String> result = new LinkedHashMap<>();
        if (threads == null || stacks == null) {
            return result;
        }
        // Threads and stacks are paired by position and the longer input is cut off: 3 threads
        // with 2 stacks give 2 entries.
        int count = Math.min(threads.length, stacks.size());
        for (int i = 0; i < count; i++) {
            Thread thread = threads[i];
            StackTraceElement[] stack = stacks.get(i);
            StringBuilder sb = new StringBuilder();
            if (stack != null) {
                for (StackTraceElement element : stack) {
                    sb.append("at ").append(element).append('\n');
                }
            }
            // A null thread is keyed by its index and a null stack maps to an empty string; a
            // later entry with the same key replaces an earlier one.
            result.put(thread != null ? thread.getName() + "(" + thread.getId() + ")" : String.valueOf(i), sb.toString());
        }
        return result;
    }
}
