/*
 * Forwards each broadcast unchanged through LocalBroadcastManager to receivers inside the app, but
 * only after RsBase reports it is initialized; broadcasts that arrive earlier are dropped.
 */
package com.lansaren.module_device_manage.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaren.android.base.RsBase;

/**
 * 广播接收组件，RsBase 就绪时将收到的广播通过本地广播转发给应用内
 */

public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (RsBase.instance.isInitialized()) {

            // Uses the application context from RsBase instead of the context passed in.
            LocalBroadcastManager.getInstance(RsBase.application.getApplicationContext()).sendBroadcast(intent);
        }
    }

}
