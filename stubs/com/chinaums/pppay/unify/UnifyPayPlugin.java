package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the China UMS unified-pay plugin (vendor aar, not served). No payment app is
 * reachable through it: every request answers unpaid ("1000", plugin not available) to the
 * listener, on the main thread.
 */
public class UnifyPayPlugin {

    public static final String RESULT_NOT_AVAILABLE = "1000";

    private static UnifyPayPlugin sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UnifyPayListener mListener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnifyPayPlugin();
        }
        return sInstance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResult(RESULT_NOT_AVAILABLE, "pay plugin not available");
                }
            }
        });
    }

    public void setListener(UnifyPayListener listener) {
        mListener = listener;
    }
}
