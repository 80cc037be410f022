/*
 * New files are named by the bare timestamp; finished files get their current name plus "_" and
 * the current millisecond time.
 */
package com.cydetec.ljlog.file.name;

import java.io.File;

public class ChangelessFileNameGenerator implements FileNameGenerator {



    @Override
    public String finalFileName(File file) {
        return file.getName() + "_" + System.currentTimeMillis();
    }

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        return String.valueOf(timestamp);
    }

}
