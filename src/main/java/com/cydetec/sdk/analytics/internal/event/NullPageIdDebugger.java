/*
 * Checks click events for a missing ui code. If mUiCode is null, it shows a toast and, when
 * logging is on, logs the event, the activity state, the view id info and the context. It then
 * tries to save a PNG of the clicked view's root view to the app's external files directory and
 * finally throws IllegalStateException out to the caller.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.appstate.lifecycle.ActivityStateManager;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.tag.ViewIdExtractor;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * NullPageId debugger.
 */
public class NullPageIdDebugger {

    private static final String TAG = "NullPageIdDebugger";

    public static void checkOnClickEvent(@NonNull AnalyticsEventBean eventBean, @NonNull View clickedView) {
        // A non-null ui code returns at once, with no toast, log or screenshot.
        if (eventBean.mUiCode != null) {
            return;
        }

        Context ctx = clickedView.getContext();
        Toast.makeText(ctx, "uicode is null, see log for more detail", Toast.LENGTH_SHORT).show();

        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.e(TAG, "EventInfo: " + eventBean);
            LJAnalyticsLog.e(TAG, "ActivityStateManager: " + ActivityStateManager.getInstance().getActivityState());
            LJAnalyticsLog.e(TAG, "Clicked View: " + ViewIdExtractor.getViewIdInfo(clickedView));
            LJAnalyticsLog.e(TAG, "View Context: " + ctx);
        }

        // The screenshot is taken before the throw, since the throw ends the method.
        takeScreenshot(ctx, clickedView);

        throw new IllegalStateException("uicode is null, see log for more detail");
    }

    /**
     * Every failure, from file lookup to PNG writing, is caught and only logged as a warning, so
     * the IllegalStateException in the caller is still thrown.
     */
    private static void takeScreenshot(Context ctx, View clickedView) {
        try {
            File externalFilesDir = ctx.getExternalFilesDir(null);
            // "hh" in android DateFormat is the 12-hour clock, so morning and evening captures at
            // the same clock time get the same name.
            String capture_name = "uicode_bug_" + DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()) + ".png";
            File capture = new File(externalFilesDir, capture_name);

            View rootView = clickedView.getRootView();
            // The drawing cache is enabled only long enough to copy it into a new Bitmap, then
            // switched off again.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            FileOutputStream fileOutputStream = new FileOutputStream(capture);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.e(TAG, "screenshot saved to " + capture.getAbsolutePath());
            }

        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "takeScreenshot e:" + e);
            }
        }
    }
}
