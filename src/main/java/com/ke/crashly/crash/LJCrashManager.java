/*
 * Captures uncaught Java exceptions, turns each into an LJCrashDetailBean, saves it and uploads
 * stored crash data, and also switches ANR monitoring on and off. openMonitor installs a handler
 * that chains to the previous default; on a crash handleUncaughtException runs writeFatal,
 * updateSidWhenCrash and syncUploadCrashData in that order on a single background thread and
 * blocks until they finish. writeFatal builds the bean through parseThrowable, which trims stacks
 * and hands them to writeSessionEventAppExecution to format the "Fatal Exception" and "Caused by"
 * text. saveAndUploadCrashInfo takes a bean built elsewhere through the same save-and-upload path.
 */
package com.ke.crashly.crash;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ke.crashly.LJCDataType;
import com.ke.crashly.LJCLog;
import com.ke.crashly.LJCrashReport;
import com.ke.crashly.adapter.LJCCollectorUtils;
import com.ke.crashly.common.LJCTimeUtils;
import com.ke.crashly.crash.anr.LJCANRHandler;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.upload.LJQSyncApiClient;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.httpserver.utils.LJQAppInfoUtils;
import com.ke.httpserver.utils.LJQNetworkUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * @Description: crash处理工具类
 */
public class LJCrashManager {

    /**
     * Limit handed to the middle-out trimming strategy for each stack trace.
     */
    public static final int MAX_STACK_SIZE = 1024;

    /**
     * Caps the "Caused by" chain: recursion starts at depth 1 and continues only while depth is
     * below this, so at most eight causes are printed.
     */
    public static final int MAX_CHAINED_EXCEPTIONS_DEPTH = 8;

    /**
     * Repeat allowance handed to the repeat-removal strategy used as the fallback.
     */
    public static final int NUM_STACK_REPETITIONS_ALLOWED = 10;

    private Context mContext;

    private LJQAppInfoManager mLjAppInfoManager;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LJCrashManager mSelf;

    private LJStackTraceTrimmingStrategy mStackTraceTrimmingStrategy;

    private LJUncaughtExceptionHandler mJavaExceptionHandler;

    private LJCANRHandler mLJCAnrHandler;

    private LJCrashlyticsBackgroundWorker backgroundWorker;

    private LJCrashManager(Context context) {
        mContext = LJQAppInfoUtils.getBaseContext(context);

        // A single thread, so saves and uploads from crashes and from saveAndUploadCrashInfo run
        // one at a time in submission order.
        backgroundWorker = new LJCrashlyticsBackgroundWorker(Executors.newSingleThreadExecutor());

        mLJCAnrHandler = new LJCANRHandler(mContext);

        mLjAppInfoManager = LJQAppInfoManager.getInstance(context);

        // Stacks are trimmed by the middle-out strategy, with repeat removal as its fallback.
        mStackTraceTrimmingStrategy = new LJMiddleOutFallbackStrategy(MAX_STACK_SIZE, new LJRemoveRepeatsStrategy(NUM_STACK_REPETITIONS_ALLOWED));
    }


    /**
     * 打开监听
     */
    public synchronized void openMonitor() {
        //java crash
        enableExceptionHandling(Thread.getDefaultUncaughtExceptionHandler());
        //ANR
        mLJCAnrHandler.switchMonitorState(true);
    }

    /**
     * 关闭监听
     */
    public synchronized void closeMonitor() {
        //java crash
        mJavaExceptionHandler.disable();
        //ANR
        mLJCAnrHandler.switchMonitorState(false);
    }

    private void enableExceptionHandling(Thread.UncaughtExceptionHandler defaultHandler) {
        // mJavaExceptionHandler is assigned only here, so closeMonitor needs a prior openMonitor.
        mJavaExceptionHandler =
                new LJUncaughtExceptionHandler(
                        new LJUncaughtExceptionHandler.CrashListener() {
                            @Override
                            public void onUncaughtException(Thread thread, Throwable ex) {
                                handleUncaughtException(thread, ex);
                            }
                        },
                        defaultHandler);
        // Replaces the process-wide default handler; the previous handler was captured above and
        // passed to the new one.
        Thread.setDefaultUncaughtExceptionHandler(mJavaExceptionHandler);
    }

