package com.cydetec.common.utils.kelog;

import java.util.Map;

/**
 * Receiver of the log lines KeLogPrintUtils fans out (LogCollectSDK forwards them to KeLog).
 */
public interface KeLogPrintListener {

    void logPrint(int logType, int logLevel, String tag, String format, Map<String, String> mp);

    void logPrint(int logType, int logLevel, String tag, String content);
}
