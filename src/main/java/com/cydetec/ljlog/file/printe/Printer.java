package com.cydetec.ljlog.file.printe;

import com.cydetec.ljlog.util.KeLogCompressManager;

/**
 * Writes log lines to the log folder.
 */
public interface Printer {

    void println(String log);

    /**
     * Closes the current file if due (always when resultCallBack is set), compresses the closed
     * files and then reports to resultCallBack.
     */
    void changeFile(KeLogCompressManager.CompressResultCallBack resultCallBack);

    String getFolderPath();

    boolean hasOverDue(long time, long yesterday);
}
