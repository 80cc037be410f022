/*
 * Listens for system broadcasts through one shared receiver whose intent filter is built up with
 * addFilter before register is called. register stores the context and registers on the thread
 * pool, so the filter in effect is whatever actions were added before that task runs. On
 * connectivity broadcasts it compares the current network type with the last one seen, and only a
 * change to a non-null type starts a data upload and the threshold clearing routine. Other actions
 * are received but ignored.
 */
package com.ke.httpserver.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQNetworkUtils;
import com.cydetec.common.utils.threadpool.LJThreadPool;

/**
 * 系统级别broadcast监听器
 */

public class LJQBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set by register and unregister; handleEvents reads the network type through this field, not
     * through the context delivered with the broadcast.
     */
    private Context mContext;
    private static volatile LJQBroadcastReceiver mSelf;

    private IntentFilter mIntentFilter = new IntentFilter();

    /**
     * Last non-null network type seen; null before the first connectivity broadcast and after any
     * broadcast that reports no type.
     */
    private String mNetworkType;

    private LJQBroadcastReceiver() {

    }

    public static LJQBroadcastReceiver getInstance() {
        if (mSelf == null) {
            synchronized (LJQBroadcastReceiver.class) {
                if (mSelf == null) {
                    mSelf = new LJQBroadcastReceiver();
                }
            }
        }
        return mSelf;
    }

    /**
     * Synchronized together with addFilter, register and unregister, so reading and replacing
     * mNetworkType happen as one step.
     */
    private synchronized void handleEvents(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // prevent trigger twice of network state changed one trigger.
            String currentNetworkType = LJQNetworkUtils.getNetworkType(mContext);
            LJQTools.i("network %s changed to %s", mNetworkType, currentNetworkType);
            // A null type resets the remembered value, so the sequence type A, null, type A counts
            // the second A as a change and triggers another upload.
            if (currentNetworkType == null) {
                mNetworkType = null;
            } else {
                String lastNetworkType = mNetworkType;
                mNetworkType = currentNetworkType;
                // equals is called on the new non-null value, so a null previous value also counts
                // as a change, which covers the first broadcast after start.
                if (!mNetworkType.equals(lastNetworkType)) {
                    LJQTools.i("try to upload data on network changed.");
                    // Exceptions are caught so later broadcasts still work; if the upload throws,
                    // the clearing call is skipped.
                    try {
                        LJQUploadUtils.getInstance().uploadLJQData();
                        // 当网络切换的时候，顺带把过期的数据项清除了
                        LJQDbUtils.asyncClearOverMaxThresholdData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public synchronized void addFilter(String filter) {
        // The hasAction check keeps each action in the filter at most once, even when addFilter is
        // called repeatedly.
        if (!mIntentFilter.hasAction(filter)) {
            mIntentFilter.addAction(filter);
        }
        LJQTools.i("add action %s", filter);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Anything thrown while handling is logged and swallowed so it does not escape
            // onReceive.
            handleEvents(context, intent);
        } catch (Throwable e) {
            LJQTools.i("Broadcast receiver onReceive exception:" + e.toString());
        }
    }

    public synchronized void register(final Context context) {
        this.mContext = context;
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LJQTools.i("Register broadcast receiver");
                    // Registers mSelf, the shared instance, with the filter as it stands when this
                    // task runs rather than when register was called.
                    context.registerReceiver(mSelf, mIntentFilter);
                } catch (Throwable e) {
                    LJQTools.i("Register broadcast receiver exception:" + e.toString());
                }
            }
        });
    }

    public synchronized void unregister(Context context) {
        try {
            LJQTools.i("Unregister broadcast receiver.");
            // mContext is updated only after a successful unregister; if unregisterReceiver
            // throws, the assignment is skipped.
            context.unregisterReceiver(this);
            this.mContext = context;
        } catch (Throwable e) {
            LJQTools.i("Unregister broadcast receiver exception:" + e.toString());
        }
    }
}
