/*
 * Runs log directory cleanup off the caller's thread through one lazily created shared instance.
 * clearFile queues a task on a single-thread executor whose queue holds at most five waiting
 * tasks. Once the worker is busy and five tasks wait, further requests go to the rejection handler
 * and are discarded. The task deletes every entry KeLogFileUtils.getSortListFile returns for the
 * directory, whatever its age or size.
 */
package com.cydetec.ljlog.util;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * log 文件管理类。使用单线程线程池来执行清理任务，可以限制最大缓存的创建任务数
 */
public class KeLogFileManager {
    /**
     * Assigned on the first getInstance call and reused after that.
     */
    public static KeLogFileManager keLogFileManager;
    private ThreadPoolExecutor threadPoolExecutor;
    private static final int MAX_CAPACITY = 5;

    private KeLogFileManager() {
        AppMethodBeat.i(28836);
        // Core and maximum size of 1 run tasks one at a time in queue order; the 1 ms keep-alive
        // only applies to threads above the core size, so the single worker is not timed out.
        threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS
                , new LinkedBlockingQueue<Runnable>(MAX_CAPACITY), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // tasks beyond the queue capacity are dropped silently
            }
        });
        AppMethodBeat.o(28836);
    }

    public static KeLogFileManager getInstance() {
        AppMethodBeat.i(28845);
        if (keLogFileManager == null) {
            keLogFileManager = new KeLogFileManager();
        }
        KeLogFileManager keLogFileManager2 = keLogFileManager;
        AppMethodBeat.o(28845);
        return keLogFileManager2;
    }

    /**
     * 清理文件夹下所有文件
     *
     * @param path 日志文件夹路径
     */
    public void clearFile(final String path) {
        AppMethodBeat.i(28853);
        // The path checks run inside the task, so clearFile returns at once even for a null or
        // empty path, and that task still takes a queue slot.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(29023);
                if (path == null || path.length() == 0) {
                    AppMethodBeat.o(29023);
                    return;
                }
                File logDir = new File(path);
                if (!logDir.exists()) {
                    AppMethodBeat.o(29023);
                    return;
                }
                List<File> list = KeLogFileUtils.getSortListFile(logDir);
                if (list == null) {
                    AppMethodBeat.o(29023);
                    return;
                }
                for (File f : list) {
                    f.delete();
                }
                AppMethodBeat.o(29023);
            }
        });
        AppMethodBeat.o(28853);
    }

}
