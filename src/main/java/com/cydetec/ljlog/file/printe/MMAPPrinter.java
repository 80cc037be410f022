/*
 * Writes flattened log lines into a LogBuffer whose cache file is folderPath/logbuffer and whose
 * target is the current log file. One shared printer comes from Builder; later builds only swap
 * the flattener, delete strategy and debug flag. Before each write the printer checks whether the
 * current file is missing or due for backup. If so, it renames the finished file, points the
 * buffer at a new timestamp-named file and asks the compress manager to process the folder. If the
 * cache file disappears, the buffer is released, the shared instance cleared and the SDK reset.
 */
package com.cydetec.ljlog.file.printe;

import android.text.TextUtils;

import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.file.DefaultsFactory;
import com.cydetec.ljlog.file.backup.BackupStrategy;
import com.cydetec.ljlog.file.delete.DeleteStrategy;
import com.cydetec.ljlog.file.flattener.LogFlattener;
import com.cydetec.ljlog.file.name.FileNameGenerator;
import com.cydetec.ljlog.util.KeLogCollectManager;
import com.cydetec.ljlog.util.KeLogCompressManager;
import com.cydetec.ljlog.util.KeLogFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import me.pqpo.librarylog4a.LogBuffer;

/**
 * 记录日志到MMAP
 */
public class MMAPPrinter implements Printer {



    /**
     * Current target file, kept in step with logBuffer.getLogPath() by createFile.
     */
    private File file;

    /**
     * Shared printer reused by every build; reset sets it to null so the next build constructs a
     * fresh one.
     */
    private static MMAPPrinter mMapPrinter;
    private String folderPath;

    private boolean isDebug = false;

    private String bufferPath;

    private File bufferFile;

    /**
     * 生成文件名 的方式
     */
    private final FileNameGenerator fileNameGenerator;

    /**
     * 日志生成的策略
     */
    private LogFlattener logFlattener;

    /**
     * 过期删除日志的策略
     */
    private DeleteStrategy deleteStrategy;


    private final BackupStrategy backupStrategy;

    /**
     * 要写的最新的文件
     */
    private LogBuffer logBuffer;


    /**
     * If LogBuffer construction fails, the error is reported and logBuffer stays null, so
     * changeFile, createFile and println then return at once.
     */
    private MMAPPrinter(MMAPPrinter.Builder builder) {
        fileNameGenerator = builder.fileNameGenerator;
        logFlattener = builder.logFlattener;
        deleteStrategy = builder.deleteStrategy;
        backupStrategy = builder.backupStrategy;
        isDebug = builder.isDebug;
        this.folderPath = builder.folderPath;
        bufferPath = folderPath + "/logbuffer";

        KeLogFileUtils.createFile(folderPath);

        try {
            // Buffer size is 10 * 15 * 1024 = 153600 bytes; writing resumes into the newest
            // existing log file chosen by getLastFileName.
            logBuffer = new LogBuffer(bufferPath, 10 * 15 * 1024, getLastFileName(), false);
            bufferFile = new File(bufferPath);
        } catch (Throwable t) {
            KeLogCollectManager.getInstance().LogError(new Exception(t.getMessage()));
        }
        // Creates the file at the buffer's log path so checkNeedChange sees it as existing.
        createFile();

    }

    /**
     * Later builds keep the fileNameGenerator, backupStrategy and folderPath of the first builder
     * and apply only init.
     */
    private static MMAPPrinter getInstance(MMAPPrinter.Builder builder) {
        if (mMapPrinter == null) {
            mMapPrinter = new MMAPPrinter(builder);
        } else {
            mMapPrinter.init(builder);
        }
        return mMapPrinter;
    }

    private void init(MMAPPrinter.Builder builder) {

        this.logFlattener = builder.logFlattener;
        this.deleteStrategy = builder.deleteStrategy;
        this.isDebug = builder.isDebug;
    }

    /**
     * With ChangelessFileNameGenerator a 13-character name gains "_" and a timestamp, so the
     * renamed file falls outside getLastFileName's 13-character filter.
     */
    private void changeFileName() {
        if (file != null && file.exists()) {
            File newFile = new File(folderPath + File.separator + fileNameGenerator.finalFileName(file));
            file.renameTo(newFile);
        }
    }