    /**
     * Double-checked locking; only the context from the first call is used, and later contexts are
     * ignored.
     */
    public static LJCrashManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LJCrashManager.class) {
                if (mSelf == null) {
                    mSelf = new LJCrashManager(context);
                }
            }
        }
        return mSelf;
    }

    /**
     * 处理java crash
     *
     * @param cause            捕获到的异常
     * @param captureAllStacks 是否查询进程内所有线程堆栈
     */
    private LJCrashDetailBean parseThrowable(Thread thread, Throwable cause, boolean captureAllStacks) {
        // A null throwable yields null, and writeFatal then saves nothing.
        if (cause == null) {
            LJCLog.w("We can do nothing with a null throwable.");
            return null;
        }
        LJCrashDetailBean ljcrashDetailBean = new LJCrashDetailBean();
        // Device and app figures are copied into the bean before the stacks are parsed.
        ljcrashDetailBean.availableRAM = LJQAppInfoUtils.getAvailableRAM();
        ljcrashDetailBean.availableROM = LJQAppInfoUtils.getAvailableROM();
        ljcrashDetailBean.totalRAM = mLjAppInfoManager.getTotalRAM();
        ljcrashDetailBean.totalROM = mLjAppInfoManager.getTotalROM();
        ljcrashDetailBean.uId = mLjAppInfoManager.getUId();
        ljcrashDetailBean.pkgVerName = mLjAppInfoManager.getPkgVerName();
        ljcrashDetailBean.sysCountry = mLjAppInfoManager.getSysCountry();
        ljcrashDetailBean.romId = mLjAppInfoManager.getRomId();
        ljcrashDetailBean.processName = mLjAppInfoManager.getProcessName();
        List<StackTraceElement[]> otherTrimmedStacks = null;
        LJTrimmedThrowableData trimmedExSummary = new LJTrimmedThrowableData(cause, mStackTraceTrimmingStrategy);
        StackTraceElement[] mainStacks = trimmedExSummary.stacktrace;
        // With captureAllStacks false this stays empty and otherTrimmedStacks stays null.
        Thread[] allThreads = new Thread[0];
        int i = 0;
        if (captureAllStacks) {
            otherTrimmedStacks = new LinkedList<>();
            // Snapshot of all live threads; allThreads[i] is paired with the i-th trimmed stack in
            // the list, so both are filled in the same loop.
            Map<Thread, StackTraceElement[]> unTrimmedStacks = Thread.getAllStackTraces();
            allThreads = new Thread[unTrimmedStacks.size()];
            for (Map.Entry<Thread, StackTraceElement[]> entry : unTrimmedStacks.entrySet()) {
                allThreads[i] = entry.getKey();
                otherTrimmedStacks.add(mStackTraceTrimmingStrategy.getTrimmedStackTrace(entry.getValue()));
                i++;
            }

        }
        writeSessionEventAppExecution(ljcrashDetailBean, trimmedExSummary, thread, mainStacks, allThreads, otherTrimmedStacks);
        return ljcrashDetailBean;
    }


    /**
     * java crash处理
     */
    private void writeFatal(Thread thread, Throwable ex) {
        try {
            // Only the crashing thread's stack is captured here, not those of other threads.
            LJCrashDetailBean ljcrashDetailBean = parseThrowable(thread, ex, false);
            if (ljcrashDetailBean != null) {
                // The type is set before printing and saving, so both carry it.
                String crashType = "JAVA_CRASH";
                ljcrashDetailBean.crashType = crashType;
                LJExceptionUtils.printCrashInfo(mContext, crashType, LJCTimeUtils.getCurrentTime(), LJQAppInfoManager.getInstance(mContext).getProcessName(), thread, ljcrashDetailBean.longStackTrace, ljcrashDetailBean);
                // The network state is read after printing, just before the bean is saved.
                ljcrashDetailBean.netType = LJQNetworkUtils.getNetworkState(mContext);
                LJCCollectorUtils.syncSaveCrashData(mContext, ljcrashDetailBean);
            }
        } catch (Throwable e) {
            // Every failure is swallowed here so crash handling never throws back into the
            // uncaught-exception handler.
            LJCLog.w("handleException exception: %s", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * 记录crash
     */
    private void writeSessionEventAppExecution(LJCrashDetailBean ljcrashDetailBean, LJTrimmedThrowableData mainTrimmedExSummary, Thread thread, StackTraceElement[] mainStacks, Thread[] otherThreads, List<StackTraceElement[]> otherTrimmedStacks) {
        // If any input is null the bean keeps only the device figures set earlier, with no thread
        // or exception data.
        if (ljcrashDetailBean == null || mainTrimmedExSummary == null || thread == null || mainStacks == null) {
            return;
        }
        ljcrashDetailBean.createTime = System.currentTimeMillis();
        ljcrashDetailBean.threadName = thread.getName();
        ljcrashDetailBean.threadId = thread.getId();
        ljcrashDetailBean.exceptionType = mainTrimmedExSummary.className;
        ljcrashDetailBean.exceptionMessage = mainTrimmedExSummary.localizedMessage;
        StringBuilder mainSb = new StringBuilder();
        // An empty main stack leaves shortStackTrace null and writes no header, so longStackTrace
        // holds only the cause text or is empty.
        if (mainStacks.length > 0) {
            ljcrashDetailBean.shortStackTrace = mainStacks[0].toString();
            int mainStackLen = mainStacks.length;
            //exception base info
            mainSb.append("Fatal Exception: ").append(mainTrimmedExSummary.className).append(":").append(mainTrimmedExSummary.localizedMessage).append("\n");

            // stack trace elements
            for (int i = 0; i < mainStackLen; i++) {
                // Each frame is written as a tab, "at ", the frame and a newline.
                mainSb.append("\tat ").append(mainStacks[i]).append("\n");
            }
        }
        //Cause
        StringBuilder causeSb = new StringBuilder();
        // The cause chain starts at depth 1 and is appended only if it produced text.
        writeSessionEventAppExecutionException(causeSb, mainTrimmedExSummary.cause, 1, MAX_CHAINED_EXCEPTIONS_DEPTH);
        if (causeSb.length() > 0) {
            ljcrashDetailBean.longStackTrace = mainSb.append(causeSb.toString()).toString();
        } else {
            ljcrashDetailBean.longStackTrace = mainSb.toString();
        }
        //two-dimentional array stack info
        ljcrashDetailBean.longAllStackTrace = LJExceptionUtils.getStacktraces(otherThreads, otherTrimmedStacks);
    }


    /**
     * 记录cause
     */
    private void writeSessionEventAppExecutionException(final StringBuilder stringBuilder, LJTrimmedThrowableData trimmedEx, int depth, int maxChainedExceptions) {
        // Recursion ends at the first null cause.
        if (stringBuilder == null || trimmedEx == null) {
            return;
        }
        stringBuilder.append("Caused by: ").append(trimmedEx.className).append(":").append(trimmedEx.localizedMessage).append("\n");

        final StackTraceElement[] trace = trimmedEx.stacktrace;

        final int len = trace.length;

        for (int i = 0; i < len; i++) {
            stringBuilder.append("\tat ").append(trace[i].toString()).append("\n");
        }
        LJTrimmedThrowableData currentCause = trimmedEx.cause;
        if (currentCause == null) {
            return;
        }
        // With a maximum of 8, causes at depths 1 to 8 are printed; at depth 8 no deeper call is
        // made.
        if (depth < maxChainedExceptions) {
            writeSessionEventAppExecutionException(stringBuilder, currentCause, depth + 1, maxChainedExceptions);
        }
    }

    /**
     * 同步线程crash文件，并立即上传到服务器
     *
     * @param crashType crash类型
     */
    public void syncUploadCrashData(@LJCDataType @NonNull String crashType) {
        try {
            // Uploads stored data of type "crash" synchronously and logs whether it completed.
            LJQSyncApiClient syncApiClient = new LJQSyncApiClient(null);
            boolean result = syncApiClient.syncUploadByType("crash");
            LJCLog.d("syncUploadCrashData upload %s %s ", crashType, result ? "complete." : "FAILED.");

            // system_log and netstats are uploaded in separate try blocks, so a failure in one
            // does not skip the other.
            try {
                LJQUploadUtils.getInstance().uploadLJQDataByType("system_log", true);
            } catch (Throwable e1) {
                LJCLog.w("syncUploadCrashData e1:" + e1);
            }
            try {
                LJQUploadUtils.getInstance().uploadLJQDataByType("netstats", true);
            } catch (Throwable e1) {
                LJCLog.w("syncUploadCrashData e2:" + e1);
            }
        } catch (Throwable e) {
            LJCLog.w("syncUploadCrashData e3:" + e);
        }
    }

    /**
     * 在单线程池中同步处理crash的保存与上传
     */
    public synchronized void handleUncaughtException(final Thread thread, final Throwable ex) {
        if (LJCrashReport.getDebugMode()) {
            LJCLog.d("Crashly is handling uncaught exception \"" + ex.toString() + "\" from thread " + thread.getName());
        }
        // Blocks the crashing thread until saving and uploading finish, waiting at most 10 seconds
        // when called on the main thread.
        backgroundWorker.submitAndWait(
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        writeFatal(thread, ex);
                        updateSidWhenCrash();
                        syncUploadCrashData("JAVA_CRASH");
                        return null;
                    }
                });
    }

    public void saveAndUploadCrashInfo(final LJCrashDetailBean bean) {
        // A null bean is ignored; otherwise its own crashType labels the upload log.
        if (bean == null) {
            return;
        }

        backgroundWorker.submitAndWait(new Callable<Void>() {
            @Override
            public Void call() {
                LJCCollectorUtils.syncSaveCrashData(mContext, bean);
                updateSidWhenCrash();
                // 上传crash
                syncUploadCrashData(bean.crashType);
                return null;
            }
        });
    }

    public void updateSidWhenCrash() {
        // The sid is updated only outside the main process, and any failure is logged and ignored.
        if (!LJQUploadUtils.isMainProcess()) {
            try {
                LJQCommonDataHelper.getInstance().updateSid();
            } catch (Throwable throwable) {
                LJCLog.w("Error occurred update sid  " + throwable);
            }
        }
    }
}
