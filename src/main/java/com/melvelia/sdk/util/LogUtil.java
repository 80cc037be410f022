/*
 * Sends SDK log messages to rotating log files under a configured directory, using static state
 * shared across threads. Callers set a LogConfig with setConfig and may switch logging on with
 * setEnabled. The info and error methods build the message, optionally prefixed with the caller's
 * file and line, and under the class lock pass it to writeToLogFile when the config's level is
 * above the console type value. writeToLogFile formats a timestamped line and appends it to
 * qx_core_<index>.log, moving to the next index and wrapping to zero when the current file is over
 * the size limit.
 */
package com.melvelia.sdk.util;

import com.melvelia.sdk.configs.LogConfig;
import com.melvelia.sdk.types.LogLevel;
import com.melvelia.sdk.types.LogType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    /**
     * Checked only on the info path when no config is set.
     */
    public static boolean enabled = false;
    /**
     * Index of the current log file, shared by all callers and changed while the logging paths
     * hold the LogUtil lock; it is valid from 0 up to maxFileCount minus one.
     */
    public static int logFileIndex = 0;

    public static LogConfig config = null;

    /**
     * Goes back to the first log file and drops the config, so nothing is written to file until
     * setConfig is called again.
     */
    public static void reset() {
        synchronized (LogUtil.class) {
            logFileIndex = 0;
            config = null;
        }
    }

    public static void logErrorDefaultTag(String message) {
        logError("qxwz-sdk", message);
    }

    public static void logError(String tag, String message) {
        logErrorWithLocation(tag, message, false);
    }

    /**
     * Unlike the info path, errors are not gated by isEnabled; with a config whose level exceeds
     * the console value they reach the log file whatever the flag says.
     */
    public static void logErrorWithLocation(String tag, String message, boolean needShowLocation) {
        StringBuilder logMessageBuilder = new StringBuilder();

        if(needShowLocation) {
            String callerLocation = getCallerLocation();
            logMessageBuilder.append(callerLocation);
        }

        logMessageBuilder.append(message);
        logMessageBuilder.append("\n");

        synchronized (LogUtil.class) {
            if (config != null) {
                if(config.getLogLevel() > LogType.QXWZ_SDK_LOG_TYPE_CONSOLE.getValue()) {
                    writeToLogFile(tag, LogLevel.QXWZ_SDK_LOG_LEVEL_ERROR.getValue(), logMessageBuilder.toString());
                }

                if(config.getLogLevel() == LogType.QXWZ_SDK_LOG_TYPE_CONSOLE.getValue() || config.getLogLevel() == LogType.QXWZ_SDK_LOG_TYPE_ALL.getValue()) {
                    logMessageBuilder.toString();
                }
            }
            else {
                logMessageBuilder.toString();
            }
        }
    }

    /**
     * Produces a line such as "<timestamp> 1234 1240 qxwz-sdk [level] message", where level is the
     * numeric LogLevel value.
     */
    public static String formatLogLine(String tag, int level, String message) {
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        return formatTimestamp() + " " + pid + " " + tid + " "+ tag + " [" + (level) + "] " + message;
    }

    public static String formatTimestamp() {
        Date currentTimestamp = new Date(System.currentTimeMillis());
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(currentTimestamp);
    }


    public static void logInfoDefaultTag(String message) {
        logInfo("qxwz-sdk", message);
    }

    public static void logInfo(String tag, String message) {
        logInfoWithLocation(tag, message, false);
    }

    public static void logInfoWithLocation(String tag, String message, boolean needShowLocation) {
        // Without a config, info messages are dropped unless setEnabled(true) was called earlier.
        if (config == null) {
            if(!isEnabled())
                return;
        }


        StringBuilder logMessageBuilder = new StringBuilder();

        if(needShowLocation) {
            String callerLocation = getCallerLocation();
            logMessageBuilder.append(callerLocation);
        }

        logMessageBuilder.append(message);
        logMessageBuilder.append("\n");

        synchronized (LogUtil.class) {

            if (config != null) {
                if(config.getLogLevel() > LogType.QXWZ_SDK_LOG_TYPE_CONSOLE.getValue()) {
                    writeToLogFile(tag, LogLevel.QXWZ_SDK_LOG_LEVEL_INFO.getValue(), logMessageBuilder.toString());
                }

                if(config.getLogLevel() == LogType.QXWZ_SDK_LOG_TYPE_CONSOLE.getValue() || config.getLogLevel() == LogType.QXWZ_SDK_LOG_TYPE_ALL.getValue()) {
                    logMessageBuilder.toString();
                }
            }
            else {
                logMessageBuilder.toString();
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void writeToLogFile(String tag, int level, String message) {
        if (config == null || config.getLogTag() == null)
            return;

        // An index outside the configured file count, which is always the case when maxFileCount
        // is zero or less, stops the write instead of creating an extra file.
        if (logFileIndex < 0 || logFileIndex >= config.getMaxFileCount()) {
            return;
        }

        String log = formatLogLine(tag, level, message);

        String logTag = config.getLogTag();

        // The log tag serves as the directory path; the result of creating it is ignored, and a
        // failure shows up as an IOException when opening the file.
        FileUtil.ensureDirectory(logTag);
        String filePath = config.getLogTag() + "/qx_core_" + logFileIndex + ".log";

        File logFile = new File(filePath);

        try {
            // Example: with maxFileCount 3 and index 2, an oversized qx_core_2.log moves writing
            // to qx_core_0.log, which is opened without append and so is truncated to this single
            // line.
            if (logFile.exists() && logFile.length() > config.getMaxFileSize()) {
                // 文件超过指定大小限制
                if (logFileIndex + 1 == config.getMaxFileCount()) {
                    logFileIndex = 0;
                } else {
                    logFileIndex += 1;
                }

                filePath = config.getLogTag() + "/qx_core_" + logFileIndex + ".log";

                logFile = new File(filePath);
                FileWriter writer = new FileWriter(logFile, false);
                try {
                    writer.write(log + "\n");
                } finally {
                    writer.close();
                }
            } else {
                // Files at or under the size limit are appended to; the size is checked before
                // writing, so a file can exceed the limit by one line.
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.write(log + "\n");
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            String errorMessage = "Error writing to log file: " + e.getMessage();
        }
    }

    public static String getCallerLocation() {
        StringBuilder stringBuilder = new StringBuilder();

        // Walks the stack from the innermost frame and takes the first frame whose file name does
        // not contain "LogUtil", giving for example "[Foo.java:42]", or an empty string when every
        // frame is skipped.
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        for(StackTraceElement ele : stackTraceElements) {
            if(ele.getFileName() != null && ele.getFileName().contains(LogUtil.class.getSimpleName()))
                continue;

            stringBuilder.append("[");
            stringBuilder.append(ele.getFileName());
            stringBuilder.append(":");
            stringBuilder.append(ele.getLineNumber());
            stringBuilder.append("]");
            break;
        }

        return stringBuilder.toString();
    }

    /**
     * Only switches logging on; passing false leaves the flag as it was.
     */
    public static void setEnabled(boolean enabled) {
        if (enabled) {
            LogUtil.enabled = true;
        }
    }

    /**
     * Replacing the config under the lock keeps it from changing partway through a write;
     * logFileIndex is reset to the first file here only when it lies beyond the new file count.
     */
    public static void setConfig(LogConfig config) {
        synchronized (LogUtil.class) {
            LogUtil.config = config;
            if (config != null && logFileIndex >= config.getMaxFileCount()) {
                logFileIndex = 0;
            }
        }
    }
}
