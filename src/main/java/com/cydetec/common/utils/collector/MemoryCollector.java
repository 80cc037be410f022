/*
 * Gathers memory and storage figures for the app and the device and returns them as one text
 * report. collect runs dumpsys meminfo for the current process and reads total RAM from the first
 * line of /proc/meminfo. It takes available RAM from ActivityManager, and total and free space of
 * the data partition from StatFs. It formats each size for display and joins key=value pairs with
 * CollectorHelper.SEPARATOR. The dumpsys output is read line by line through streamToString, with
 * a predicate that keeps every line.
 */
package com.cydetec.common.utils.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.io.CloseableUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * CollectorHandler that reports memory and storage information
 *
 */
public final class MemoryCollector implements Collector.CollectorHandler {

    /**
     * Returned by ID() and compared ignoring case in canHandle, so an id such as memory INFO also
     * selects this handler.
     */
    private static final String ID = "Memory info";

    /**
     * Used for system services and for size formatting, so collect needs it to be non-null.
     */
    private Context mContext;
    /**
     * Filter handed to streamToString, which calls only test; test accepts every line, so the
     * whole dumpsys output is kept.
     */
    private static Predicate<String> DEFAULT_PREDICATE = new Predicate<String>() {
        @Override
        public Predicate<String> and(Predicate<? super String> predicate) {
            return null;
        }

        @Override
        public Predicate<String> negate() {
            return null;
        }

        @Override
        public Predicate<String> or(Predicate<? super String> predicate) {
            return null;
        }

        @Override
        public boolean test(String s) {
            return true;
        }
    };

    public MemoryCollector(Context context) {
        this.mContext = context;
    }

    /**
     * Runs dumpsys meminfo with this process's pid as its argument and returns its stdout, with
     * lines joined by the separator. If starting or reading the process throws an IOException, the
     * error is logged and an empty string is returned, so collect still produces a report.
     */
    @NonNull
    private static String collectMemInfo() {
        final StringBuilder meminfo = new StringBuilder();
        try {
            List<String> commandLine = new ArrayList<>();
            commandLine.add("dumpsys");
            commandLine.add("meminfo");
            commandLine.add(Integer.toString(android.os.Process.myPid()));

            final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            try {
                meminfo.append(streamToString(process.getInputStream(), DEFAULT_PREDICATE));
            } finally {
                // Destroying the process in finally ends the child even when reading throws, so no
                // dumpsys process is left running.
                process.destroy();
            }
        } catch (IOException e) {
            LogUtil.e(Collector.TAG, "MemoryCollector.meminfo could not retrieve data", e);
        }

        return meminfo.toString();
    }

    /**
     * 获取当前可用内存大小
     */
    private long getAvailableRAMSize() {
        // Reports available memory for the whole system in bytes, as ActivityManager sees it, not
        // this process's own usage.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * App可用ROM(内置SD卡)
     */
    private static long getAvailableROMSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // The long getters keep the byte count from overflowing int on large volumes. Below API 18
        // the int results are widened to long before multiplying; for example, 4096-byte blocks
        // times 2,000,000 free blocks gives 8,192,000,000 bytes, which is past the int range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Free bytes on the partition behind the data directory equal available blocks times block
        // size.
        return (availableBlocks * blockSize);
    }

    /**
     * 获取系统总内存
     *
     * @return 单位为b
     */
    private long getTotalRAMSize() {
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        // Stays 0 if the file cannot be opened or read, so the method then returns 0 bytes.
        int initial_memory = 0;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr);
            // Only the first line is parsed. Splitting a line such as MemTotal: 3809228 kB on
            // whitespace puts the number at index 1, which is read as an int count of kB.
            String line = localBufferedReader.readLine();
            String[] arrayOfString = line.split("\\s+");
            // Logs each token with the whole line as the tag; this does not affect the result.
            for (String num : arrayOfString) {
                LogUtil.d(line, num + CollectorHelper.SEPARATOR);
            }
            //total Memory
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue();
            localBufferedReader.close();

        } catch (IOException e) {
            LogUtil.e(Collector.TAG, "Failed to read memory info form '/proc/meminfo'", e);
        } finally {
            CloseableUtil.closeSilently(fr);
        }
        // Converts kB to bytes with a long multiply, so 3809228 kB gives 3,900,649,472 bytes
        // without int overflow.
        return initial_memory * 1024L;
    }

    /**
     * 获取系统总ROM
     *
     * @return 单位为b
     */
    private static long getTotalROMSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long totalBlocks;
        // Same API split as getAvailableROMSize, but it counts all blocks of the data partition
        // rather than only free ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;
    }

    @Override
    public String ID() {
        return ID;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public boolean canHandle(String id) {
        return ID.equalsIgnoreCase(id);
    }

    @Override
    @NonNull
    public String collect() {
        // Formatter.formatFileSize turns raw byte counts into readable strings with units for the
        // context's locale, so the report holds sizes like 7.45 GB rather than raw numbers.
        String deviceTotalROMSize = Formatter.formatFileSize(mContext, getTotalROMSize());
        String deviceAvailableROMSize = Formatter.formatFileSize(mContext, getAvailableROMSize());
        String totalRAMSize = Formatter.formatFileSize(mContext, getTotalRAMSize());
        String availableRAMSize = Formatter.formatFileSize(mContext, getAvailableRAMSize());

        // The report order is dumpsys output, total RAM, available RAM, total ROM, then available
        // ROM. The dumpsys lines are joined with the same separator as the pairs, so the end of
        // that block cannot be found by splitting on the separator alone.
        return "Dumpsys meminfo" + '=' + collectMemInfo()
                + CollectorHelper.SEPARATOR
                + "TotalRAM" + '=' + totalRAMSize
                + CollectorHelper.SEPARATOR
                + "AvailableRAM" + '=' + availableRAMSize
                + CollectorHelper.SEPARATOR
                + "TotalROM" + '=' + deviceTotalROMSize
                + CollectorHelper.SEPARATOR
                + "AvailableROM" + '=' + deviceAvailableROMSize;
    }

    /**
     * Reads the stream to its end, keeps the lines the predicate accepts and joins them with the
     * separator. Below API 24 it returns an empty string without reading anything, so the dumpsys
     * section is empty on those devices.
     */
    private static String streamToString(InputStream is, Predicate<String> predicate) throws IOException {
        BufferedReader br;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            br = new BufferedReader(new InputStreamReader(is));
        } else {
            return "";
        }

        try {
            String line;
            List<String> lines = new LinkedList<>();

            while ((line = br.readLine()) != null) {
                if (predicate.test(line)) {
                    lines.add(line);
                }
            }

            // An empty stream, or one where no line passes the predicate, gives an empty string.
            return TextUtils.join(CollectorHelper.SEPARATOR, lines);
        } finally {
            // Errors on close are swallowed, so they cannot hide the result or an exception that
            // is already propagating.
            try {
                CloseableUtil.close(br);
            } catch (IOException ignored) {
                // Purposely ignored
            }
        }
    }

}
