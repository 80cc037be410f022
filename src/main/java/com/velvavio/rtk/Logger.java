/*
 * The level constants rank ERROR 1 up to VERBOS 5. Every log method body is empty, so callers
 * still build their message strings but nothing is written.
 */
package com.velvavio.rtk;

/**
 * Log level settings; the log methods produce no output.
 */
public class Logger {


    public static int VERBOS = 5;
    public static int DEBUG = 4;
    public static int INFO = 3;
    public static int WARN = 2;
    public static int ERROR = 1;
    public static int LOG_LEVEL = 0;

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

}
