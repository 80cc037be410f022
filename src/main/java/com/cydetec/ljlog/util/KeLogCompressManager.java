/*
 * The manager is a lazily built singleton whose compress call only queues a job and returns; the
 * work and the callback both run later on its one worker thread, so jobs run one at a time in call
 * order. Which files qualify and what their targets are called come from KeLogFileUtils' file-name
 * rules. Every failure is logged through KeLogCollectManager instead of thrown to the caller.
 */
package com.cydetec.ljlog.util;

import com.cydetec.ljlog.file.delete.DeleteStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses the closed log files of the log folder ("start_end" to "start_end.press": gzip,
 * then AES) on one background thread, then applies the delete strategy and reports.
 */
public final class KeLogCompressManager {

    public interface CompressResultCallBack {
        void compressResult(boolean result);
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile KeLogCompressManager sInstance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private KeLogCompressManager() {
    }

    public static KeLogCompressManager getInstance() {
        if (sInstance == null) {
            synchronized (KeLogCompressManager.class) {
                if (sInstance == null) {
                    sInstance = new KeLogCompressManager();
                }
            }
        }
        return sInstance;
    }

    public void compress(final String folderPath, final CompressResultCallBack callBack, final DeleteStrategy deleteStrategy) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = compressFolder(folderPath);
                // The delete strategy runs even when compression failed, and its exceptions are
                // only logged, so the callback is still reached with the compression result.
                if (deleteStrategy != null) {
                    try {
                        deleteStrategy.deleteFile(folderPath);
                    } catch (Exception e) {
                        KeLogCollectManager.getInstance().LogError(e);
                    }
                }
                if (callBack != null) {
                    callBack.compressResult(result);
                }
            }
        });
    }

    private boolean compressFolder(String folderPath) {
        List<File> files = KeLogFileUtils.getSortListFile(new File(folderPath));
        if (files == null) {
            return false;
        }
        boolean result = true;
        for (File file : files) {
            // Skips files already compressed, open files with no end time (e.g. "1700000000000")
            // and any name with a dot; a closed "100_200" becomes "100_200.press".
            if (file.getName().endsWith(KeLogFileUtils.PRESS_SUFFIX) || KeLogFileUtils.getEndTime(file) == 0
                    || file.getName().indexOf('.') >= 0) {
                continue;
            }
            File target = new File(file.getParentFile(), file.getName() + KeLogFileUtils.PRESS_SUFFIX);
            try {
                // The source is deleted only after the target is fully written; on failure the
                // partial target is removed, the source is kept for a later pass and the loop goes
                // on with the other files.
                compressFile(file, target);
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } catch (Exception e) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
                KeLogCollectManager.getInstance().LogError(e);
                result = false;
            }
        }
        return result;
    }

    private static void compressFile(File source, File target) throws Exception {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(source);
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                gzip.write(buffer, 0, read);
            }
            // Closing the gzip stream writes its trailer into the buffer before the bytes are
            // taken for encryption; the whole compressed file is held in memory.
            gzip.close();
        } finally {
            in.close();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            AES.getInstance().encrypt(new ByteArrayInputStream(gzipped.toByteArray()), out);
        } finally {
            out.close();
        }
    }
}
