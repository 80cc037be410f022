/*
 * Reports native crashes caught by xCrash. init stores the application context and the enable
 * flag, and enableNativeCollector installs xCrash once with a callback. When xCrash reports a
 * tombstone, the callback calls sendThenDeleteCrashLog. That method parses the tombstone with
 * TombstoneParser, optionally logs it and uploads the raw file through LJNS3HttpManager.
 * uploadCrashData then builds an LJCrashDetailBean and hands it to LJCrashManager, and the
 * tombstone is deleted only when the file upload returned a URL. All state is static and shared,
 * so init must run first to give the report builders a context; a private ANR path fills the same
 * bean type from parsed trace data.
 */
package com.ke.crashly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.ke.crashly.adapter.LJCCollectorUtils;
import com.ke.crashly.adapter.bean.LJCANRTraceFileBean;
import com.ke.crashly.crash.LJCrashDetailBean;
import com.ke.crashly.crash.LJCrashManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.httpserver.utils.LJQAppInfoUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

/**
 * Holds only static state and static methods, so the whole process shares one collector.
 */
public class LJNativeCrashReport {
    /**
     * Written by init and enableNativeCollector and read inside the xCrash callback; volatile
     * makes a write visible to a reader on another thread. init overwrites the default true with
     * its own argument.
     */
    private static volatile boolean _isEnabled = true;
    private static boolean _debugMode = false;

    /**
     * Stays null until xCrash has been initialised and then never changes, so it doubles as the
     * marker that setup has already happened.
     */
    private static ICrashCallback mCallback;

    /**
     * Holds the application context taken in init, not the caller's context; it is null until init
     * runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    private static long lastANRTime;

    /**
     * Parses a timestamp shaped like the pattern below (date, 'T', time with milliseconds, numeric
     * zone offset) into epoch milliseconds. A new formatter is built per call, so no
     * SimpleDateFormat instance is shared between threads, and Locale.US keeps parsing independent
     * of the device locale. An empty or null string, or any parse failure, yields -1, which
     * uploadCrashData replaces with the current time.
     */
    private static long convertUnixTime2TimeStamp(String unixTime) {
        if (!TextUtils.isEmpty(unixTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
                Date date = sdf.parse(unixTime);
                return date.getTime();
            } catch (Throwable e) {
                LJNCLog.w("uploadCrashData format crashTime e:" + e);
            }
        }
        return -1;
    }

    /**
     * 设置native crash收集功能开关，开启时首次调用会初始化xCrash。
     * 默认为开启。
     * <p>
     * 注意：尽量不要频繁调用此方法切换开关状态。
     *
     * @param isEnabled 是否开启native crash收集功能。
     */
    public static void enableNativeCollector(boolean isEnabled) {
        LJNCLog.i("enableNativeCollector>> currentState:" + _isEnabled + ";newState:" + isEnabled);
        _isEnabled = isEnabled;

        // The callback and XCrash.init are set up only on the first enable after init. Disabling afterwards
        // leaves xCrash installed, and the callback simply drops crashes while the flag is false.
        if (_isEnabled && (null == mCallback) && (null != mContext)) {
            // crash callback
            mCallback = new ICrashCallback() {
                @Override
                public void onCrash(String logPath, String emergency) {
                    if (!_isEnabled) {
                        LJNCLog.w("native crash is disabled.ignore native callback.");
                        return;
                    }
                    // The callback always passes isRethrow as true, so every callback-driven
                    // report is printed and carries the RAM/ROM and country figures.
                    sendThenDeleteCrashLog(logPath, emergency, true);
                }
            };

            // Relies on init having stored mContext first. Before init, the condition above defers
            // setup until init calls this method.
            LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(mContext);

            // init xCrash
            XCrash.init(mContext, new XCrash.InitParameters()
                    .setAppVersion(appInfoManager.getPkgVerName() + "(" + appInfoManager.getPkgVerCode() + ")")
                    .setNativeRethrow(true)

                    .setNativeLogCountMax(10)
                    .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*",})
                    .setNativeDumpAllThreads(true)
                    .setNativeDumpAllThreadsCountMax(10)
                    .setNativeCallback(mCallback)

                    .setPlaceholderCountMax(0)
                    .setPlaceholderSizeKb(0)

                    .setLogFileMaintainDelayMs(1000)
                    .setNativeLogcatSystemLines(500)
                    .setNativeLogcatEventsLines(500)
                    .setNativeLogcatMainLines(2000));
        }
    }