    /**
     * Passing a callback forces rotation even when checkNeedChange is false. A current file under
     * 10 bytes is not renamed; the folder is only compressed and logging continues into the same
     * file. A missing file gets a new path and file but no compression.
     */
    @Override
    public synchronized void changeFile(KeLogCompressManager.CompressResultCallBack resultCallBack) {
        if (logBuffer == null) return;
        if (checkNeedChange() || resultCallBack != null) {
            if (file != null && file.exists()) {
                // Asks the buffer to push pending content toward the current file before its
                // length is checked.
                logBuffer.flushAsync();
                if (file.length() < 10) {
                    KeLogCompressManager.getInstance().compress(folderPath, resultCallBack, deleteStrategy);
                } else {
                    changeFileName();
                    logBuffer.changeLogPath(folderPath + File.separator + fileNameGenerator.generateFileName(0, System.currentTimeMillis()));
                    createFile();
                    KeLogCompressManager.getInstance().compress(folderPath, resultCallBack, deleteStrategy);
                }
            } else {
                logBuffer.changeLogPath(folderPath + File.separator + fileNameGenerator.generateFileName(0, System.currentTimeMillis()));
                createFile();
            }
        }

    }

    /**
     * True when there is no current file, it was deleted, or the backup strategy says it should
     * roll.
     */
    private boolean checkNeedChange() {
        return file == null || !file.exists() || backupStrategy.shouldBackup(file);
    }

    /**
     * If createNewFile throws, the error is reported and file points at a non-existent path, so
     * the next checkNeedChange triggers another rotation.
     */
    private synchronized void createFile() {
        if (logBuffer == null) return;
        if (!TextUtils.isEmpty(logBuffer.getLogPath())) {
            file = new File(logBuffer.getLogPath());
            if (!file.exists()) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    file.createNewFile();
                } catch (IOException e) {
                    KeLogCollectManager.getInstance().LogError(e);
                }
            }
        }
    }

    @Override
    public String getFolderPath() {
        return folderPath;
    }

    @Override
    public boolean hasOverDue(long time, long yesterday) {
        return deleteStrategy.hasOverDue(time, yesterday);
    }

    @Override
    public synchronized void println(String log) {
        if (logBuffer == null) return;
        if (bufferFile == null || !bufferFile.exists()) {
            reset();
            return;
        }
        if (checkNeedChange()) {
            changeFile(null);
        }
        logBuffer.write(logFlattener.flatten(log).toString());
    }

    /**
     * @return 最新的日志文件路径，没有则为新建文件路径
     */
    private synchronized String getLastFileName() {
        String name = fileNameGenerator.generateFileName(0, System.currentTimeMillis());
        File folder = new File(folderPath);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
            return folderPath + "/" + name;
        }
        long lastTime = 0;
        File lastFile = null;
        File[] logFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file != null && file.getName() != null && !file.getName().endsWith(".log")
                        && !file.getName().endsWith(".press") && file.getName().length() == 13;
            }
        });

        if (logFiles == null || logFiles.length == 0) {
            return folderPath + File.separator + name;
        }
        // On ties the later file in the listing wins, since lastTime == t still holds; start times
        // 5, 9, 9 pick the third file.
        for (File file : logFiles) {
            long t = KeLogFileUtils.getStartTime(file);
            lastTime = Math.max(lastTime, t);
            if (lastTime == t) {
                lastFile = file;
            }
        }
        if (!folder.exists()) {
            return folderPath + File.separator + name;
        }

        return lastFile.getAbsolutePath();
    }

    /**
     * Clearing mMapPrinter lets a later build create a new printer and buffer instead of reusing
     * the released one.
     */
    private synchronized void reset() {
        if (logBuffer == null) return;
        logBuffer.release();
        logBuffer = null;
        mMapPrinter = null;
        LogCollectSDK.reset();
    }


    /**
     * build fills any missing collaborator from DefaultsFactory before getInstance.
     */
    public static class Builder {

        public FileNameGenerator fileNameGenerator;
        public LogFlattener logFlattener;
        private DeleteStrategy deleteStrategy;
        private BackupStrategy backupStrategy;
        private String folderPath;
        private boolean isDebug;

        /**
         * The folder path has no default, so every builder must supply it.
         */
        public Builder(String folderPathName) {
            folderPath = folderPathName;
        }

        public Builder backupStrategy(BackupStrategy backupStrategy) {
            this.backupStrategy = backupStrategy;
            return this;
        }

        public MMAPPrinter.Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public MMAPPrinter.Builder logFormatter(LogFlattener logFlattener) {
            this.logFlattener = logFlattener;
            return this;
        }

        public MMAPPrinter.Builder deleteStrategy(DeleteStrategy deleteStrategy) {
            this.deleteStrategy = deleteStrategy;
            return this;
        }

        public MMAPPrinter.Builder isDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public MMAPPrinter build() {
            fillEmptyFields();
            return getInstance(this);
        }

        private void fillEmptyFields() {
            if (fileNameGenerator == null) {
                fileNameGenerator = DefaultsFactory.createFileNameGenerator();
            }
            if (backupStrategy == null) {
                backupStrategy = DefaultsFactory.createBackupStrategy();
            }
            if (logFlattener == null) {
                logFlattener = DefaultsFactory.createLogFlattener();
            }
            if (deleteStrategy == null) {
                deleteStrategy = DefaultsFactory.createDeleteStrategy();
            }
        }

    }

}
