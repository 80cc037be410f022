/*
 * Turns the system close-system-dialogs broadcast into home-key callbacks. A single lazily created
 * instance registers one receiver on the first init call, and callbacks can be added only after
 * that. When the broadcast carries the reason homekey, the receiver calls each registered non-null
 * callback in registration order while holding the list's lock.
 */
package com.cydetec.common.dig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.cydetec.common.utils.base.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听Home键事件，并通知已注册的回调
 */
public class HomeBackEventManager {
    private static final String TAG = HomeBackEventManager.class.getSimpleName();
    public interface HomeBackEventCallback{
        void onHomeBack();
    }

    /**
     * Guarded by its own monitor both for adding and for dispatching; duplicates are kept, so a
     * callback added twice runs twice.
     */
    private final List<HomeBackEventCallback> mCallbacks = new ArrayList<>();
    private volatile static HomeBackEventManager sInstance;

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to threads
     * that skip the synchronized block.
     */
    public static HomeBackEventManager getInstance() {
        if (sInstance == null) {
            synchronized (HomeBackEventManager.class) {
                if (sInstance == null) {
                    sInstance = new HomeBackEventManager();
                }
            }
        }
        return sInstance;
    }

    private AtomicBoolean mInit = new AtomicBoolean(false);
    private HomeBackEventManager (){

    }
    /**
     * Only the first call registers a receiver, using the context passed at that time; later calls
     * only log.
     */
    public void init(final Context context){
        if(mInit.compareAndSet(false,true)) {
            LogUtil.i(TAG,"start to init HomeBackEventManager!");
            HomeBackEventBroadCastReceiver mHomeBackEventReceiver = new HomeBackEventBroadCastReceiver();
            IntentFilter homeBackEventFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(mHomeBackEventReceiver,homeBackEventFilter);
        }else{
            LogUtil.i(TAG,"has to init already HomeBackEventManager!");
        }
    }
    public void registerEventCallBack (HomeBackEventCallback mCallback) {

        // compareAndSet(true, true) succeeds only once init has run, so here it just reads the
        // flag. Before init, the callback is logged and dropped, not queued.
        if(mInit.compareAndSet(true,true)) {
            synchronized (mCallbacks) {
                mCallbacks.add(mCallback);
            }
        }else {
            LogUtil.e(TAG,"should to init() first !");
        }
    }

    /**
     * 继承自广播接收器，监听系统广播；
     *
     */
    public class HomeBackEventBroadCastReceiver extends BroadcastReceiver
    {
        /**
         * Name and value of the string extra that explains why system dialogs closed; any other
         * reason is ignored.
         */
        public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        private HomeBackEventBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                return;    //不是关闭系统对话框的广播就返回
            }

            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY))
            {
                //Home键
                synchronized (mCallbacks) {
                    for (HomeBackEventCallback t : mCallbacks) {
                        if (t != null) {
                            t.onHomeBack();
                        }
                    }
                }
            }
        }

    }
}
