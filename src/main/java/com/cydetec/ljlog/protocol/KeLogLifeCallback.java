/*
 * Reports activity lifecycle events through KeLog.release at level 1, type 2. Every create and
 * destroy is logged under subType KeLogPage, and foreground/background switches are logged under
 * KeLogLifeCallback. Those switches are detected by counting started activities.
 */
package com.cydetec.ljlog.protocol;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class KeLogLifeCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * 记录在前台的activity数量
     */
    private int rusumeActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (null == activity) {
            return;
        }
        KeLog.release(1, 2, "KeLogPage", "onActivityCreated=" + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count rises on every start, even for a null activity, so only the step from 0 to 1
        // logs foreground. Example: A starts (0 to 1, logs), B starts (1 to 2), A stops (2 to 1),
        // B stops (1 to 0, logs background).
        if (rusumeActivityCount++ == 0) {
            if (null == activity) {
                return;
            }
            KeLog.release(1, 2, "KeLogLifeCallback", "执行切换到前台的逻辑:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Background is logged only when the last started activity stops, since the counter falls
        // on every stop before the null check.
        if (--rusumeActivityCount == 0) {
            if (null == activity) {
                return;
            }
            KeLog.release(1, 2, "KeLogLifeCallback", "执行切换到后台的逻辑:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null == activity) {
            return;
        }
        KeLog.release(1, 2, "KeLogPage", "onActivityDestroyed=" + activity.getClass().getName());
    }
}
