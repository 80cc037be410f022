package com.cydetec.ljlog.file.backup;

import java.io.File;

/**
 * Decides when the printer closes the current log file and starts a new one.
 */
public interface BackupStrategy {
    boolean shouldBackup(File file);
}
