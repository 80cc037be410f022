/*
 * Coordinates file logging and log-file queries through one shared `Printer` given to `init`, with
 * on/off and process-role flags set from outside. In the main process, `printer` writes lines to
 * that `Printer` directly. In other processes it forwards them through `AIDLManager`, and only
 * when multi-process logging is enabled. Queries read the printer's folder and derive each file's
 * time span from `KeLogFileUtils`. They may first ask the printer to `changeFile` and then
 * continue inside its completion callback, so results can arrive after the call returns. Until
 * `init` sets a printer, every file operation returns 0, null or empty results, or does nothing.
 */
package com.cydetec.ljlog.util;

import android.app.Application;
import android.text.TextUtils;

import com.prirevio.process.connect.SingletonHolder;
import com.prirevio.process.connect.SubGetMainConnHolder;
import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.aidl.AIDLManager;
import com.cydetec.ljlog.bean.FileBean;
import com.cydetec.ljlog.bean.SalvageInfo;
import com.cydetec.ljlog.file.printe.Printer;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KeLogCollectManager {

    private static final String TAG = "CollectManager";
    private static KeLogCollectManager instance;
    private Printer filePrinter;
    private boolean enable;
    /**
     * Held weakly so this long-lived singleton does not keep the Application alive;
     * `getApplication` yields null once it is collected.
     */
    private WeakReference<Application> application;
    private LogCollectSDK.LogCollectError logCollectError;
    /**
     * Chooses the write path in `printer`: true writes to the local file, false sends the line
     * over AIDL.
     */
    private boolean mainProgress;
    private boolean isDebug;
    private boolean multiProcessEnable = false;                 // 子进程是否通过AIDL写日志

    private KeLogCollectManager() {
    }

    /**
     * Lazily created on the first call and shared afterwards; the constructor is private.
     */
    public static KeLogCollectManager getInstance() {
        if (instance == null) {
            instance = new KeLogCollectManager();
        }
        return instance;
    }

    public void setMultiProcessEnable(boolean ignore) {
        this.multiProcessEnable = ignore;
    }

    /**
     * Returns the earliest nonzero start time among entries whose names have at least 10
     * characters, or 0 when there is no printer, folder or such file. For start times 0, 500 and
     * 300 the zero is skipped and 300 is returned.
     */
    public long getFileLastTime() {
        if (filePrinter == null) {
            return 0;
        }
        File folderFile = new File(filePrinter.getFolderPath());
        if (!folderFile.exists()) {
            return 0;
        }

        File[] logFiles = folderFile.listFiles(file -> file != null && file.getName() != null && file.getName().length() >= 10);
        if (logFiles == null) {
            return 0;
        }
        long minTimestamp = 0;
        for (File file : logFiles) {
            long timestamp = KeLogFileUtils.getStartTime(file);
            if (timestamp != 0) {
                if (minTimestamp == 0 || minTimestamp > timestamp) {
                    minTimestamp = timestamp;
                }
            }
        }
        return minTimestamp;
    }

    /**
     * Writes straight to the file printer whatever `mainProgress` says, and drops null or empty
     * content.
     */
    public void mainPrint(String content) {
        if (filePrinter != null && enable) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            filePrinter.println(content);
        }
    }

    /**
     * The main-process branch writes empty content as it is. The other branch needs both `enable`
     * and `multiProcessEnable`, and any exception from the AIDL call is printed and not rethrown.
     */
    public void printer(String content) {
        if (mainProgress) {
            if (filePrinter != null && enable) {
                filePrinter.println(content);
            }
        } else {
            if (!enable || !multiProcessEnable) {
                return;
            }
            try {
                AIDLManager.getInstance().log(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLogCollectError(LogCollectSDK.LogCollectError logCollectError) {
        this.logCollectError = logCollectError;
    }

    /**
     * Counts the error before handing it to the listener; without a listener the exception is
     * ignored.
     */
    public void LogError(Exception exception) {
        if (logCollectError != null) {
            logCollectError.errorNumber++;
            logCollectError.exception(exception);
        }
    }

    public boolean getEnable() {
        return enable;
    }

    public void enable(boolean enable) {
        this.enable = enable;
    }

    public void clearFiles() {
        if (filePrinter == null) {
            return;
        }
        KeLogFileManager.getInstance().clearFile(filePrinter.getFolderPath());
    }

    /**
     * A null callback or an empty item list returns without any callback at all. Without a
     * printer, each record id maps to an empty list, and duplicate ids collapse into one map key.
     */
    public void queryLogFile(List<SalvageInfo> items, LogCollectSDK.ILogFileCallBack logcallBack) {
        if (logcallBack == null) {
            return;
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        if (filePrinter == null) {
            String str = "queryLogFile >> filePrinter is null or enable:" + enable;
            HashMap<String, List<FileBean>> stringListHashMap = new HashMap<>();
            for (SalvageInfo item : items) {
                stringListHashMap.put(item.getRecordId(), Collections.emptyList());
            }
            logcallBack.queryLog(stringListHashMap);
            return;
        }

        salvageQuery(items, logcallBack);
    }

    /**
     * The query runs only inside the `changeFile` completion callback, and the compress result
     * flag is not consulted. `filePrinter` is read again there and the query is skipped if it is
     * null by then.
     */
    private void salvageQuery(List<SalvageInfo> items, LogCollectSDK.ILogFileCallBack logcallBack){
        if (filePrinter == null) {
            String str = "queryLogFile >> filePrinter is null or enable:" + enable;
            HashMap<String, List<FileBean>> stringListHashMap = new HashMap<>();
            for (SalvageInfo item : items) {
                stringListHashMap.put(item.getRecordId(), Collections.emptyList());
            }
            logcallBack.queryLog(stringListHashMap);
            return;
        }
        filePrinter.changeFile(new KeLogCompressManager.CompressResultCallBack() {
            @Override
            public void compressResult(boolean result) {
                if (filePrinter != null) {
                    KeLogFileUtils.dealSalveQuery(filePrinter.getFolderPath(), items, logcallBack);
                }
            }
        });
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public boolean getDebug() {
        return isDebug;
    }

    /**
     * Sends null when there is no printer or folder. If the current log file started before
     * `endTime`, files are listed only after `changeFile` completes; otherwise they are listed at
     * once.
     */
    public void getFilesPath(long startTime, long endTime, LogCollectSDK.QueryResultCallBack<List<FileBean>> callBack) {
        if (filePrinter == null) {
            callBack.onResultCallback(null);
            return;
        }
        File folderFile = new File(filePrinter.getFolderPath());
        if (!folderFile.exists()) {
            callBack.onResultCallback(null);
            return;
        }
        boolean needChangeFile = needChangeFile(endTime, folderFile);
        if (needChangeFile) {
            filePrinter.changeFile(new KeLogCompressManager.CompressResultCallBack() {
                @Override
                public void compressResult(boolean result) {
                    File[] files = getFiles();
                    selectFile(startTime, endTime, files, callBack);
                }
            });
        } else {
            File[] files = getFiles();
            selectFile(startTime, endTime, files, callBack);
        }
    }

    public void getCompressFilesPath(long startTime, long endTime, LogCollectSDK.QueryResultCallBack<String> compressCallBack) {
        this.getFilesPath(startTime, endTime, new LogCollectSDK.QueryResultCallBack<List<FileBean>>() {
            @Override
            public void onResultCallback(List<FileBean> result) {
                // `result` is null when no printer or folder exists, and it is passed on unchanged
                // to `compressFile`.
                KeLogFileUtils.compressFile(startTime,endTime,result,compressCallBack);
            }
        });
    }

    public void init(Printer filePrinter) {
        this.filePrinter = filePrinter;
    }

    public void setIsMainProgress(boolean isMain) {
        mainProgress = isMain;
    }

    /**
     * Keeps files whose span overlaps the query: query end in (start, end], query start in [start,
     * end), or the query strictly enclosing the file. For a file spanning 100–200, a query of
     * 150–300 is kept, but 200–300 is not, because touching at the file's end does not count.
     * Files with a zero time or with start ≥ end are skipped.
     */
    private void selectFile(long startTime, long endTime, File[] files, LogCollectSDK.QueryResultCallBack<List<FileBean>> callBack) {
        if (files == null) {
            files = new File[0];
        }
        if (callBack == null) {
            return;
        }
        List<FileBean> fileResult = new ArrayList<>();
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            long startFileTime = KeLogFileUtils.getStartTime(file);
            long endFileTime = KeLogFileUtils.getEndTime(file);
            if (startFileTime >= endFileTime || startFileTime == 0 || endFileTime == 0) {
                continue;
            }
            if ((endTime <= endFileTime && endTime > startFileTime) || (startTime >= startFileTime && startTime < endFileTime) || (startTime < startFileTime && endTime > endFileTime)) {
                fileResult.add(new FileBean(startFileTime, endFileTime, file.getAbsolutePath()));
            }
        }
        callBack.onResultCallback(fileResult);
    }

    private File[] getFiles() {
        if (filePrinter == null) {
            return new File[0];
        }
        File folderFile = new File(filePrinter.getFolderPath());
        if (!folderFile.exists()) {
            return new File[0];
        }
        // Only names ending in `.press` are returned; `listFiles` can still give null, which
        // `selectFile` treats as empty.
        return folderFile.listFiles((FileFilter) file -> file != null && file.getName() != null && file.getName().endsWith(".press"));
    }

    private boolean needChangeFile(long endTime, File folderFile) {
        // Considers entries with names of 10 to 20 characters, but checks only the first one
        // returned. With a start time of 1000 and an `endTime` of 1500 it returns true.
        File[] logFiles = folderFile.listFiles(file -> file != null && file.getName() != null && file.getName().length() >= 10 && file.getName().length() <= 20);
        if (logFiles.length == 0 || !logFiles[0].exists()) {
            //description:如果需要切换的目标文件不存在,则无需切换
            return false;
        }

        long time = KeLogFileUtils.getStartTime(logFiles[0]);
        if (time == 0) {
            return false;
        }

        if (time < endTime) {
            return true;
        }
        return false;
    }

    public Application getApplication() {
        if (application != null) {
            return application.get();
        }
        return null;
    }

    public void setApplication(Application ctx) {
        this.application = new WeakReference<>(ctx);
    }

    /**
     * Does nothing without a live Application; otherwise it initialises the connection holder and
     * calls `connect(false)` only if a connector exists.
     */
    public void startAIDL() {
        if (application != null && application.get() != null) {
            SingletonHolder holder = SubGetMainConnHolder.Companion;
            holder.init(application.get());
            if( ((SubGetMainConnHolder) holder.getInstance()).getConnector() != null ){
                ((SubGetMainConnHolder) holder.getInstance()).getConnector().connect(false);
            }
        }
    }
}
