/*
 * Detects new screenshots by watching the internal and external MediaStore image tables.
 * startListen, which like the constructor must run on the main thread, records the start time and
 * registers two MediaContentObserver instances. Their change callbacks arrive on the main handler
 * and pass each query to a single background executor. handleMediaContentChange reads the newest
 * image row, and handleMediaRowData tests it with checkScreenShot; a match goes to the listener's
 * finishScreenShot. stopListen unregisters both observers and clears the listener and the start
 * time.
 */
package com.cydetec.common.utils.shot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cydetec.common.utils.base.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ScreenShotContentObserver {
    /**
     * Column order matters: handleMediaContentChange reads path, date taken, width and height by
     * indexes 0 to 3 of this array.
     */
    private static final String MEDIA_PROJECTIONS_API_16[];
    private static final String TAG = "ScreenShotContentObserver";
    /**
     * Static, so every instance shares the size measured by the most recent constructor call;
     * checkScreenShot skips the size test only when it is null.
     */
    private static Point sScreenRealSize;
    private final Executor executor;
    private final Context mContext;
    private final Handler mUiHandler;
    private ScreenShotMonitor.ScreenShotListener mListener;
    private MediaContentObserver mExternalObserver;
    private MediaContentObserver mInternalObserver;
    /**
     * Milliseconds at startListen. Rows taken earlier are ignored, and stopListen resets it to 0.
     */
    private long mStartListenTime;

    public ScreenShotContentObserver(@NonNull Context context) {
        // One worker thread runs the queries in order, keeping cursor work off the main thread,
        // while the observers themselves are called on mUiHandler.
        executor = Executors.newSingleThreadExecutor();
        mUiHandler = new Handler(Looper.getMainLooper());
        com.cydetec.common.utils.shot.ScreenShotContentObserver
                .assertInMainThread();
        mContext = context;
        sScreenRealSize = getRealScreenSize();
    }

    /**
     * Throws IllegalStateException off the main thread. When the trace is long enough, the message
     * names the stack frame at index 3.
     */
    private static void assertInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            String callingMethod = null;
            StackTraceElement stackTrace[] = Thread.currentThread()
                    .getStackTrace();
            if (stackTrace.length >= 4) {
                callingMethod = stackTrace[3].toString();
            }
            throw new IllegalStateException(
                    (new StringBuilder()).append("Call the method must be in main thread: ")
                            .append(callingMethod).toString());
        }
    }

    private boolean checkScreenShot(String path, long dateTaken, int width,
            int height) {
        // datetaken is in epoch milliseconds like currentTimeMillis. A row counts only if it was
        // taken after listening began and no more than 10000 ms ago, so a change to an older image
        // is ignored.
        if (dateTaken >= mStartListenTime
                && System.currentTimeMillis() - dateTaken <= 10000L) {
            // The image is rejected only when it is larger than the screen in both orientations.
            // On a 1080 x 2340 screen a 2340 x 1080 landscape shot passes, while 1440 x 3200 fails
            // both tests.
            if (sScreenRealSize != null
                    && (width > sScreenRealSize.x || height > sScreenRealSize.y)
                    && (height > sScreenRealSize.x || width > sScreenRealSize.y)) {
                return false;
            }
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String keywords[];
            int i;
            int j;
            // Keywords are matched as substrings of the lowercased path, so a keyword containing
            // uppercase letters can never match.
            String lowerPath = path.toLowerCase();
            keywords = ScreenShotMonitor.KEYWORDS.toArray(new String[0]);
            j = keywords.length;
            for (i = 0; i < j; i++) {
                String keyword = keywords[i];
                if (lowerPath.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Point getImageSize(String imagePath) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; a file that cannot be
        // decoded leaves both sizes at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    private Point getRealScreenSize() {
        Point point = null;
        try {
            point = new Point();
            WindowManager windowManager = (WindowManager) mContext
                    .getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            // getRealSize covers the full display including system bars, as a full-screen capture
            // does. On an exception the point is returned unfilled.
            display.getRealSize(point);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        Cursor cursor1 = null;
        try {
            // The query is limited to the newest row by date_added: through query arguments on
            // Android 11 and later, and by appending "limit 1" to the sort order before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        "date_added desc");
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor1 = mContext
                        .getContentResolver()
                        .query(contentUri,
                                com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16,
                                queryArgs, null);
            } else {
            cursor1 = mContext
                    .getContentResolver()
                    .query(contentUri,
                            com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16,
                            null, null,
                            (new StringBuilder()).append("date_added")
                                    .append(" desc limit 1").toString());
            }
            cursor = cursor1;
            // The provider may return null, and the table may be empty; either way nothing is
            // reported.
            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()) {
                return;
            }
            String path;
            long dateTaken;
            int width;
            int height;
            int dataIndex = cursor
                    .getColumnIndex(com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16[0]);
            int dateTakenIndex = cursor
                    .getColumnIndex(com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16[1]);
            int widthIndex = cursor
                    .getColumnIndex(com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16[2]);
            int heightIndex = cursor
                    .getColumnIndex(com.cydetec.common.utils.shot.ScreenShotContentObserver.MEDIA_PROJECTIONS_API_16[3]);
            path = cursor.getString(dataIndex);
            dateTaken = cursor.getLong(dateTakenIndex);
            // getColumnIndex gives -1 for an absent column. Only the size columns are tested for
            // that; otherwise the size is read from the file.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // No size columns: read the size from the image file itself
                Point size = getImageSize(path);
                width = size.x;
                height = size.y;
            }
            handleMediaRowData(path, dateTaken, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // cursor and cursor1 are the same object. Closing in finally also covers the early
            // returns and any exception.
            if (cursor1 != null && !cursor1.isClosed())
                cursor1.close();
        }
    }

    private void handleMediaRowData(String path, long dateTaken, int width,
            int height) {
        if (checkScreenShot(path, dateTaken, width, height)) {
            LogUtil.d(
                    com.cydetec.common.utils.shot.ScreenShotContentObserver.TAG,
                    (new StringBuilder())
                            .append("ScreenShot: path = ")
                            .append(path)
                            .append("; size = ")
                            .append(width)
                            .append(" * ")
                            .append(height)
                            .append("; date = ")
                            .append(dateTaken)
                            .toString());
            // Read once into a local, so a stopListen on the main thread cannot clear it between
            // the null check and the call. With no listener the match is only logged.
            ScreenShotMonitor.ScreenShotListener listener = mListener;
            if (listener != null)
                listener.finishScreenShot(path);
        } else {
            LogUtil.w(
                    com.cydetec.common.utils.shot.ScreenShotContentObserver.TAG,
                    (new StringBuilder())
                            .append("Media content changed, but not screenshot: path = ")
                            .append(path).append("; size = ").append(width)
                            .append(" * ").append(height).append("; date = ")
                            .append(dateTaken).toString());
        }
    }

    public void startListen(ScreenShotMonitor.ScreenShotListener listener) {
        com.cydetec.common.utils.shot.ScreenShotContentObserver
                .assertInMainThread();
        mListener = listener;
        // Set before registering, so the first change already compares against this start time.
        mStartListenTime = System.currentTimeMillis();
        // Both observers use mUiHandler, so onChange runs on the main thread before the query
        // moves to the executor.
        mInternalObserver = new MediaContentObserver(
                android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                mUiHandler);
        mExternalObserver = new MediaContentObserver(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                mUiHandler);
        // With notifyForDescendants false, changes reported only on an individual item's URI under
        // this table do not trigger the observer.
        mContext.getContentResolver().registerContentObserver(
                android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                false, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, mExternalObserver);
    }

    public void stopListen() {
        // Each observer is unregistered only if present, so a call before startListen or a second
        // call just resets the fields; unregister failures are printed.
        assertInMainThread();
        if (mInternalObserver != null) {
            try {
                if (mContext != null)
                    mContext.getContentResolver().unregisterContentObserver(
                            mInternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            try {
                if (mContext != null)
                    mContext.getContentResolver().unregisterContentObserver(
                            mExternalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExternalObserver = null;
        }
        // A query already queued on the executor can still run. With the start time reset and the
        // listener cleared, it can only log.
        mStartListenTime = 0L;
        mListener = null;
    }

    static {
        MEDIA_PROJECTIONS_API_16 = (new String[]{"_data", "datetaken", "width",
                "height"});
    }

    /**
     * An inner class, so onChange can reach the outer executor and handler method; each instance
     * remembers which table URI it watches.
     */
    public class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Every notification queues its own query, so a burst of changes runs several queries
            // one after another on the single worker.
            executor.execute(() -> handleMediaContentChange(mContentUri));
        }

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }
    }

}
