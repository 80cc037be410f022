/*
 * Relays an in-process upload request broadcast to registered callbacks. On the first init the
 * singleton registers one receiver with LocalBroadcastManager for UPLOAD_EVENT_ACTION, so only
 * intents sent through LocalBroadcastManager in the same process reach it. Each matching intent
 * calls every non-null callback in registration order, under the list's lock.
 */
package com.cydetec.common.dig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.utils.base.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpLoadEventManager {
    private static final String TAG = UpLoadEventManager.class.getSimpleName();

    public interface UpLoadEventCallback{
        void onUpLoadEvent();
    }

    /**
     * Senders must broadcast this action through LocalBroadcastManager for the callbacks to fire;
     * a global sendBroadcast does not reach this receiver.
     */
    public static final String UPLOAD_EVENT_ACTION = "sdk_cydetec_dig_upload_event_action";
    private final List<UpLoadEventCallback> mCallbacks = new ArrayList<>();

    private volatile static UpLoadEventManager sInstance;

    /**
     * Double-checked locking on a volatile field, so only one instance is ever created and
     * published.
     */
    public static UpLoadEventManager getInstance() {
        if (sInstance == null) {
            synchronized (UpLoadEventManager.class) {
                if (sInstance == null) {
                    sInstance = new UpLoadEventManager();
                }
            }
        }
        return sInstance;
    }

    private AtomicBoolean mInit = new AtomicBoolean(false);

    private UpLoadEventManager (){

    }
    /**
     * Only the first call registers the receiver; later calls only log.
     */
    public void init(Context context){
        if(mInit.compareAndSet(false,true)) {
            LogUtil.i(TAG,"start to init  a UpLoadEventManager !");
            UpLoadEventBroadCastReceiver mupLoadEventReceiver = new UpLoadEventBroadCastReceiver();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            IntentFilter upLoadEventFilter = new IntentFilter(UPLOAD_EVENT_ACTION);

            localBroadcastManager.registerReceiver(mupLoadEventReceiver,upLoadEventFilter);
        }else{
            LogUtil.i(TAG,"the UpLoadEventManager is already initialized !");
        }
    }

    public void registerEventCallBack (UpLoadEventCallback mCallback) {

        // Succeeds only after init has set the flag, so callbacks registered earlier are logged
        // and dropped, not queued.
        if(mInit.compareAndSet(true,true)) {
            synchronized (mCallbacks) {
                mCallbacks.add(mCallback);
            }
        }else {
            LogUtil.e(TAG,"before registerEventCallBack, the UpLoadEventManager should call init() first !");
        }
    }

    /**
     * 继承自广播接收器，监听本地的上传事件广播；
     *
     */
    public class UpLoadEventBroadCastReceiver extends BroadcastReceiver
    {
        private UpLoadEventBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(UPLOAD_EVENT_ACTION))
            {
                // Dispatch holds the same lock as registration, so a callback can't be added while
                // the list is being walked from another thread.
                synchronized (mCallbacks) {
                    for (UpLoadEventCallback t : mCallbacks) {
                        if (t != null) {
                            t.onUpLoadEvent();
                        }
                    }
                }
            }
        }

    }
}