    /**
     * 获取是否开启debugMode。
     *
     * @return 返回当前debugMode的开关状态。
     */
    public static boolean getDebugMode() {
        return _debugMode;
    }

    /**
     * 获取native crash功能开启状态。
     *
     * @return 返回当前开关状态。
     */
    public static boolean getNativeCollectorEnableState() {
        return _isEnabled;
    }

    /**
     * 初始化native crash 收集器，开启收集功能及debug模式。
     *
     * @param context {@link Context}
     * @param isDebugMode 未使用。
     */
    public static void init(Context context, boolean isDebugMode) {
        if (null == context) {
            return;
        }
        // Delegates with both the collector and debug mode forced to true, whatever isDebugMode
        // holds.
        init(context, true, true);
    }

    /**
     * Logs the parsed tombstone map under the same keys that uploadCrashData reads, such as "pid",
     * "signal" and "backtrace". A null or empty map logs nothing, and the context argument is not
     * read.
     */
    public static void printCrashInfo(Context context, Map<String, String> crashInfoMap) {
        if ((null == crashInfoMap) || (crashInfoMap.isEmpty())) {
            return;
        }
        LJNCLog.e("#++++++++++Record By Crashly++++++++++#");
        LJNCLog.e("# PKG NAME: %s", crashInfoMap.get("App ID"));
        LJNCLog.e("# APP VER: %s", crashInfoMap.get("App version"));
        LJNCLog.e("# CRASH TYPE: %s", "NATIVE_CRASH");
        LJNCLog.e("# Crash time: %s", crashInfoMap.get("Crash time"));
        LJNCLog.e("# %s:\n %s", "java stacktrace", crashInfoMap.get("java stacktrace"));
        LJNCLog.e("# %s: %s", "Build fingerprint", crashInfoMap.get("Build fingerprint"));
        LJNCLog.e("# pid = %s (%s) , tid = %s (%s)", crashInfoMap.get("pid"), crashInfoMap.get("pname"), crashInfoMap.get("tid"), crashInfoMap.get("tname"));
        LJNCLog.e("# %s %s, %s %s, %s %s", "signal", crashInfoMap.get("signal"), "code", crashInfoMap.get("code"), "fault addr", crashInfoMap.get("fault addr"));
        LJNCLog.e("# %s:\n %s", "registers", crashInfoMap.get("registers"));
        LJNCLog.e("# %s:\n %s", "backtrace", crashInfoMap.get("backtrace"));
        LJNCLog.e("#++++++++++++++++++++++++++++++++++++++++++#");
    }

