/*
 * Buffers analytics events in memory and writes them to AnalyticsDb in batches from a background
 * handler thread, then starts an upload. addInputEvent adds custom action data to each event,
 * caches it and notifies listeners. cacheEvent appends on a single-thread executor: the first
 * waiting event arms a 10-second timer, and reaching ten events sends an immediate flush message.
 * Both messages run flushCache2DB on the handler thread, which takes a snapshot of the list,
 * clears it and inserts the batch. postProcessAndSaveEvents forces the same flush at any time.
 */
package com.cydetec.sdk.analytics.internal.processor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.collect.CollectionUtil;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.dependency.AnalyticsInputEventListener;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.AnalyticsDb;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * ClassName: AnalyticsEventQueue
 * Description: 事件队列
 */
public class AnalyticsEventQueue {

    private static final String TAG = "AnalyticsEventQueue";

    /**
     * Owns the looper that every flush runs on, so database inserts and upload triggers leave the
     * caller's thread.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mTimerHandler;
    private static final int TIMER_MESSAGE_ID = 1;
    private static final int TIMER_FLUSH_CACHE_2_DB = 2;
    /**
     * A single thread means appends and the size checks that follow them run in the order events
     * were cached.
     */
    private Executor mWriteExecutor = Executors.newSingleThreadExecutor();

    private static final int MAX_CACHE_COUNT = 10;  //10个事件缓存写一次，然后触发上传
    private static final int TIME_CHECK_BUFFER = 10 * 1000;  //10s

    /**
     * Shared between the executor thread, which appends, and the handler thread, which copies and
     * clears. Locking on the list makes the copy and clear one step as seen from appends.
     */
    private final List<AnalyticsEventBean> mItemList = new CopyOnWriteArrayList<>();

    /**
     * Each custom action entry is added to the event data as a string property, replacing any key
     * with the same name. Listeners get the event's JSON after caching has been scheduled.
     */
    @UiThread
    public void addInputEvent(@NonNull AnalyticsEventBean eventBean) {
        //自定义事件
        Map eventActionData = DigUtils.getEventActionData();
        if (eventActionData != null) {
            for (String key : (Set<String>) eventActionData.keySet()) {
                eventBean.mEventData.addProperty(key, (String) eventActionData.get(key));
            }
        }
        cacheEvent(eventBean);
        if (AnalyticsSdk.getAnalyticsInputEventListener() != null) {
            for (AnalyticsInputEventListener listener : AnalyticsSdk.getAnalyticsInputEventListener()) {
                listener.onInputEvent(JsonTools.toJson(eventBean));
            }
        }
    }

    /**
     * A null bean is skipped. Otherwise the append, the timer check and the size check run on
     * mWriteExecutor.
     */
    public void cacheEvent(@NonNull AnalyticsEventBean eventBean) {
        if (eventBean != null) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.i(TAG, "===========================================\n");
                LJAnalyticsLog.i(TAG, "cacheEvent: " + JsonTools.toPrettyJsonString(eventBean));
                LJAnalyticsLog.i(TAG, "===========================================\n");
            }
            Observable.just(eventBean).map(new Func1<AnalyticsEventBean, Void>() {
                @Override
                public Void call(AnalyticsEventBean eventBean) {
                    synchronized (mItemList) {
                        mItemList.add(eventBean);
                    }
                    // The timer is armed when this is the only waiting event or when no timer
                    // message is pending, so waiting events are flushed within about 10 seconds.
                    if (mItemList.size() == 1 || !mTimerHandler.hasMessages(TIMER_MESSAGE_ID)) {
                        mTimerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE_ID, TIME_CHECK_BUFFER);
                    }
                    return null;
                }
            }).filter(new Func1<Void, Boolean>() {
                @Override
                public Boolean call(Void t) {
                    // Only lets the chain reach onNext when ten or more events are waiting.
                    return (mItemList.size() >= MAX_CACHE_COUNT);
                }
            }).subscribeOn(Schedulers.from(mWriteExecutor)).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.d(TAG, "saveDiffDataWithBuffer cache e:" + e.toString());
                }

                @Override
                public void onNext(Void aVoid) {
                    // The pending timer is cancelled because the immediate flush sent next
                    // replaces it.
                    if (mItemList.size() >= MAX_CACHE_COUNT) {
                        mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                    }
                    mTimerHandler.sendEmptyMessage(TIMER_FLUSH_CACHE_2_DB);
                }
            });
        }
    }

    /**
     * Runs on the handler thread. Without a dependency it returns and leaves events in memory for
     * a later flush. Events appended after the copy stay for the next batch. An upload is started
     * even when nothing was inserted.
     */
    public void flushCache2DB() {
        if (AnalyticsSdk.getDependency() == null) {
            LJAnalyticsLog.i(TAG, "flushCache2DB >> sdk not init yet. AnalyticsSdkDependency " +
                    "is null! ");
            return;
        }
        if (CollectionUtil.isNotEmpty(mItemList)) {
            List<AnalyticsEventBean> cacheEventList;
            synchronized (mItemList) {
                cacheEventList = new ArrayList<>(mItemList);
                mItemList.clear();
            }
            AnalyticsDb.getInstance().insertEventInBatch(cacheEventList);
        }
        AnalyticsUploadManager.getInstance().startUploadAnalyticsData();
    }

    /**
     * Sends a flush right away, skipping both the ten-event count and the timer.
     */
    @UiThread
    public void postProcessAndSaveEvents() {
        if (mTimerHandler != null) {
            mTimerHandler.sendEmptyMessage(TIMER_FLUSH_CACHE_2_DB);
        }
    }

    /**
     * Each queue starts its own handler thread, whose looper handles both message kinds.
     */
    public AnalyticsEventQueue() {
        mHandlerThread = new HandlerThread("analytics_delayed_upload_data_thread");
        mHandlerThread.start();
        mTimerHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMER_MESSAGE_ID:
                        // Clears any other pending timer message so one flush serves every event
                        // waiting now.
                        mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                        LogUtil.d(TAG, Thread.currentThread().getName() + ": flushCache2DB");
                        flushCache2DB();
                        break;
                    case TIMER_FLUSH_CACHE_2_DB:
                        flushCache2DB();
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
