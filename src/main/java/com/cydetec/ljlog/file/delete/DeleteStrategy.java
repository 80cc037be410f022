package com.cydetec.ljlog.file.delete;

/**
 * Removes old log files from the log folder.
 */
public interface DeleteStrategy {

    /**
     * Deletes the files of the folder logFilePath that the strategy no longer keeps.
     */
    void deleteFile(String logFilePath);

    /**
     * @return true once the given time lies past the kept period
     */
    boolean hasOverDue(long lastEntryTime, long currentSize);
}
