/*
 * Writes formatted log lines to hourly files on one background thread. Each log call runs on the
 * caller's thread and records the time, the thread name and the first stack frame outside this
 * class. It wraps these with the format and params in a LogData and posts it to a Handler whose
 * HandlerThread starts when the class loads. That thread formats the line, appends it to the
 * yyyy-MM-dd-HH.log file in logDir and then passes it to the optional callback. Static fields hold
 * the shared state, and helper methods list, pick or delete the hourly files by the stamp in their
 * names.
 */
package com.lansaren.android.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class RsLog {

    /**
     * timeFormat stamps each line, and its text up to the first colon matches hourFormat's
     * pattern, so a line's stamp also names its hourly file.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.getDefault());
    public static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());
    public static String LOG_SEPARATOR = "--------------------%s------------------";

    public static String LOG_EMPTY_LN = "------------------------------------------\n\n";

    /**
     * Every line goes through this handler, so appends run one at a time on its thread, in the
     * order messages reach its queue.
     */
    public static final Handler handler;

    static {
        // The thread starts at class load and nothing in this class stops it.
        HandlerThread handlerThread = new HandlerThread(RsLog.class.getSimpleName());
        handlerThread.start();
        handler = new LoggerHandler(handlerThread.getLooper());
    }

    /**
     * Both getters read the same flag, which the handler checks when it writes each line.
     */
    public static boolean isLogEnabled() {
        return enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static class LoggerHandler extends Handler {

        private LoggerHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only messages with the private LOG code are handled; any other what value is
            // ignored.
            if (msg.what == LOG) {
                Formatter formatter = new Formatter();
                try {

                    // msg.obj is the LogData built by the posting method on the caller's thread.
                    LogData logData = (LogData) msg.obj;
                    String data = "";
                    // An empty params array means the format is written verbatim; a null array
                    // throws on length, and the catch below drops the line.
                    if (LogData.getParams(logData).length == 0) {
                        data = LogData.getFormat(logData);
                    } else {
                        data = formatter.format(LogData.getFormat(logData), LogData.getParams(logData)).toString();
                    }
                    String content = String.format("%s %s (%s:%s)%s: %s", getPrefix(), logData.getThreadName(), logData.getClassName(), logData.getLineNumber(), logData.getMethodName(), data);
                    // The flag is read when the message is handled, not when it is posted, so
                    // lines still queued when logging is turned off are dropped as well; the
                    // finally block still closes the formatter.
                    if (!isEnabled()) {
                        return;
                    }
                    String name = getTimeFormat().format(new Date(logData.getTimeMillis()));
                    // A null extra tag is concatenated as the text null.
                    String finalContent = name + " " + RsLog.getExtraTag() + " " + content;
                    // Cutting yyyy-MM-dd-HH:mm:ss.SSS at its first colon leaves yyyy-MM-dd-HH, so
                    // this name matches buildLogFileName for the same instant.
                    String fileName = name.substring(0, name.indexOf(":")) + ".log";
                    LoggerHandler.this.appendToFile(fileName, finalContent);
                    // The callback runs on the handler thread and only after the append returns; a
                    // write failure jumps to the catch and skips it.
                    if (getCallback() != null) {
                        getCallback().onLogWritten(finalContent, LogData.isWriteToWs(logData));
                    }
                } catch (Exception e) {
                    // The failure is printed and the line is lost; nothing is retried.
                    e.printStackTrace();
                } finally {
                    formatter.flush();
                    formatter.close();
                }
            }

        }

        /**
         * Does nothing while no log dir is set. mkdir creates only the last directory level, so
         * with a missing parent, createNewFile throws and the error propagates to handleMessage.
         */
        public final void appendToFile(String fileName, String data) throws Exception {
            if (getLogDir() == null) {
                return;
            }
            File file = new File(getLogDir(), fileName);
            if (!getLogDir().exists()) {
                getLogDir().mkdir();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
            if (file.exists()) {
                // Opens the file in append mode, and try-with-resources closes both writers. Each
                // call therefore adds one line plus a line separator to the end of the hour's
                // file.
                try (FileWriter fileWriter = new FileWriter(file, true);
                     BufferedWriter writer = new BufferedWriter(fileWriter);
                ) {
                    writer.write(data);
                    writer.newLine();
                    writer.flush();
                }
            }
        }
    }

    /**
     * Builds the same yyyy-MM-dd-HH.log name the handler derives: any instant between 14:00 and
     * 14:59 local time maps to the file stamped with hour 14.
     */
    public static String buildLogFileName(long timestamp) {
        // Locks hourFormat, the same monitor the file-listing and cleanup code parse under.
        synchronized (hourFormat) {
            return hourFormat.format(new Date(timestamp)) + ".log";
        }
    }

    public static File createLogFile() {
        // With no log dir, the null parent leaves a bare relative file name.
        return new File(getLogRoot(), buildLogFileName(System.currentTimeMillis()));
    }

    /**
     * Each tagged helper below passes msg as the parameter of a fixed "tag %s" format, so a '%'
     * inside msg prints literally and the tag marks the line's topic.
     */
    public static void logWsDig(String msg) {
        logDefault("wsDig %s", msg);
    }

    public static void logSnapshot(String msg) {
        logDefault("rsSnapshot %s", msg);
    }

    public static void logNetwork(String msg) {
        logDefault("rsNetwork %s", msg);
    }

    public static void logWifi(String msg) {
        logDefault("rsWifiLog %s", msg);
    }

    public static void logDownloadDeviceLog(String msg) {
        logDefault("rsDownloadDeviceLog %s", msg);
    }

    /**
     * Here the caller's string is the format itself, so its specifiers must match params.
     */
    public static void logDigFormat(String format, Object... params) {
        logDefault(format, params);
    }

    public static void logDig(String msg) {
        logDefault("rsDig %s", msg);
    }

    public static void logDevice(String msg) {
        logDefault("rsDevice %s", msg);
    }

    public static void logPhone(String msg) {
        logDefault("rsPhone %s", msg);
    }

    public static void logShell(String msg) {
        logDefault("rsShell %s", msg);
    }

    public static void logShoot(String msg) {
        logDefault("rsShoot %s", msg);
    }

    public static void logConnection(String msg) {
        logDefault("rsConnection %s", msg);
    }

    public static void logAlgorithm(String msg) {
        logDefault("rsAlgorithm %s", msg);
    }

    public static void logUpload(String msg) {
        logDefault("rsUpload %s", msg);
    }

    public static void logNetLog(String msg) {
        logDefault("rsNetLog %s", msg);
    }

    public static void logProjectFile(String msg) {
        logDefault("projectFile %s", msg);
    }

    public static void logMultiDownload(String msg) {
        logDefault("rsMultiDownload %s", msg);
    }

    public static void logCompress(String msg) {
        logDefault("rsCompress %s", msg);
    }

    public static void logOsc(String msg) {
        logDefault("rsOsc %s", msg);
    }

    public static void logPly(String msg) {
        logDefault("rsPly %s", msg);
    }

    public static void logPan(String msg) {
        logDefault("rsPan %s", msg);
    }

    public static void logCamera(String msg) {
        logDefault("rsCamera %s", msg);
    }

    public static void logGalois(String msg) {
        logDefault("galoisLog %s", msg);
    }

    public static void logOaid(String msg) {
        logDefault("rsOaid %s", msg);
    }

    public static void logFlutterPage(String msg) {
        logDefault("rsFlutterPage %s", msg);
    }

    public static void logTrace(String msg) {
        logDefault("traceLog %s", msg);
    }

    public static void logCaptureGlobal(String msg) {
        logDefault("rsCaptureGlobal %s", msg);
    }

    public static void logPanController(String msg) {
        logDefault("rsPanController %s", msg);
    }

    public static void logSection(String msg) {
        // Section and title both print msg between the dashes of the separator.
        logDefault(LOG_SEPARATOR, msg);
    }

    public static void logTitle(String msg) {
        logDefault(LOG_SEPARATOR, msg);
    }

    public static void logCapture(String msg) {
        logDefault("rsCapture %s", msg);
    }

    public static void shoot(String msg) {
        logDefault("rsShoot %s", msg);
    }

    public static void record(String msg) {
        logDefault("rsRecord %s", msg);
    }

    public static void write(String msg) {
        logDefault("rsWrite %s", msg);
    }

    public static void logMessage(String msg) {
        logDefault("rsMessage %s", msg);
    }

    public static void r(String msg) {
        logDefault("rsRecord %s", msg);
    }

    public static void r(String tag, String msg) {
        // Tag and message are both parameters, so neither is parsed as a format.
        logDefault("%s %s", tag, msg);
    }

    public static void q(String msg) {
        logDefault("rsQuery %s", msg);
    }

    // Level methods: the message is written as the format with no params, so a literal '%' in
    // it is kept as-is.
    public static void I(String msg) {
        logDefault(msg);
    }

    public static void I(String tag, String msg) {
        logDefault("%s %s", tag, msg);
    }

    public static void i(String msg) {
        logDefault(msg);
    }

    public static void info(String msg) {
        logDefault(msg);
    }

    public static void log(String msg) {
        logDefault(msg);
    }

    public static void log(String tag, String msg) {
        logDefault("%s %s", tag, msg);
    }

    public static void logFormatted(String format, Object... params) {
        logDefault(format, params);
    }

    public static void verbose(String msg) {
        logDefault("verbose %s", msg);
    }

    public static void d(String msg) {
        logDefault("debug %s", msg);
    }

    public static void debug(String msg) {
        logDefault("debug %s", msg);
    }

    public static void logDebug(String msg) {
        logDefault("debug %s", msg);
    }

    public static void loggerDebug(String msg) {
        logDefault("debug %s", msg);
    }

    public static void warn(String msg) {
        logDefault("warn %s", msg);
    }

    public static void loge(String msg) {
        logDefault("error %s", msg);
    }

    public static void logE(String msg) {
        logDefault("error %s", msg);
    }

    public static void error(String msg) {
        logDefault("error %s", msg);
    }

    public static void logError(String msg) {
        logDefault("error %s", msg);
    }

    /**
     * depth as in logWithCallerDepth.
     */
    public static void format(int depth, String format, Object... params) {
        logWithCallerDepth(depth, format, params);
    }

    /**
     * Shared start time for the timer helpers; it is 0 until a start call, so an end call before
     * any start reports the time since the epoch.
     */
    public static Long timerStart = 0L;

    public static void logTimeStart(String msg) {
        timerStart = System.currentTimeMillis();
        logDefault("rsTimeStart %s", msg);
    }

    public static void startTimeLog(String msg) {
        timerStart = System.currentTimeMillis();
        logDefault("rsTimeLog %s", msg);
    }

    public static void logTimeEnd(String msg) {
        // Elapsed time counts from the last start or end call, and the timer then restarts: a
        // start at 1000 followed by ends at 1250 and 1400 reports 250, then 150.
        logDefault("rsTimeEnd %s time = %s", msg, System.currentTimeMillis() - timerStart);
        timerStart = System.currentTimeMillis();
    }

    public static void logPermission(String msg) {
        logDefault("rsPermission %s", msg);
    }

    public static void logMediaPicker(String msg) {
        logDefault("rsUpload mediaPicker %s", msg);
    }

    public static void logEmpty() {
        // An empty title gives a dashed line with nothing between the dashes.
        logSeparator("");
    }

    public static void logSeparator(String format) {
        logDefault(LOG_SEPARATOR, format);
    }

    /**
     * One queued log request, filled in on the calling thread and read on the handler thread after
     * posting.
     */
    public static class LogData {
        public long timeMillis;
        public String threadName;
        public String format;
        /**
         * className receives the frame's source file name, which is what the (file:line) part of
         * each line prints.
         */
        public String className;
        public String methodName;
        /**
         * The line number is kept as text and stays null when no caller frame was found.
         */
        public String lineNumber;
        public Object[] params;
        /**
         * Passed through to the callback only; the file write ignores it.
         */
        public boolean writeToWs;

        /**
         * Only RsLog creates these, through the builder-style setters, each of which returns this.
         */
        private LogData() {
        }

        public static Object[] getParams(LogData logData) {
            return logData.params;
        }

        public static String getFormat(LogData logData) {
            return logData.format;
        }

        public static boolean isWriteToWs(LogData logData) {
            return logData.writeToWs;
        }


        public String getClassName() {
            return className;
        }

        public String getLineNumber() {
            return lineNumber;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getThreadName() {
            return threadName;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        public LogData setClassName(String className) {
            this.className = className;
            return this;
        }

        public LogData setFormat(String format) {
            this.format = format;
            return this;
        }

        public LogData setLineNumber(String lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }

        public LogData setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public LogData setParams(Object[] params) {
            this.params = params;
            return this;
        }

        public LogData setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public LogData setTimeMillis(long timeMillis) {
            this.timeMillis = timeMillis;
            return this;
        }

        public LogData setWriteToWs(boolean writeToWs) {
            this.writeToWs = writeToWs;
            return this;
        }

        @Override
        public String toString() {
            return "LogData{" +
                    "time=" + timeMillis +
                    ", threadName='" + threadName + '\'' +
                    ", format='" + format + '\'' +
                    ", className='" + className + '\'' +
                    ", methodName='" + methodName + '\'' +
                    ", lineNum='" + lineNumber + '\'' +
                    ", params=" + Arrays.toString(params) +
                    ", writeToWs=" + writeToWs +
                    '}';
        }
    }

    /**
     * Message code that marks log requests for LoggerHandler.
     */
    private static final int LOG = 10010;
    /**
     * Null until set; while null, the handler writes nothing, getLogFilesBetween returns an empty
     * list and deleteLogsBefore only logs and returns.
     */
    public static File logDir;

    public static com.lansaren.android.log.RsLog.LogHandleCallback callback;

    public static String prefix = "";
    public static String extraTag;

    /**
     * Checked on the handler thread for each line just before it is written.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        com.lansaren.android.log.RsLog.enabled = enabled;
    }

    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String prefix) {
        com.lansaren.android.log.RsLog.prefix = prefix;
    }

    public static void setExtraTag(String tag) {
        extraTag = tag;
    }

    public static String getExtraTag() {
        return extraTag;
    }


    public static File getLogDir() {
        return logDir;
    }

    /**
     * The thread started here calls deleteLogsBefore, which starts its own thread, so this method
     * returns at once. 1000*60*60*24*3 is 259,200,000 ms, three days, which still fits in an int.
     */
    public static void setLogDirAndCleanOld(@NonNull File dir) {
        logDir = dir;
        new Thread(() -> {
            try {
                deleteLogsBefore(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3);
            } catch (Exception e) {
                e.printStackTrace();
                logDefault("清理过期日志失败 e = " + e.getMessage());
            }
        }).start();

    }

    /**
     * Keeps a .log file when the hour stamp before its first dot parses and the start of that hour
     * lies in [start, end]; an hour that began before start is left out even if it runs past
     * start.
     */
    public static List<File> getLogFilesBetween(long start, long end) {
        List<File> files = new ArrayList<>();
        File root = getLogRoot();
        File[] rootFiles = root == null ? null : root.listFiles();
        if (rootFiles == null) {
            return files;
        }
        for (File file : rootFiles) {
            if (file.getName().endsWith(".log")) {
                String name = file.getName().substring(0, file.getName().indexOf("."));
                try {
                    long fileTimeMillis;
                    synchronized (com.lansaren.android.log.RsLog.hourFormat) {
                        // A parse error is logged, the file is skipped and the listing continues.
                        fileTimeMillis = com.lansaren.android.log.RsLog.hourFormat.parse(name).getTime();
                    }
                    if (fileTimeMillis >= start && fileTimeMillis <= end) {
                        files.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logDefault("getFiles error name = " + name + " error = " + e.getMessage());
                }

            }
        }
        return files;
    }

    public static void deleteLogsBefore(final long expiredTimeMillis) {
        if (logDir == null) {
            logDefault("日志目录未设置，无法清理日志");
            return;
        }

        // Runs on its own thread; its progress lines go through logDefault and land in the log
        // like any other line.
        new Thread(() -> {
            try {
                logDefault("开始清理时间戳 %d 之前的日志", expiredTimeMillis);
                File root = getLogRoot();
                // listFiles returns null when the directory does not exist or cannot be read.
                File[] files = root.listFiles();
                if (files == null) {
                    logDefault("日志目录为空或无法访问");
                    return;
                }

                // Matches are gathered first and deleted afterwards; each failed delete is logged
                // and skipped, so the count covers only files actually removed.
                List<File> filesToDelete = new ArrayList<>();

                for (File file : files) {
                    if (file.getName().endsWith(".log")) {
                        String name = file.getName().substring(0, file.getName().indexOf("."));
                        try {
                            long fileTimeMillis;
                            // hourFormat is shared by the cleanup threads, and SimpleDateFormat is not thread-safe.
                            synchronized (com.lansaren.android.log.RsLog.hourFormat) {
                                fileTimeMillis = com.lansaren.android.log.RsLog.hourFormat.parse(name).getTime();
                            }
                            // The test is strictly older, so an hour starting exactly at the
                            // cutoff is kept.
                            if (fileTimeMillis < expiredTimeMillis) {
                                filesToDelete.add(file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logDefault("解析日志文件时间失败 name = " + name + " error = " + e.getMessage());
                        }
                    }
                }

                int deletedCount = 0;
                for (File file : filesToDelete) {
                    if (file.delete()) {
                        deletedCount++;
                        logDefault("删除日志文件: " + file.getName());
                    } else {
                        logDefault("删除日志文件失败: " + file.getName());
                    }
                }

                logDefault("清理日志完成，共删除 %d 个文件", deletedCount);

            } catch (Exception e) {
                e.printStackTrace();
                logDefault("清理日志失败 e = " + e.getMessage());
            }
        }).start();
    }

    public static File getLogRoot() {
        return logDir;
    }

    /**
     * The file the current hour's lines go to; it may not exist yet.
     */
    public static File getLogFile() {
        return createLogFile();
    }

    /**
     * The newest hourly .log file in the log dir, or the current hour's file when there is none.
     */
    public static File getLatestLogFile() {
        File root = getLogRoot();
        File[] rootFiles = root == null ? null : root.listFiles();
        File latest = null;
        if (rootFiles != null) {
            for (File file : rootFiles) {
                // The hour stamp names sort in time order.
                if (file.getName().endsWith(".log") && (latest == null || file.getName().compareTo(latest.getName()) > 0)) {
                    latest = file;
                }
            }
        }
        // With no dir or no .log files, this falls back to the current hour's name, which may not
        // exist on disk yet.
        return latest != null ? latest : createLogFile();
    }

    public static List<File> getFiles(long start, long end) {
        return getLogFilesBetween(start, end);
    }


    /**
     * Same as logDefault, except that the recorded frame is picked by
     * getCallerStackElementAt(depth).
     */
    public static void logWithCallerDepth(int depth, String format, Object... params) {
        Message message = Message.obtain();
        message.what = LOG;
        StackTraceElement element = com.lansaren.android.log.RsLog.getCallerStackElementAt(depth);
        LogData logData = new LogData()
                .setTimeMillis(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setWriteToWs(true)
                .setParams(params);
        if (element != null) {
            // With no frame found, class, line and method stay null.
            logData.setClassName(element.getFileName())
                    .setLineNumber(String.valueOf(element.getLineNumber()))
                    .setMethodName(element.getMethodName());
        }
        message.obj = logData;

        handler.sendMessage(message);
    }

    /**
     * Same as logDefault except that writeToWs is false, which only changes the flag handed to the
     * callback.
     */
    public static void logFileOnly(String format, Object... params) {
        Message message = Message.obtain();
        message.what = LOG;
        StackTraceElement element = getCallerStackElement();
        LogData logData = new LogData()
                .setTimeMillis(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setWriteToWs(false)
                .setParams(params);
        if (element != null) {
            logData.setClassName(element.getFileName())
                    .setLineNumber(String.valueOf(element.getLineNumber()))
                    .setMethodName(element.getMethodName());
        }
        message.obj = logData;

        handler.sendMessage(message);
    }

    public static void logDefault(String format, Object... params) {
        Message message = Message.obtain();
        message.what = LOG;
        // The frame must be read here on the calling thread, because the handler thread's stack
        // does not contain the caller.
        StackTraceElement element = getCallerStackElement();

        LogData logData = new LogData()
                .setTimeMillis(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setWriteToWs(true)
                .setParams(params);
        if (element != null) {
            logData.setClassName(element.getFileName())
                    .setLineNumber(String.valueOf(element.getLineNumber()))
                    .setMethodName(element.getMethodName());
        }
        message.obj = logData;

        // Returns right after posting; formatting and the file write happen later on the handler
        // thread.
        handler.sendMessage(message);
    }


    /**
     * Lets the caller choose writeToWs; logAndWs passes true.
     */
    public static void logConditional(boolean writeToWs, String format, Object... params) {
        Message message = Message.obtain();
        message.what = LOG;
        StackTraceElement element = getCallerStackElement();
        LogData logData = new LogData()
                .setTimeMillis(System.currentTimeMillis())
                .setThreadName(Thread.currentThread().getName())
                .setFormat(format)
                .setParams(params)
                .setWriteToWs(writeToWs);
        if (element != null) {
            logData.setClassName(element.getFileName())
                    .setLineNumber(String.valueOf(element.getLineNumber()))
                    .setMethodName(element.getMethodName());
        }
        message.obj = logData;
        handler.sendMessage(message);
    }


    /**
     * 输出内容到 ws 接口
     */
    public static void logAndWs(String message) {
        logConditional(true, "logAndWs %s", message);
    }


    public static void logLifeCycle(String message) {
        logDefault("rsLifeCycle %s", message);
    }


    /**
     * Walks from the top of the stack, skipping native frames, Thread frames such as getStackTrace
     * itself, and frames whose class name is exactly RsLog. Returns the first other frame, or null
     * when none is left.
     */
    public static StackTraceElement getCallerStackElement() {
        StackTraceElement[] elements = java.lang.Thread.currentThread().getStackTrace();
        for (StackTraceElement e : elements) {
            // invoke from "thread" or "RsLog"
            if (e.isNativeMethod()
                    || e.getClassName().equals(Thread.class.getName())
                    || e.getClassName().equals(com.lansaren.android.log.RsLog.class.getName())
            ) {
                continue;
            }
            return e;
        }
        return null;
    }

    /**
     * Finds the same first frame as getCallerStackElement, then offsets from it. index is
     * incremented before the check, so it ends one past that frame: with the caller at position 4,
     * index is 5, depth 0 returns element 5 (the caller's caller) and depth -1 returns the caller.
     * Out-of-range targets give null.
     */
    public static StackTraceElement getCallerStackElementAt(int depth) {
        StackTraceElement[] elements = java.lang.Thread.currentThread().getStackTrace();
        int index = 0;
        for (StackTraceElement e : elements) {
            // invoke from "thread" or "RsLog"
            index++;
            if (e.isNativeMethod()
                    || e.getClassName().equals(Thread.class.getName())
                    || e.getClassName().equals(com.lansaren.android.log.RsLog.class.getName())
            ) {
                continue;
            }
            int target = index + depth;
            return target >= 0 && target < elements.length ? elements[target] : null;
        }
        return null;
    }

    /**
     * Receives each written line, with its writeToWs flag, on the handler thread.
     */
    public interface LogHandleCallback {
        void onLogWritten(String logContent, boolean writeToWs);
    }

    /**
     * In this class only the handler thread formats with it, so its calls are not locked the way
     * hourFormat's are.
     */
    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * The handler reads the callback twice per line without locking; a null callback just skips
     * the notification.
     */
    public static void setCallback(com.lansaren.android.log.RsLog.LogHandleCallback callback) {
        com.lansaren.android.log.RsLog.callback = callback;
    }

    public static com.lansaren.android.log.RsLog.LogHandleCallback getCallback() {
        return callback;
    }
}
