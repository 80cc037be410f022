/*
 * Fans each log message out to every registered receiver; with no receivers registered, a message
 * is dropped. Receivers are kept in a static list for the whole process, and nothing in this class
 * removes one.
 */
package com.cydetec.common.utils.kelog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 此工具类用于把日志信息分发给已注册的日志接收器
 */

public class KeLogPrintUtils {

    /**
     * A copy-on-write list lets keLogPrint loop over a snapshot while setListener adds receivers
     * from other threads, so a concurrent add cannot break an iteration in progress.
     */
    private static List<KeLogPrintListener> keLogPrintListenerList = new CopyOnWriteArrayList<>();

    /**
     * 打印log,日志内容是 tag:msg
     *
     * @param level   log level
     * @param subType log type
     * @param tag     调用者的类名
     * @param msg     打印的log内容
     */
    public static void keLogPrint(@UtilsKeLogLevel int level, @UtilsKeLogType int subType, String tag, String msg) {
        // Receivers are called in registration order on the caller's thread, so a slow receiver
        // delays the logging call.
        if (keLogPrintListenerList != null && keLogPrintListenerList.size() > 0) {
            for (KeLogPrintListener listener : keLogPrintListenerList) {
                listener.logPrint(level, subType, tag, msg);
            }
        }
    }

    /**
     * log打印动作
     *
     * @param level  log level
     * @param logKey log type
     * @param tag    调用者的类名
     * @param msg    打印的log内容
     * @param params 附加参数
     */
   public static void keLogPrint(@UtilsKeLogLevel int level, @UtilsKeLogType int logKey, String tag, String msg, Map<String, String> params) {
        if (keLogPrintListenerList != null && keLogPrintListenerList.size() > 0) {
            for (KeLogPrintListener listener : keLogPrintListenerList) {
                listener.logPrint(level, logKey, tag, msg, params);
            }
        }
    }

    /**
     * 设置日志接收器
     */
    public static void setListener(KeLogPrintListener listener) {
        if (keLogPrintListenerList == null) {
            keLogPrintListenerList = new ArrayList<>();
        }
        // A null receiver is ignored. Duplicates are not checked, so registering the same receiver
        // twice delivers each message to it twice.
        if (listener != null) {
            keLogPrintListenerList.add(listener);
        }
    }

}
