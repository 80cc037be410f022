/*
 * Reads times out of log file names, lists a folder's log files in time order, matches compressed
 * files to salvage time windows and zips matched files for handing out. Every time lookup goes
 * through baseName and parse, so a name that doesn't parse counts as time 0. getSortListFile drops
 * files with no start time, dealSalveQuery builds its answer on that sorted list, and compressFile
 * zips whatever FileBean paths it is given.
 */
package com.cydetec.ljlog.util;

import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.bean.FileBean;
import com.cydetec.ljlog.bean.SalvageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for the log folder. A log file is named "start" while open, "start_end" once closed
 * and "start_end.press" once compressed (epoch ms).
 */
public final class KeLogFileUtils {

    public static final String PRESS_SUFFIX = ".press";

    private KeLogFileUtils() {
    }

    public static void createFile(String folderPath) {
        // A null or empty path creates nothing; an existing folder is left as is, and a failing
        // mkdirs is not reported.
        if (folderPath == null || folderPath.length() == 0) {
            return;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.indexOf('.');
        // Cuts at the first dot, so "100_200.press" gives "100_200" and a name starting with a dot
        // gives an empty base.
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return the start time in the file's name, 0 when the name carries none
     */
    public static long getStartTime(File file) {
        if (file == null) {
            return 0;
        }
        String base = baseName(file);
        int sep = base.indexOf('_');
        // Without '_' the whole base is the start: "100" gives 100, "100_200.press" gives 100,
        // "log.txt" gives 0.
        return parse(sep >= 0 ? base.substring(0, sep) : base);
    }

    /**
     * @return the end time in a closed file's name, 0 for an open file
     */
    public static long getEndTime(File file) {
        if (file == null) {
            return 0;
        }
        String base = baseName(file);
        int sep = base.indexOf('_');
        // Everything after the first '_' must parse: "100_200" gives 200, while "100_" or "100_x"
        // gives 0, the same as an open file.
        return sep >= 0 ? parse(base.substring(sep + 1)) : 0;
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // Non-numeric and out-of-range text both map to 0, which callers treat as no time.
            return 0;
        }
    }

    /**
     * @return the log files of the folder (names carrying a start time), oldest first
     */
    public static List<File> getSortListFile(File folder) {
        if (folder == null || !folder.isDirectory()) {
            // Null means the folder is missing, is not a directory or can't be listed; a readable
            // folder with no log files gives an empty list.
            return null;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && getStartTime(file) > 0) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Files with equal start times keep their listing order, since Collections.sort is
                // stable.
                return Long.compare(getStartTime(o1), getStartTime(o2));
            }
        });
        return list;
    }

    private static boolean overlaps(long startTime, long endTime, long startFileTime, long endFileTime) {
        // True when the query window shares time with the file: its end lies in (fileStart,
        // fileEnd], its start in [fileStart, fileEnd), or it covers the file. Query 150–250
        // against file 100–200 matches by its start; query 50–100 only touches the file's start
        // and does not match.
        return (endTime <= endFileTime && endTime > startFileTime)
                || (startTime >= startFileTime && startTime < endFileTime)
                || (startTime < startFileTime && endTime > endFileTime);
    }

    /**
     * Answers each salvage request with the compressed log files that overlap its window.
     */
    public static void dealSalveQuery(String folderPath, List<SalvageInfo> items, LogCollectSDK.ILogFileCallBack callBack) {
        HashMap<String, List<FileBean>> result = new HashMap<>();
        List<File> files = getSortListFile(new File(folderPath));
        for (SalvageInfo item : items) {
            List<FileBean> beans = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().endsWith(PRESS_SUFFIX)) {
                        continue;
                    }
                    long start = getStartTime(file);
                    long end = getEndTime(file);
                    // Only compressed files whose name holds both times, start before end, are
                    // offered.
                    if (start == 0 || end == 0 || start >= end) {
                        continue;
                    }
                    if (overlaps(item.getStartTime(), item.getEndTime(), start, end)) {
                        beans.add(new FileBean(start, end, file.getAbsolutePath()));
                    }
                }
            }
            // Each request gets an entry, empty when nothing matches or the folder can't be read;
            // a repeated record id keeps only the last request's list.
            result.put(item.getRecordId(), beans);
        }
        callBack.queryLog(result);
    }

    /**
     * Zips the given log files into "startTime_endTime.zip" beside them and reports its path,
     * or null when there is nothing to zip or zipping fails.
     */
    public static void compressFile(long startTime, long endTime, List<FileBean> files,
                                    LogCollectSDK.QueryResultCallBack<String> callBack) {
        if (callBack == null) {
            return;
        }
        if (files == null || files.isEmpty()) {
            callBack.onResultCallback(null);
            return;
        }
        File first = new File(files.get(0).mNativePath);
        // The zip goes in the folder of the first file and is named after the requested window,
        // e.g. "100_300.zip".
        File zipFile = new File(first.getParentFile(), startTime + "_" + endTime + ".zip");
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buffer = new byte[8192];
            for (FileBean bean : files) {
                File file = new File(bean.mNativePath);
                // Paths that are no longer a file are left out without failing the zip.
                if (!file.isFile()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                zos.closeEntry();
            }
            zos.close();
            // Clearing zos after a successful close keeps the finally block from closing it again.
            zos = null;
            callBack.onResultCallback(zipFile.getAbsolutePath());
        } catch (IOException e) {
            // Any IOException, including two files with the same name colliding as zip entries,
            // drops the partial zip and reports null.
            KeLogCollectManager.getInstance().LogError(e);
            //noinspection ResultOfMethodCallIgnored
            zipFile.delete();
            callBack.onResultCallback(null);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ignored) {
                    // ignored
                }
            }
        }
    }
}
