package com.cydetec.common.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the common SDKs.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * @return true when path names an existing file or directory
     */
    public static boolean isFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Reads the whole file as text (the platform charset). A file that cannot be read gives "".
     */
    public static String readFully(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString();
        } catch (IOException e) {
            return "";
        } finally {
            CloseableUtil.closeSilently(in);
        }
    }
}
