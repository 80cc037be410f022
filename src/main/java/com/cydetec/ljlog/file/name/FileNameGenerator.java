package com.cydetec.ljlog.file.name;

import java.io.File;

/**
 * Names of the log files: the open file's name, and the name it gets when closed.
 */
public interface FileNameGenerator {

    String generateFileName(int logLevel, long timestamp);

    String finalFileName(File file);
}
