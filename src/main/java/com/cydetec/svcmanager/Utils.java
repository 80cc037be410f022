/*
 * Works out once, at class load, whether the current process name ends with :coreservice, reading
 * that name from the first line of /proc/self/cmdline.
 */
package com.cydetec.svcmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Utils {

    public static final String PERSIST_PROCESS_POSFIX = ":coreservice";
    private static final String TAG = "Utils";

    private Utils() {
        throw new AssertionError("No Instance!");
    }

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    public static String getProcessName() {
        BufferedReader reader = null;
        try {
            File file = new File("/proc/self/cmdline");
            reader = new BufferedReader(new FileReader(file));
            // Arguments in cmdline are NUL-separated with no newline, so readLine returns the
            // whole content and trim strips the trailing NUL; an empty file makes readLine return
            // null, and the resulting exception yields "".
            return reader.readLine().trim();
        } catch (Throwable throwable) {
            ServiceManagerEnv.isDebug();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Computed once during class initialization, so any failure to read the name gives an empty
     * string and therefore false.
     */
    public static boolean sIsPersistentProcess = getProcessName().endsWith(PERSIST_PROCESS_POSFIX);

    public static boolean isPersistentProcess() {
        return sIsPersistentProcess;
    }
}
