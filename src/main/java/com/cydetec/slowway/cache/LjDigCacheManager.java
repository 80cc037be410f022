/*
 * Buffers the elements of JSON-array strings and hands the whole buffer to a callback when either
 * the element count reaches mMaxCacheCount or mTimeCheckBuffer ms have passed since the first
 * element entered an empty buffer. Parsing, appending and flushing all run on one single-thread
 * write executor, so they are serialized. The delay timer lives on a HandlerThread, and when it
 * fires, cacheTimeOut hops back to that executor before flushing.
 */
package com.cydetec.slowway.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydetec.slowway.LjDigLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LjDigCacheManager {

    private static final String TAG = "LjDigCacheManager";
    private static final int DEFAULT_MAX_CACHE_COUNT = 20;
    private static final int DEFAULT_TIME_CHECK_BUFFER = 2 * 1000;
    public static final int MAX_CACHE_COUNT = 100;
    public static final int MAX_EXPIRE_TIME = 60 * 1000;
    private static final int TIMER_MESSAGE_ID = 1;

    private Executor mWriteExecutor;
    private int mMaxCacheCount;
    private int mTimeCheckBuffer;
    private List<JsonElement> mCacheBuffer = new CopyOnWriteArrayList<>();
    private HandlerThread mHandlerThread;
    private Handler mTimerHandler; // 定时处理器
    private LjDigCacheCallBack mCacheCallBack;

    public LjDigCacheManager(int maxCacheCount, int timeCheckBuffer, LjDigCacheCallBack cacheCallBack) {
        // Limits are clamped. A count of 500 becomes 100 and -5 becomes 20. A time of 90000
        // becomes 60000 and -1 becomes 2000. Zero is kept: a count of 0 flushes every non-empty
        // batch at once, and a time of 0 fires the timer immediately.
        if (maxCacheCount > MAX_CACHE_COUNT) {
            mMaxCacheCount = MAX_CACHE_COUNT;
        } else if (maxCacheCount < 0) {
            mMaxCacheCount = DEFAULT_MAX_CACHE_COUNT;
        } else {
            mMaxCacheCount = maxCacheCount;
        }
        if (timeCheckBuffer > MAX_EXPIRE_TIME) {
            mTimeCheckBuffer = MAX_EXPIRE_TIME;
        } else if (timeCheckBuffer < 0) {
            mTimeCheckBuffer = DEFAULT_TIME_CHECK_BUFFER;
        } else {
            mTimeCheckBuffer = timeCheckBuffer;
        }
        LjDigLog.d(TAG, "mMaxCacheCount:" + mMaxCacheCount + ";mTimeCheckBuffer:" + mTimeCheckBuffer);
        mCacheCallBack = cacheCallBack;
        init();
    }

    /**
     * Moves the timed flush onto the write executor, so it cannot interleave with an append in
     * cacheData.
     */
    private void cacheTimeOut() {
        Observable
                .just("")
                .subscribeOn(Schedulers.from(mWriteExecutor))
                .toSingle()
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onError(Throwable error) {
                        LjDigLog.d(TAG, "cacheTimeOut onError:" + error.toString());
                    }

                    @Override
                    public void onSuccess(String value) {
                        // 直接导出所有的缓存的数据
                        LjDigLog.d(TAG, "reach expire time,dump all cached data.");
                        dumpAllCachedData();
                    }
                });
    }

    /**
     * Passes the live list and then clears it, so the callback must copy whatever it needs before
     * returning. The next batch after the clear restarts the timer.
     */
    private void dumpAllCachedData() {
        LjDigLog.d(TAG, "dumpAllCachedData >> size:" + mCacheBuffer.size());
        if (mCacheCallBack != null) {
            mCacheCallBack.onReadyProcessCache(mCacheBuffer);
        }
        mCacheBuffer.clear();
    }

    private void init() {
        // Single thread, so filters, onNext flushes and timed flushes run one at a time in
        // submission order.
        mWriteExecutor = Executors.newSingleThreadExecutor();
        mHandlerThread = new HandlerThread("Slowway-Cache-Thread");
        mHandlerThread.start();
        mTimerHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Drops any other queued timer message so only one timed flush is scheduled from
                // this expiry.
                mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                cacheTimeOut();
            }
        };
    }

    /**
     * 缓存数据
     *
     * @param data 解析前的原始数据
     */
    public void cacheData(String data) {
        // Empty input returns before any thread hop.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        Observable
                .just(data)
                // 过滤
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String data) {
                        final JsonArray array;
                        try {
                            final JsonParser parser = new JsonParser();
                            final JsonElement element = parser.parse(data);
                            // Text that fails to parse, is not an array or is an empty array makes
                            // the filter return false, so the batch is dropped and nothing is
                            // emitted.
                            array = element.getAsJsonArray();
                            if (array.size() == 0) {
                                return false;
                            }
                        } catch (Throwable e) {
                            LjDigLog.w(TAG, "cacheData e:" + e);
                            return false;
                        }

                        int originSize = mCacheBuffer.size();

                        // Java-null elements are skipped; every other element is appended
                        // individually.
                        for (JsonElement element : array) {
                            if (element != null) {
                                mCacheBuffer.add(element);
                            }
                        }

                        // 是否第一次添加进缓存队列，是的话，启动缓存计时
                        if (originSize == 0) {
                            mTimerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE_ID, mTimeCheckBuffer);
                        }

                        // 当前缓存数据满足条件，则立即发送
                        return mCacheBuffer.size() >= mMaxCacheCount;
                    }
                })
                // 在写线程中执行
                .subscribeOn(Schedulers.from(mWriteExecutor))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        LjDigLog.d(TAG, "cacheData cache e:" + error.toString());
                    }

                    @Override
                    public void onNext(String data) {
                        // 移除超时检测消息
                        if (mCacheBuffer.size() >= mMaxCacheCount) {
                            mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                        }
                        LjDigLog.d(TAG, "reach max count,dump all cached data.");
                        dumpAllCachedData();
                    }
                });
    }
}
