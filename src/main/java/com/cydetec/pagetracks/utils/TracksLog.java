/*
 * Thin static layer over LogUtil that prefixes every tag with TAG_PREFIX, so tag "Upload" is
 * logged as "LjTrace/TracksLog/Upload", plus a short toast helper. Each log level has a plain form
 * and a form taking a Throwable.
 */
package com.cydetec.pagetracks.utils;

import android.content.Context;
import android.widget.Toast;

import com.cydetec.common.utils.base.LogUtil;

public class TracksLog {
    public static final String TAG_PREFIX = "LjTrace/TracksLog/";

    public static void setPrintLog(boolean printLog) {
    }

    /**
     * Toast needs a thread with a Looper, so call this from the main thread or another Looper
     * thread.
     */
    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    public static void d(String tag, String content) {
        LogUtil.d(TAG_PREFIX + tag, content);
    }

    public static void e(String tag, String content) {
        LogUtil.e(TAG_PREFIX + tag, content);
    }

    public static void i(String tag, String content) {
        LogUtil.i(TAG_PREFIX + tag, content);
    }

    public static void v(String tag, String content) {
        LogUtil.v(TAG_PREFIX + tag, content);
    }

    public static void w(String tag, String content) {
        LogUtil.w(TAG_PREFIX + tag, content);
    }

    /**
     * The release_ variants go to LogUtil's ForceLog calls instead of the plain level calls.
     */
    public static void release_d(String tag, String content) {
        LogUtil.dForceLog(TAG_PREFIX + tag, content);
    }

    public static void release_w(String tag, String content) {
        LogUtil.wForceLog(TAG_PREFIX + tag, content);
    }

    public static void d(String tag, String content, Throwable tr) {
        LogUtil.d(TAG_PREFIX + tag, content, tr);
    }

    public static void e(String tag, String content, Throwable tr) {
        LogUtil.e(TAG_PREFIX + tag, content, tr);
    }

    public static void i(String tag, String content, Throwable tr) {
        LogUtil.i(TAG_PREFIX + tag, content, tr);
    }

    public static void v(String tag, String content, Throwable tr) {
        LogUtil.v(TAG_PREFIX + tag, content, tr);
    }

    public static void w(String tag, String content, Throwable tr) {
        LogUtil.w(TAG_PREFIX + tag, content, tr);
    }

    /**
     * Logs only tr.toString(), so the stack trace is not passed on, and a null tr throws
     * NullPointerException.
     */
    public static void w(String tag, Throwable tr) {
        LogUtil.w(TAG_PREFIX + tag, tr.toString());
    }
}
