/*
 * Creates a directory and any missing parents, returning true if it already existed or was
 * created.
 */
package com.melvelia.sdk.util;

import java.io.File;

public class FileUtil {
    public static boolean ensureDirectory(String dirname) {
        File dir = new File(dirname);
        if (dir.exists())
            return true;
        else {
            return dir.mkdirs();
        }
    }
}
