/*
 * Deletes log files whose end time, read by KeLogFileUtils.getEndTime, lies further back than the
 * save time given at construction. Unlike the size-and-time strategy, it checks every file in the
 * list instead of stopping at the first one kept.
 */
package com.cydetec.ljlog.file.delete;

import com.cydetec.ljlog.util.KeLogFileUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;
import java.util.List;

/**
 * 根据文件时间来删除
 */
public class TimeDeleteStrategy implements DeleteStrategy {
    private long mFileSaveTime ;
    public TimeDeleteStrategy(long fileSaveTime){
        this.mFileSaveTime = fileSaveTime;
    }
    @Override
    public void deleteFile(String logFilePath) {
        AppMethodBeat.i(30889);
        if(logFilePath == null || logFilePath.length() == 0){
            AppMethodBeat.o(30889);
            return;
        }
        File logDir = new File(logFilePath);
        if(logDir.exists()){
            List<File> list = KeLogFileUtils.getSortListFile(logDir);
            if(list == null){
                AppMethodBeat.o(30889);
                return;
            }
            for(File f : list){
                if (f != null && f.exists()){
                    long endTime = KeLogFileUtils.getEndTime(f);
                    // Files whose end time is 0 or negative are never deleted here.
                    if(endTime > 0){
                        // With the seven-day default, a file that ended eight days ago gives
                        // 691,200,000 > 604,800,000 ms and is deleted.
                        if(System.currentTimeMillis() - endTime > mFileSaveTime){
                            f.delete();
                        }
                    }
                }
            }
        }
        AppMethodBeat.o(30889);
    }

    @Override
    public boolean hasOverDue(long lastEntryTime, long currentSize) {
        AppMethodBeat.i(30896);
        // The same comparison as the size-and-time strategy: true once now minus lastEntryTime
        // exceeds the save time.
        boolean flag = (System.currentTimeMillis() - lastEntryTime) > mFileSaveTime;
        AppMethodBeat.o(30896);
        return flag;
    }
}
