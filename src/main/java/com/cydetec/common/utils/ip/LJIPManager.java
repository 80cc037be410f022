/*
 * Keeps one process-wide cached public IP string, fetched through LJIPConvertClient. getCachePubIP
 * and updateIPInfo schedule a fetch 2000 ms later on the main looper, with at most one pending at
 * a time. getNetIPInfo fetches straight away. Each scheduled tick starts a new thread whose result
 * reaches the shared mCallback, which strips blanks and stores it in mIPStr. Scheduled fetches
 * stop for good after MAX_FETCH_COUNT ticks.
 */
package com.cydetec.common.utils.ip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

/**
 * IP获取管理类.
 */
public class LJIPManager {

    private static final int MSG_DELAYED_MILLIS = 2000;
    private static Context mContext;
    private static volatile LJIPManager mSelf;
    private static boolean _debugMode;
    private final Handler _uiHandler;
    private final Runnable _ticker;
    /**
     * hasFetchCount only grows, so after 100 ticks both fetchIPInfo and the ticker return at once;
     * getNetIPInfo is not limited.
     */
    private int MAX_FETCH_COUNT = 100;
    /**
     * 已经获取的次数.
     */
    private int hasFetchCount = 0;
    private LJIPInfoCallback mCallback;
    private String mIPStr;

    private LJIPManager(Context context) {
        _uiHandler = new Handler(Looper.getMainLooper());

        _ticker = new Runnable() {
            @Override
            public void run() {
                LJIPLog.i("_ticker>>hasFetchCount:" + hasFetchCount);

                if (hasFetchCount >= MAX_FETCH_COUNT) {
                    return;
                }
                // Counted when the tick runs, not when it is scheduled. The fetch then runs on its
                // own thread instead of the main looper.
                hasFetchCount++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LJIPConvertClient.fetchIPInfo(mCallback);

                    }
                }).start();
            }
        };


        mCallback = new LJIPInfoCallback() {

            @Override
            public void onIPResult(String result) {

                // Null or empty results are dropped, so a failed fetch leaves the previously
                // cached IP in place.
                if (TextUtils.isEmpty(result)) {

                    return;
                }

                LJIPLog.i("IP result:" + result);

                mIPStr = LJIPUtils.replaceBlank(result);

            }

        };
        // Static and set only by the first getInstance call, since later calls never reach the
        // constructor; both broadcast methods use this context.
        mContext = context;
        try {
            setDebugMode((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public static boolean getDebugMode() {
        return _debugMode;
    }

    public static LJIPManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LJIPManager.class) {
                if (mSelf == null) {
                    mSelf = new LJIPManager(context);
                }
            }
        }
        return mSelf;
    }

    public static void setDebugMode(boolean debug) {
        _debugMode = debug;
    }

    private void fetchIPInfo() {

        if (hasFetchCount >= MAX_FETCH_COUNT) {
            return;
        }

        // The ticker is the only message sent to _uiHandler, and it carries what 0. Calls at 0 ms
        // and 500 ms therefore schedule a single tick, due at 2000 ms.
        boolean noPendingTick = !_uiHandler.hasMessages(0);

        if (noPendingTick) {
            Message msg = Message.obtain(_uiHandler, _ticker);
            msg.what = 0;
            _uiHandler.sendMessageDelayed(msg, MSG_DELAYED_MILLIS);
        }
    }

    /**
     * 获取缓存的外网IP.
     */
    public String getCachePubIP() {

        // Returns what is cached now. When nothing is cached this only schedules a fetch, so the
        // first call returns null or empty and a later call sees the result.
        if (TextUtils.isEmpty(mIPStr)) {
            fetchIPInfo();
        }

        return mIPStr;
    }

    public void getNetIPInfo(final LJIPInfoCallback callback) {
        LJIPConvertClient.fetchIPInfo(new LJIPInfoCallback() {

            @Override
            public void onIPResult(String result) {

                if (null != callback) {

                    callback.onIPResult(result);
                }

                // The raw result goes to the caller first, then through mCallback, so a non-empty
                // one also refreshes the cache.
                if (mCallback != null) {

                    mCallback.onIPResult(result);
                }

            }

        });
    }

    /**
     * 注册监听网络变化广播.
     */
    public void registerNetBroadcast() {

        LJIPBroadcastReceiver receiver = LJIPBroadcastReceiver.getInstance();
        receiver.addFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.register(mContext);
    }

    public void unRegisterNetBroadcast() {
        LJIPBroadcastReceiver receiver = LJIPBroadcastReceiver.getInstance();

        if (receiver != null) {

            receiver.unregister(mContext);
        }
    }

    /**
     * 手动更新IP信息
     */
    public void updateIPInfo() {
        fetchIPInfo();
    }
}
