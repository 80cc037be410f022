/*
 * Moves writes of analytics events off the caller's thread onto a background-priority
 * HandlerThread. insertEvent and insertEventList only post a message carrying the event or list.
 * EventsHandler then writes it to AnalyticsDb on that thread, one message at a time, in the order
 * the messages were posted.
 */
package com.cydetec.sdk.analytics.internal.storage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.AnalyticsDb;

import java.util.List;

public class AnalyticsStorageManager {
    private static final String HANDLER_THREAD_NAME = "analytics_storage_events_queue";
    private final HandlerThread mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
    private final Handler mHandler;

    /**
     * Holder-class idiom: the instance, and therefore its thread, is created on the first
     * getInstance call, when the JVM initialises this class.
     */
    public static class InstanceHolder {
        public static AnalyticsStorageManager sInstance = new AnalyticsStorageManager();

        private InstanceHolder() {}
    }

    public static AnalyticsStorageManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private AnalyticsStorageManager() {
        mHandlerThread.start();
        mHandler = new EventsHandler(mHandlerThread.getLooper());
    }

    public void insertEvent(@NonNull AnalyticsEventBean event) {
        // The message holds a reference to the bean and not a copy, so changes the caller makes
        // after this call may be written to the database.
        mHandler.obtainMessage(EventsHandler.MSG_ANALYTICS_EVENT, event).sendToTarget();
    }

    public void insertEventList(@NonNull List<AnalyticsEventBean> eventList) {
        // As with single events, the list is not copied; the caller should not modify it once it
        // has been handed over.
        mHandler.obtainMessage(EventsHandler.MSG_ANALYTICS_EVENT_LIST, eventList).sendToTarget();
    }

    public static class EventsHandler extends Handler {
        private static final int MSG_ANALYTICS_EVENT = 1;
        private static final int MSG_ANALYTICS_EVENT_LIST = 2;

        public EventsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANALYTICS_EVENT:
                    AnalyticsEventBean event = (AnalyticsEventBean) msg.obj;
                    AnalyticsDb.getInstance().insertEvent(event);
                    break;
                case MSG_ANALYTICS_EVENT_LIST:
                    // The cast is unchecked, so only insertEventList should send this message
                    // code, because it guarantees the payload type.
                    List<AnalyticsEventBean> eventList = (List<AnalyticsEventBean>) msg.obj;
                    AnalyticsDb.getInstance().insertEventInBatch(eventList);
                    break;
                // Messages with unknown codes are ignored without any error.
                default:
                    break;
            }

        }
    }
}