    /**
     * send crash log to sever.
     *
     * @param logPath   tombstone file path.
     * @param emergency emergency info.
     * @param isRethrow whether to print crash info and collect device memory info.
     * @return true if the crash log file was uploaded.
     */
    public static boolean sendCrashLog(String logPath, String emergency, boolean isRethrow) {
        // The method continues when at least one of the two inputs is present, because
        // TombstoneParser.parse receives both.
        if ((TextUtils.isEmpty(logPath)) && TextUtils.isEmpty(emergency)) {
            LJNCLog.w("crash logPath and emergency are null !");
            return false;
        }

        Map<String, String> crashInfo = null;
        try {
            // A read failure returns false, so sendThenDeleteCrashLog keeps the tombstone on disk.
            crashInfo = TombstoneParser.parse(logPath, emergency);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if ((null == crashInfo) || (crashInfo.isEmpty())) {
            LJNCLog.w("sendThenDeleteCrashLog>> crash info map is null !");
            return false;
        }

        // print crash info.
        if (isRethrow) {
            // Printing depends only on isRethrow; the callback path passes true.
            printCrashInfo(mContext, crashInfo);
        }

        // send crash.
        try {
            // The returned instance is discarded; this call only checks that the upload module can
            // be obtained. Any Throwable returns false before anything is uploaded, which leaves
            // the tombstone in place.
            LJQUploadUtils.getInstance();
        } catch (Throwable e) {
            LJNCLog.release_e("sendThenDeleteCrashLog>> e:" + e.toString());
            return false;
        }

        // The remote file is named "hsNCrash<current millis>.txt" and takes its content from
        // logPath. An empty or null result means the file upload failed.
        String s3Url = LJNS3HttpManager.getInstance().syncUploadFile(
                MediaType.parse("text/plain;charset=UTF-8"),
                "hsNCrash" + System.currentTimeMillis() + ".txt",
                logPath
        );

        // 上传信息
        uploadCrashData(crashInfo, s3Url, logPath, isRethrow);
        // This result alone decides whether sendThenDeleteCrashLog deletes the tombstone.
        return !TextUtils.isEmpty(s3Url);
    }

    /**
     * send native crash to sever and delete crash log file.
     *
     * @param logPath   tombstone file path.
     * @param emergency emergency info.
     * @param isRethrow whether to print crash info and collect device memory info.
     */
    public static void sendThenDeleteCrashLog(String logPath, String emergency, boolean isRethrow) {
        // A tombstone is deleted only after its file upload produced a URL; on any earlier failure
        // it stays on disk. The delete result is only logged.
        if (sendCrashLog(logPath, emergency, isRethrow)) {
            boolean isfileDeleted = TombstoneManager.deleteTombstone(logPath);
            LJNCLog.w("sendThenDeleteCrashLog>> delete tombstone file :%s ,result:%b", logPath, isfileDeleted);
        }
    }

    /**
     * 是否开启debugMode.
     *
     * @param debugMode debugMode开关状态。
     */
    public static void setDebugMode(boolean debugMode) {
        _debugMode = debugMode;
    }

    /**
     * Passing false raises the test crash on the calling thread; testNativeCrashInNewThread passes
     * true to raise it on a new thread.
     */
    public static void testNativeCrash() {
        XCrash.testNativeCrash(false);
    }

    public static void testNativeCrashInNewThread() {
        XCrash.testNativeCrash(true);
    }

    /**
     * Builds an ANR report from a parsed trace. threadStacks maps a thread name to an array
     * holding thread state, Java stack and thread id at indices 0, 1 and 2. The "main" thread is
     * written first so it leads the text, then other threads follow until the size limit is
     * passed. Each appended thread overwrites threadId, so it ends as the id of the last thread
     * written.
     */
    private static void uploadANRData(@LJCDataType String exceptionType, LJCANRTraceFileBean traceFileBean, String traceFilePath, boolean isRethrow) {
        try {
            LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(mContext);
            LJCrashDetailBean crashData = new LJCrashDetailBean();
            crashData.crashType = "ANR_EXCEPTION";
            crashData.exceptionType = exceptionType;

            crashData.uId = appInfoManager.getUId();
            crashData.romId = appInfoManager.getRomId();
            if (isRethrow) {
                crashData.availableRAM = LJQAppInfoUtils.getAvailableRAM();
                crashData.availableROM = LJQAppInfoUtils.getAvailableROM();
                crashData.totalRAM = appInfoManager.getTotalRAM();
                crashData.totalROM = appInfoManager.getTotalROM();
                crashData.sysCountry = appInfoManager.getSysCountry();
            }

            StringBuilder stackTraceSB = new StringBuilder();

            if (traceFileBean != null) {
                crashData.processName = traceFileBean.processName;
                crashData.createTime = traceFileBean.time;

                if (!TextUtils.isEmpty(traceFilePath)) {
                    stackTraceSB.append("traceFile saved at :" + traceFilePath);
                    stackTraceSB.append("\n");
                }

                Map<String, String[]> threadStacks = traceFileBean.threadStacks;
                if (threadStacks != null) {
                    for (Map.Entry<String, String[]> entry : threadStacks.entrySet()) {
                        if (entry.getKey().equals("main")) {
                            // A main entry with fewer than three values adds no text, but the loop
                            // still stops because only one "main" key can exist.
                            if (entry.getValue() != null && entry.getValue().length >= 3) {
                                String threadStateStr = entry.getValue()[0];
                                String javaStackTraceStr = entry.getValue()[1];
                                String threadId = entry.getValue()[2];

                                try {
                                    crashData.threadId = Long.parseLong(threadId);
                                } catch (Throwable e) {
                                    LJNCLog.w("uploadANRData format crashThreadId e:" + e);
                                }

                                stackTraceSB.append("\"");
                                stackTraceSB.append(entry.getKey());
                                stackTraceSB.append("\" tid=");
                                stackTraceSB.append(threadId);
                                stackTraceSB.append(" :\n");
                                stackTraceSB.append(threadStateStr);
                                stackTraceSB.append(javaStackTraceStr);
                                stackTraceSB.append("\n");
                            }
                            // main thread handled.
                            break;
                        }
                    }

                    for (Map.Entry<String, String[]> entry : traceFileBean.threadStacks.entrySet()) {
                        // The limit is checked before each thread is added, so the text can pass
                        // MAX_SERVER_STACK_TRACE_LENGTH by up to one thread's block. For example,
                        // text one character under the limit still receives a whole further
                        // thread.
                        if (stackTraceSB.length() > LJCCollectorUtils.MAX_SERVER_STACK_TRACE_LENGTH) {
                            // exceed max length, and break the upload
                            break;
                        }

                        // Entries whose array is null or has fewer than three values are skipped,
                        // as is "main", which the first loop already wrote.
                        if (entry.getKey().equals("main") || entry.getValue() == null || entry.getValue().length < 3) {
                            continue;
                        }

                        String threadStateStr = entry.getValue()[0];
                        String javaStackTraceStr = entry.getValue()[1];
                        String threadId = entry.getValue()[2];

                        try {
                            crashData.threadId = Long.parseLong(threadId);
                        } catch (Throwable e) {
                            LJNCLog.w("uploadANRData format crashThreadId e:" + e);
                        }

                        stackTraceSB.append("\"");
                        stackTraceSB.append(entry.getKey());
                        stackTraceSB.append("\" tid=");
                        stackTraceSB.append(threadId);
                        stackTraceSB.append(" :\n");
                        stackTraceSB.append(threadStateStr);
                        stackTraceSB.append(javaStackTraceStr);
                        stackTraceSB.append("\n");
                    }

                    crashData.longStackTrace = stackTraceSB.toString();
                }
            } else if (!TextUtils.isEmpty(traceFilePath)) {
                stackTraceSB.append("crashLogFile saved at :" + traceFilePath);
                stackTraceSB.append("\n");
            }

            // This assignment covers every branch, including a null threadStacks map, for which
            // the text holds at most the path line.
            crashData.longStackTrace = stackTraceSB.toString();

            // Any Throwable from building or handing off the bean is logged and swallowed, so the
            // caller never sees an exception.
            LJCrashManager.getInstance(mContext).saveAndUploadCrashInfo(crashData);
        } catch (Throwable e) {
            LJCLog.w("uploadCrashData e: %s", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * upload crash info.
     *
     * @param crashInfoMap      parsed tombstone info.
     * @param croshLogS3Url     uploaded crash log file url.
     * @param tombstoneFilePath local tombstone file path, used when the url is empty.
     * @param isRethrow         whether to collect device memory info.
     */
    private static void uploadCrashData(Map<String, String> crashInfoMap, String croshLogS3Url, String tombstoneFilePath, boolean isRethrow) {
        // Turns the parsed tombstone map into an LJCrashDetailBean. The text starts with a header
        // of library name plus signal and code, then lists the Java stack, build fingerprint,
        // pid/tid, signal info, registers, backtrace and build id.
        try {
            LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(mContext);
            LJCrashDetailBean crashData = new LJCrashDetailBean();
            crashData.crashType = "NATIVE_CRASH";

            crashData.uId = appInfoManager.getUId();
            crashData.romId = appInfoManager.getRomId();
            if (isRethrow) {
                crashData.availableRAM = LJQAppInfoUtils.getAvailableRAM();
                crashData.availableROM = LJQAppInfoUtils.getAvailableROM();
                crashData.totalRAM = appInfoManager.getTotalRAM();
                crashData.totalROM = appInfoManager.getTotalROM();
                crashData.sysCountry = appInfoManager.getSysCountry();
            }

            StringBuilder logcatSB = new StringBuilder();
            // With no parsed data, the text holds only the uploaded file URL line, or is empty
            // when the upload also failed.
            if ((null == crashInfoMap) || (crashInfoMap.isEmpty())) {
                /// upload crash logcat info only.
                if (!TextUtils.isEmpty(croshLogS3Url)) {
                    logcatSB.append("crashLogFile saved at :" + croshLogS3Url);
                    logcatSB.append("\n");
                }
            } else {
                //  crash loacatInfo head.
                String javaStackTrace = crashInfoMap.get("java stacktrace");

                // With signal S, code C and address A, signalInfo is "signal S, code C, fault addr
                // A", while exceptionType is "signal S, code C". The type therefore does not vary
                // with the fault address.
                String signalInfo = String.format(Locale.US, "%s %s, %s %s, %s %s"
                        , "signal", crashInfoMap.get("signal")
                        , "code", crashInfoMap.get("code")
                        , "fault addr", crashInfoMap.get("fault addr"));
                String exceptionType = String.format(Locale.US, "%s %s, %s %s", "signal", crashInfoMap.get("signal"), "code", crashInfoMap.get("code"));

                String backtrace = crashInfoMap.get("backtrace");
                // The library name comes from the first non-blank backtrace line whose first '/'
                // begins a "/data/" path; otherwise it comes from the first line. The text after
                // the last '/' up to "(BuildId", or to the line end, is kept. For example "#00 pc
                // 1234 /data/app/x/lib/arm64/libfoo.so (BuildId: 99)" yields "libfoo.so".
                String soName = null;
                try {
                    if (!TextUtils.isEmpty(backtrace)) {
                        String[] backtraceSegments = backtrace.split("\n");
                        if ((null != backtraceSegments) && (backtraceSegments.length > 0)) {
                            String tagetSegment = backtraceSegments[0].trim();
                            for (String segmentStr : backtraceSegments) {
                                String trimSegment = segmentStr.trim();
                                if (TextUtils.isEmpty(trimSegment)) {
                                    continue;
                                }
                                int soleIndex = trimSegment.indexOf('/');
                                if ((-1 != soleIndex) && trimSegment.substring(soleIndex).startsWith("/data/")) {
                                    tagetSegment = trimSegment;
                                    break;
                                }
                            }

                            int lastIndex = tagetSegment.lastIndexOf("/");
                            int endIndex = tagetSegment.indexOf("(BuildId");
                            if (endIndex == -1) {
                                endIndex = tagetSegment.length();
                            }
                            // If the last '/' is missing or lies past "(BuildId", soName stays
                            // null and the header has no library name.
                            if (lastIndex != -1 && (lastIndex < endIndex)) {
                                soName = tagetSegment.substring(lastIndex + 1, endIndex).trim();
                            }
                        }
                    }
                } catch (Throwable e) {
                    LJNCLog.w("uploadCrashData e:" + e);
                    // Any failure while extracting the name falls back to a header without it
                    // rather than aborting the report.
                    soName = null;
                }

                // The header reads, for example, "libfoo.so signal S, code C", or just the type
                // when no name was found.
                if (!TextUtils.isEmpty(soName)) {
                    logcatSB.append(soName);
                    logcatSB.append(" ");
                }
                logcatSB.append(exceptionType);
                logcatSB.append("\n");

                //  upload crash logcat info.
                if (!TextUtils.isEmpty(croshLogS3Url)) {
                    logcatSB.append("crashLogFile saved at :" + croshLogS3Url);
                    logcatSB.append("\n");
                }

                crashData.pkgVerName = crashInfoMap.get("App version");
                crashData.createTime = convertUnixTime2TimeStamp(crashInfoMap.get("Crash time"));
                // convertUnixTime2TimeStamp signals a missing or unparsable crash time with -1, so
                // the report time falls back to now.
                if (crashData.createTime < 0) {
                    crashData.createTime = System.currentTimeMillis();
                }
                crashData.processName = crashInfoMap.get("pname");
                crashData.exceptionType = exceptionType;
                crashData.exceptionMessage = signalInfo;
                crashData.threadName = crashInfoMap.get("tname");

                try {
                    // A missing or non-numeric tid is logged and leaves threadId at the bean's
                    // default.
                    crashData.threadId = Long.parseLong(crashInfoMap.get("tid"));
                } catch (Throwable e) {
                    LJCLog.w("native crash uploadCrashData exception %s", e.toString());
                }

                // A missing Java stack is written as the literal "null" followed by a newline, so
                // the next section still starts on its own line.
                String valueStr = TextUtils.isEmpty(javaStackTrace) ? "null\n" : javaStackTrace;
                logcatSB.append("java stacktrace");
                logcatSB.append(":\n");
                logcatSB.append(valueStr);
                logcatSB.append("Build fingerprint");
                logcatSB.append(":");
                logcatSB.append(crashInfoMap.get("Build fingerprint"));
                logcatSB.append("\n");

                logcatSB.append(String.format(Locale.US, "pid = %s (%s) , tid = %s (%s)"
                        , crashInfoMap.get("pid")
                        , crashInfoMap.get("pname")
                        , crashInfoMap.get("tid")
                        , crashInfoMap.get("tname")));
                logcatSB.append("\n");
                // crash loacatInfo tail.
                logcatSB.append("signal info");
                logcatSB.append(":");
                logcatSB.append(signalInfo);
                logcatSB.append("\n");
                logcatSB.append("registers");
                logcatSB.append(":\n");
                logcatSB.append(crashInfoMap.get("registers"));
                logcatSB.append("backtrace");
                logcatSB.append(":\n");
                logcatSB.append(crashInfoMap.get("backtrace"));
                logcatSB.append("\n");
                logcatSB.append("build id");
                logcatSB.append(":\n");
                logcatSB.append(crashInfoMap.get("build id"));
            }
            crashData.longStackTrace = logcatSB.toString();
            // The URL wins when present. Otherwise the local tombstone path is recorded, and that
            // file is still on disk because sendThenDeleteCrashLog deletes only after a successful
            // upload.
            if (!TextUtils.isEmpty(croshLogS3Url)) {
                crashData.logcatFilePath = croshLogS3Url;
            } else {
                crashData.logcatFilePath = tombstoneFilePath;
            }

            // Exceptions here are logged and swallowed, so sendCrashLog still returns its
            // file-upload result.
            LJCrashManager.getInstance(mContext).saveAndUploadCrashInfo(crashData);
        } catch (Throwable e) {
            LJCLog.w("uploadCrashData e: %s", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 初始化native crash 收集器。
     *
     * @param context {@link Context}
     * @param enableCollector 是否初始化功能开关。
     * @param isDebugMode     是否开启debug模式。
     */
    public static void init(Context context, boolean enableCollector, boolean isDebugMode) {
        // The context is stored before enableNativeCollector runs, because that method installs
        // xCrash only when mContext is non-null. On a later call, mContext and the flags are
        // updated, but xCrash is not set up again, since mCallback is already set.
        if (null == context) {
            return;
        }
        LJNCLog.i("native crash collector init start>> isEnabled:" + enableCollector + ";isDebug:" + isDebugMode);

        // Keeping the application context rather than the caller's means the static field does not
        // hold an activity.
        mContext = context.getApplicationContext();
        // The flag is set here and then passed to enableNativeCollector, which assigns it again
        // and uses it to decide whether to install xCrash.
        _isEnabled = enableCollector;

        setDebugMode(isDebugMode);

        enableNativeCollector(_isEnabled);

        LJNCLog.i("native crash collector init end>> isEnabled:" + enableCollector + ";isDebug:" + isDebugMode);
    }
}
