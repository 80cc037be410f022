/*
 * Keeps a process-wide session id that survives short trips to the background but is renewed after
 * about thirty seconds away. When an activity stops and the app is no longer in the foreground, a
 * one-second timer starts, and if it runs out it sets the refresh flag. The next activity start
 * cancels any running timer and creates a new UUID only if the flag is set. SESSION_ID and the
 * flag are static, so all instances share them.
 */
package com.cydetec.common.utils.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydetec.common.utils.system.AppUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SessionLifeCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = SessionLifeCallback.class.getSimpleName();
    public static String SESSION_ID = "";
    private static final int INITIAL_DELAY = 0;
    private static final int PERIOD = 1;
    private static final int THRESHOLD = 30;
    /**
     * Starts true, so the first updateSessionID, called from the constructor, always creates an
     * id.
     */
    private static boolean mIsNeedRefresh = true;   //是否需要重置session

    /**
     * Counts timer ticks for the current background period and is reset each time the timer
     * starts.
     */
    private long alarmTime = 0;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public SessionLifeCallback() {
        AppMethodBeat.i(83310);
        updateSessionID();
        AppMethodBeat.o(83310);
    }

    private void clearSession() {
        mIsNeedRefresh = true;  //需要更新session id
    }

    /**
     * 本质是使用CompositeSubscription
     */
    private void startAlarm() {
        AppMethodBeat.i(83350);
        //后台计时器，计满THRESHOLD秒后清除session
        alarmTime = 0;
        // With an initial delay of 0 the interval emits at once and then every second. startWith
        // prepends an extra 0 and skip(1) drops it again, so the ticks at 0s, 1s … 29s raise
        // alarmTime from 1 to 30. takeUntil completes the stream on the thirtieth tick, about 29
        // seconds after the stop.
        compositeSubscription.add(Observable.interval(INITIAL_DELAY, PERIOD, TimeUnit.SECONDS)
                .startWith(0L) // 从0开始
                .skip(1) // 跳过0的情况
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        alarmTime++;
                        if (alarmTime == THRESHOLD) {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    // Only a full count reaches this point. A timer cleared by stopAlarm never
                    // completes, so the session is kept.
                    @Override
                    public void onCompleted() {
                        AppMethodBeat.i(83084);
                        clearSession();
                        AppMethodBeat.o(83084);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppMethodBeat.i(83087);
                        e.printStackTrace();
                        AppMethodBeat.o(83087);
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }
                }));
        AppMethodBeat.o(83350);
    }

    private void stopAlarm() {
        AppMethodBeat.i(83358);
        if (compositeSubscription != null
                && compositeSubscription.hasSubscriptions()
                && !compositeSubscription.isUnsubscribed()) {
            // clear unsubscribes the pending timer but leaves the CompositeSubscription usable, so
            // later startAlarm calls can add to it. unsubscribe would instead make it reject every
            // new timer.
            compositeSubscription.clear();
        }
        AppMethodBeat.o(83358);
    }

    public static void updateSessionID() {
        AppMethodBeat.i(83319);
        if (mIsNeedRefresh) {
            UUID uuid = UUID.randomUUID();
            SESSION_ID = String.valueOf(uuid);
            mIsNeedRefresh = false;
        }
        AppMethodBeat.o(83319);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppMethodBeat.i(83324);
        stopAlarm();  //停止后台计时
        updateSessionID();  //按需更新session
        AppMethodBeat.o(83324);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppMethodBeat.i(83339);
        if (!AppUtil.isForeground(activity)) {
            startAlarm();
        }
        AppMethodBeat.o(83339);
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
