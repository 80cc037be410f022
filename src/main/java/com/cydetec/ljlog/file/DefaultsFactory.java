/*
 * Supplies the default file-log components: a file name generator, a size-based backup strategy
 * with a one-megabyte threshold, the default line flattener and a time-based delete strategy that
 * keeps files for seven days. Each call builds a fresh instance, so callers never share a strategy
 * object.
 */
package com.cydetec.ljlog.file;

import com.cydetec.ljlog.file.backup.BackupStrategy;
import com.cydetec.ljlog.file.backup.FileSizeBackupStrategy;
import com.cydetec.ljlog.file.delete.DeleteStrategy;
import com.cydetec.ljlog.file.delete.TimeDeleteStrategy;
import com.cydetec.ljlog.file.flattener.DefaultLogFlattener;
import com.cydetec.ljlog.file.flattener.LogFlattener;
import com.cydetec.ljlog.file.name.ChangelessFileNameGenerator;
import com.cydetec.ljlog.file.name.FileNameGenerator;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 提供一些默认的配置，单位为 b
 */
public class DefaultsFactory {

    /**
     * 1024 * 1024 = 1,048,576 bytes; the L suffix makes the product a long.
     */
    public static final long ONE_MB = 1024 * 1024L;//1M
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, the same unit as System.currentTimeMillis in
     * the delete strategies.
     */
    public static final long DAY_TIME = 24 * 60 * 60 * 1000L;//1days
    /**
     * 7 * 86,400,000 = 604,800,000 ms, the age past which TimeDeleteStrategy removes a file.
     */
    private static final long DEFAULT_FILE_MAX_TIME = 7 * DAY_TIME;

    public static FileNameGenerator createFileNameGenerator(){
        AppMethodBeat.i(30114);
        ChangelessFileNameGenerator mFileNameGenerator  = new ChangelessFileNameGenerator();
        AppMethodBeat.o(30114);
        return mFileNameGenerator;
    }

    public static BackupStrategy createBackupStrategy(){
        AppMethodBeat.i(30119);
        // The threshold is the one-megabyte byte count.
        FileSizeBackupStrategy mBackupStrategy = new FileSizeBackupStrategy(ONE_MB);
        AppMethodBeat.o(30119);
        return  mBackupStrategy;
    }

    public static LogFlattener createLogFlattener(){
        AppMethodBeat.i(30127);
        DefaultLogFlattener mDefaultLogFlattener = new DefaultLogFlattener();
        AppMethodBeat.o(30127);
        return  mDefaultLogFlattener;
    }

    public static DeleteStrategy createDeleteStrategy(){
        AppMethodBeat.i(30131);
        TimeDeleteStrategy mDeleteStrategy = new TimeDeleteStrategy(DEFAULT_FILE_MAX_TIME);
        AppMethodBeat.o(30131);
        return  mDeleteStrategy;
    }

}
