/*
 * Trims a log directory in two passes over the list from KeLogFileUtils.getSortListFile: first by
 * total size, deleting files in list order until the total drops below the limit, then by age,
 * deleting leading files whose start time is older than the save time. Both limits are fixed at
 * construction.
 */
package com.cydetec.ljlog.file.delete;

import com.cydetec.ljlog.util.KeLogFileUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;
import java.util.List;

/**
 * 根据文件总大小和时间清理日志文件
 *
 */
public class FileAndTimeDeleteStrategy implements DeleteStrategy {

    private long mFileSaveTime;
    private long mFilesMaxSize;

    public FileAndTimeDeleteStrategy(long fileSaveTime, long filesMaxSize) {
        this.mFileSaveTime = fileSaveTime;
        this.mFilesMaxSize = filesMaxSize;
    }

    @Override
    public void deleteFile(String logFilePath) {
        AppMethodBeat.i(30532);

        // 根据日志文件总大小
        long tempFileLength = 0L;
        // A size limit of 0 skips both passes, not just the size pass.
        if (mFilesMaxSize == 0 || logFilePath == null || logFilePath.length() == 0) {
            AppMethodBeat.o(30532);
            return;
        }
        List<File> list = KeLogFileUtils.getSortListFile(new File(logFilePath));
        if (list == null || list.size() == 0) {
            AppMethodBeat.o(30532);
            return;
        }
        // 如果超过指定大小
        for (File f : list) {
            if (f != null && f.exists() && !f.isDirectory()) {
                tempFileLength = tempFileLength + f.length();
            }
        }
        if (tempFileLength > mFilesMaxSize) {
            // With a 10 MB limit and 12 MB total, deleting a 3 MB file leaves 9 MB and returns at
            // once, so the age pass never runs after an early exit here.
            for (File f : list) {
                if (f != null && f.exists()) {
                    tempFileLength = tempFileLength - f.length();
                    f.delete();
                    if (tempFileLength < mFilesMaxSize) {
                        AppMethodBeat.o(30532);
                        return;
                    }
                }
            }
        }

        // 根据时间清理
        for (File f : list) {
            if (System.currentTimeMillis() - KeLogFileUtils.getStartTime(f) > mFileSaveTime && f.exists()) {
                f.delete();
            } else {
                break;
            }
        }

        AppMethodBeat.o(30532);
    }

    @Override
    public boolean hasOverDue(long lastEntryTime, long currentSize) {
        AppMethodBeat.i(30537);
        // True once the current time minus lastEntryTime exceeds the save time;
        // currentSize is not read.
        boolean flag = System.currentTimeMillis() - lastEntryTime > mFileSaveTime;
        AppMethodBeat.o(30537);
        return flag;
    }
}
