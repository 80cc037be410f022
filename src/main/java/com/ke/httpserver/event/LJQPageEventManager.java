/*
 * Tracks activity lifecycle events for the whole application, forwards them to registered
 * listeners, and keeps the class names of activities that have been created but not yet destroyed.
 * A single instance is built from the first context given to getInstance and holds its
 * Application; when the application context is not an Application, openMonitor and closeMonitor do
 * nothing. openMonitor registers one lazily built callback object, closeMonitor unregisters it,
 * and each lifecycle step reaches pageStateChanged, which fans it out with a state string. The
 * lists are copy-on-write, so listeners can be added or removed while events are being dispatched.
 */
package com.ke.httpserver.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQPageState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面事件监听类
 */

public class LJQPageEventManager {
    private static volatile LJQPageEventManager mSelf;

    private Context mContext;
    private Application mApplication = null;
    /**
     * Copy-on-write, so the loops in pageStateChanged and appPreExit iterate a snapshot unaffected
     * by register or unregister calls made during dispatch.
     */
    private List<LJQPageEventListener> mPageEventListeners;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = null;


    // 当前存在的Activity 页面队列
    private List<String> mCacheActivityList = new CopyOnWriteArrayList<>();

    private LJQPageEventManager(Context context) {
        this.mContext = context;
        if (mContext.getApplicationContext() instanceof Application) {
            mApplication = (Application) mContext.getApplicationContext();
        }
        mPageEventListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Later calls return the same instance whatever context they pass; only the first context is
     * used.
     */
    public static LJQPageEventManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LJQPageEventManager.class) {
                if (mSelf == null) {
                    mSelf = new LJQPageEventManager(context);
                }
            }
        }
        return mSelf;
    }

    /**
     * Listener exceptions are not caught here, so one throwing listener stops the remaining ones
     * for that event and the exception reaches the lifecycle callback.
     */
    private void pageStateChanged(Activity activity, @LJQPageState String state) {
        if (activity == null) {
            return;
        }
        String className = activity.getClass().getName();
        if (LJQTools.isOpenLog()) {
            LJQTools.i(">>> %s %s <<<", className, state);
        }
        if (!mPageEventListeners.isEmpty()) {
            for (LJQPageEventListener listener : mPageEventListeners) {
                listener.onPageStateChanged(activity, state);
            }
        }
    }

    /**
     * A listener exception is logged and ends the loop, so listeners after it are not told about
     * the exit.
     */
    public void appPreExit(boolean immediately) {
        try {
            if (!mPageEventListeners.isEmpty()) {
                for (LJQPageEventListener listener : mPageEventListeners) {
                    listener.onAppExit(immediately);
                }
            }
        } catch (Throwable e) {
            LJQTools.w("appExit e:" + e.toString());
        }
    }

    /**
     * The context argument is only checked for null; unregistering uses the stored Application,
     * and the callback object is kept so a later openMonitor reuses it.
     */
    public void closeMonitor(Context context) {
        if (context == null) {
            return;
        }
        if (mApplication == null) {
            return;
        }
        try {
            if (mActivityLifecycleCallbacks != null) {
                mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            }
        } catch (Throwable e) {
            LJQTools.w("unregisterActivityLifecycleCallbacks exception " + e.toString());
        }
    }


    /**
     * True before the callbacks have seen any created activity and again once every recorded class
     * name has been removed.
     */
    public boolean isPageEmpty() {
        return mCacheActivityList.isEmpty();
    }

    public void openMonitor() {
        if (mApplication == null) {
            return;
        }
        try {
            // The callback is built once and then reused, which lets closeMonitor unregister
            // exactly the object registered here.
            if(mActivityLifecycleCallbacks == null){
                mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        if (activity == null) {
                            return;
                        }
                        String className = activity.getClass().getName();
                        // Class names rather than instances are stored, so two live activities of
                        // one class add two entries and each destroy removes one of them.
                        mCacheActivityList.add(className);
                        pageStateChanged(activity, "OnCreated");
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == null) {
                            return;
                        }
                        String className = activity.getClass().getName();
                        mCacheActivityList.remove(className);
                        pageStateChanged(activity, "OnDestroyed");
                    }

                    // A null activity is passed through as is; pageStateChanged returns early for
                    // it.
                    @Override
                    public void onActivityPaused(Activity activity) {
                        pageStateChanged(activity, "OnPaused");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        pageStateChanged(activity, "OnResumed");
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        pageStateChanged(activity, "OnStarted");
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        pageStateChanged(activity, "OnStopped");
                    }

                    // Saving instance state is not forwarded to listeners.
                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                };
            }
            mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        } catch (Throwable e) {
            LJQTools.w("registerActivityLifecycleCallbacks exception " + e.toString());
        }
    }

    public void registerPageEventListener(LJQPageEventListener listener) {
        if (listener == null) {
            return;
        }
        // indexOf compares with equals, so a listener equal to one already registered is not added
        // a second time.
        if (mPageEventListeners.indexOf(listener) == -1) {
            mPageEventListeners.add(listener);
        }
    }

    public void unregisterPageEventListener(LJQPageEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removes the first equal entry; removing a listener that is not registered changes
        // nothing.
        mPageEventListeners.remove(listener);
    }
}
