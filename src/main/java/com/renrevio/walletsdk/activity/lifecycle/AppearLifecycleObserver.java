/*
 * Classifies each time a lifecycle owner becomes visible or hidden and reports it to an
 * AppearListener as an int type. ON_CREATE and ON_START record timestamps. ON_RESUME reads them to
 * decide whether the screen was recreated, returned from another screen, or returned from the
 * background, then clears them. ON_PAUSE reports a pause. The inner observer built in onCreate
 * reports a move to background on its ON_STOP and records onForegroundTime on its ON_START.
 */
package com.renrevio.walletsdk.activity.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class AppearLifecycleObserver implements LifecycleObserver {
    /**
     * 为了兼容初始化时 会出现 ON_CREATE、ON_START、ON_RESUME
     * 耗时最大小于200ms,剔除这样的情况.
     */
    private static final long MAX_START_FOREGROUND_TIME_INTERVAL_MS = 200;

    /**
     * 进行过onCreate
     */
    private long onCreateTime;
    /**
     * 进行过onStart
     */
    private long onStartTime;

    /**
     * 通过后台转前台(ON_START)产生过onResume
     */
    private long onForegroundTime;

    private AppearListener mAppearTypeListener;
    /**
     * Built in onCreate and set to null in onDestroy; onPause reports only while it is non-null,
     * so pauses before create or after destroy are never reported.
     */
    private LifecycleObserver mLifecycleObserver;

    public AppearLifecycleObserver(AppearListener appearTypeListener) {
        AppMethodBeat.i(69695);
        this.mAppearTypeListener = appearTypeListener;
        resetTime();
        AppMethodBeat.o(69695);
    }

    /**
     * -1 means not seen since the last resume; onResume treats any positive time as seen.
     */
    private void resetTime() {
        onCreateTime = -1;
        onStartTime = -1;
        onForegroundTime = -1;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AppMethodBeat.i(69704);
        onCreateTime = System.currentTimeMillis();
        mLifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onAppBackgrounded() {
                AppMethodBeat.i(68971);
                mAppearTypeListener.disAppear(AppearListener.BACKGROUND_TYPE);
                AppMethodBeat.o(68971);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onAppForegrounded() {
                AppMethodBeat.i(68970);
                onForegroundTime = System.currentTimeMillis();
                AppMethodBeat.o(68970);
            }
        };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mLifecycleObserver);
        AppMethodBeat.o(69704);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (mLifecycleObserver != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(mLifecycleObserver);
            mLifecycleObserver = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        AppMethodBeat.i(69717);
        if (mLifecycleObserver != null) {
            mAppearTypeListener.disAppear(AppearListener.PAUSE_TYPE);
        }
        AppMethodBeat.o(69717);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        AppMethodBeat.i(69715);
        if (mAppearTypeListener != null) {
            // Checked in order, and a create stamp wins outright. Otherwise, with onStartTime 1000
            // and onForegroundTime 1050, the gap of 50 is under 200, so the resume counts as a
            // return from background. With onForegroundTime -1, or 1300 (a gap of 300), it is a
            // normal return to the activity, but only if onStartTime was stamped. A resume with no
            // start stamp reports nothing.
            if (onCreateTime > 0) {
                // 如果出现了onCreate，说明是重新create
                mAppearTypeListener.appear(AppearListener.APPEAR_TYPE_CREATE);
            } else if (onForegroundTime <= 0 || Math.abs(onForegroundTime - onStartTime) >= MAX_START_FOREGROUND_TIME_INTERVAL_MS) {
                // 这个时候，就是真正的resume
                if (onStartTime > 0) {
                    // 非内部异常Resume
                    mAppearTypeListener.appear(AppearListener.APPEAR_TYPE_ACTIVITY_BACK);
                }
            } else {
                // 前后台切换
                mAppearTypeListener.appear(AppearListener.APPEAR_TYPE_BACKGROUND_BACK);
            }
        }
        // Runs even when the listener is null, so stamps never carry over into the next resume.
        resetTime();
        AppMethodBeat.o(69715);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppMethodBeat.i(69706);
        onStartTime = System.currentTimeMillis();
        AppMethodBeat.o(69706);
    }

    /**
     * Types 1 to 3 are passed to appear and 4 and 5 to disAppear as bare ints, so the values must
     * stay distinct.
     */
    public interface AppearListener {
        /**
         * 通过OnCreate进入，意味着该界面被重建了，一般为配置文件更换、内存回收重建
         */
        int APPEAR_TYPE_CREATE = 1;
        /**
         * 重Activity回去：Activity正常的活动周期
         */
        int APPEAR_TYPE_ACTIVITY_BACK = 2;
        /**
         * 重后台回去：主要判断切换后台和重后台回去的状态
         */
        int APPEAR_TYPE_BACKGROUND_BACK = 3;
        /**
         * 暂停
         */
        int PAUSE_TYPE = 4;
        /**
         * 切换后台
         */
        int BACKGROUND_TYPE = 5;

        void appear(int loadType);

        void disAppear(int loadType);
    }
}
