/*
 * Suppresses repeated click tracking. The first click clears a shared static flag and posts a
 * reset to the view's message queue, so clicks that arrive before that task runs are reported as
 * duplicates.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.view.View;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class DuplicateClickEventDetector {
    private static final String TAG = "DuplicateClickEventDetector";

    /**
     * 控制click事件，防止事件重复触发
     */
    private static boolean sOnClickEnabled = true;

    /**
     * 判断是否为重复的click事件
     *
     * @param view view for evaluate
     * @return true for duplicate click event
     */
    public static boolean isDuplicateClick(@NonNull View view) {
        if (!sOnClickEnabled) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.d(TAG, "skip duplicate onClick event!");
            }

            return true;
        } else {
            sOnClickEnabled = false;
            // Until the posted runnable runs, every call returns true, for any view, because the
            // flag is static.
            view.post(ENABLE_ON_CLICK_AGAIN);

            return false;
        }
    }

    private static final Runnable ENABLE_ON_CLICK_AGAIN = new Runnable() {
        @Override
        public void run() {
            sOnClickEnabled = true;
        }
    };
}
