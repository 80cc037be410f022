/*
 * A process-wide receiver that asks LJIPManager to refresh its IP info whenever a
 * connectivity-change broadcast arrives. Actions are added through addFilter before register,
 * because registration hands over the filter as it is at that moment. The mRegistered flag stops
 * register and unregister from acting twice.
 */
package com.cydetec.common.utils.ip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Refreshes the cached public IP (LJIPManager.updateIPInfo) when the network changes.
 */
public class LJIPBroadcastReceiver extends BroadcastReceiver {

    private static volatile LJIPBroadcastReceiver sInstance;

    private final IntentFilter mFilter = new IntentFilter();
    private boolean mRegistered;

    private LJIPBroadcastReceiver() {
    }

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static LJIPBroadcastReceiver getInstance() {
        if (sInstance == null) {
            synchronized (LJIPBroadcastReceiver.class) {
                if (sInstance == null) {
                    sInstance = new LJIPBroadcastReceiver();
                }
            }
        }
        return sInstance;
    }

    public void addFilter(String action) {
        // A null or duplicate action is skipped, so the filter holds each action only once.
        if (action != null && !mFilter.hasAction(action)) {
            mFilter.addAction(action);
        }
    }

    public synchronized void register(Context context) {
        if (context == null || mRegistered) {
            return;
        }
        try {
            // The receiver is registered on the application context, so it is not tied to the
            // lifetime of the caller's activity.
            context.getApplicationContext().registerReceiver(this, mFilter);
            mRegistered = true;
        } catch (Exception e) {
            LJIPLog.i("register receiver exception:" + e);
        }
    }

    public synchronized void unregister(Context context) {
        if (context == null || !mRegistered) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {
            LJIPLog.i("unregister receiver exception:" + e);
        }
        // The flag is cleared even when unregistering threw, so a later register can try again.
        mRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION triggers an update; any other action added through addFilter is
        // received but ignored.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        LJIPLog.i("network changed, update ip info");
        LJIPManager.getInstance(context).updateIPInfo();
    }
}
