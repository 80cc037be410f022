/*
 * Tracks whether the app has started activities by counting onActivityStarted and
 * onActivityStopped callbacks. Each count goes both into a static in-process counter and into
 * shared multi-process storage through MMKVUtil, so other processes can read the state.
 * registerStateListener has to be called with the Application before any counting happens. It
 * clears the stored count in the main process and calls the listener when the in-process count
 * moves from 0 to 1 and from 1 to 0. getCurrentActivityName and isAppForeground use in-process
 * state first and fall back to the stored values when this process has no started activity.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: App前后台帮助类
 */
public final class ActivityStateMonitor {

    public interface AppStateListener {
        /**
         * 当进程第一个activity
         */
        void onFirstActivityStarted();

        /**
         * 当进程最后一个activity
         */
        void onLastActivityStopped();
    }

    /**
     * Started-minus-stopped activity count for this process only; in the shown code it is changed
     * only by the lifecycle callbacks below.
     */
    public static final AtomicInteger activityCount;

    /**
     * Class name of the most recently started activity in this process; it stays empty until the
     * first onActivityStarted.
     */
    public static String currentActivityName;

    static {
        AppMethodBeat.i(103216);
        activityCount = new AtomicInteger(0);
        currentActivityName = "";
        AppMethodBeat.o(103216);
    }

    public static AtomicInteger getActivityCount() {
        return activityCount;
    }

    /**
     * Returns its argument so the caller can pass the same name straight on to storage.
     */
    public static String setCurrentActivityName(String currentActivityName) {
        ActivityStateMonitor.currentActivityName = currentActivityName;
        return currentActivityName;
    }

    public static String getCurrentActivityName() {
        AppMethodBeat.i(103205);
        // A process with no started activity has no useful name of its own, so it reads the name
        // last stored by whichever process started an activity.
        if (activityCount.get() > 0) {
            String name = currentActivityName;
            AppMethodBeat.o(103205);
            return name;
        } else {
            String name = MMKVUtil.getCurrentActivityName();
            AppMethodBeat.o(103205);
            return name;
        }
    }

    public static void registerStateListener(@NonNull Application application, AppStateListener appStateListener) {
        AppMethodBeat.i(103198);
        if (Utils.isMainProcess(application)) {
            // Only the main process resets the shared count, so secondary processes that register
            // later keep the main process's count.
            MMKVUtil.setActivityCount(0);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppMethodBeat.i(103165);
                // Any throwable, including a storage failure, is swallowed so the callback never
                // throws into the framework; the steps after the failing one are skipped.
                try {
                    // Only the change from 0 to 1 calls the listener. Switching from A to B starts
                    // B before stopping A, so the count goes 1, 2, 1 and does not fire again.
                    if (ActivityStateMonitor.getActivityCount().incrementAndGet() == 1) {
                        if (appStateListener != null) {
                            appStateListener.onFirstActivityStarted();
                        }
                    }
                    String currentActivityName = setCurrentActivityName(activity.getClass().getName());
                    int activityCount = MMKVUtil.getActivityCount();
                    // A negative stored value, such as the -1 that getActivityCount returns for a
                    // missing key or unavailable storage, restarts the shared count at 1.
                    if (activityCount >= 0) {
                        MMKVUtil.setActivityCount(activityCount + 1);
                    } else {
                        MMKVUtil.setActivityCount(1);
                    }
                    MMKVUtil.setCurrentActivityName(currentActivityName);
                } catch (Throwable ignored) {
                }
                AppMethodBeat.o(103165);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppMethodBeat.i(103177);
                try {
                    // Reaching 0 means no activity of this process remains started, so the
                    // last-stopped callback runs once.
                    if (ActivityStateMonitor.getActivityCount().decrementAndGet() == 0) {
                        if (appStateListener != null) {
                            appStateListener.onLastActivityStopped();
                        }
                    }
                    int activityCount = MMKVUtil.getActivityCount();
                    // The stored count is floored at 0, so a stop with no matching stored start
                    // cannot push it negative.
                    if (activityCount > 0) {
                        MMKVUtil.setActivityCount(activityCount - 1);
                    } else {
                        MMKVUtil.setActivityCount(0);
                    }
                } catch (Throwable ignored) {
                }
                AppMethodBeat.o(103177);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        AppMethodBeat.o(103198);
    }

    public static boolean isAppForeground() {
        AppMethodBeat.i(103212);
        // In the main process an empty name means no activity has started yet, and that case is
        // reported as foreground.
        if (Utils.isMainProcess(MobileDataPrivacyComplianceManager.getAppContext()) && TextUtils.isEmpty(currentActivityName)) {
            AppMethodBeat.o(103212);
            return true;
        }
        if (activityCount.get() > 0) {
            AppMethodBeat.o(103212);
            return true;
        }
        // Any stored value other than 0 counts as foreground, including the -1 returned when
        // nothing is stored or storage cannot be opened.
        boolean foreground = MMKVUtil.getActivityCount() != 0;
        AppMethodBeat.o(103212);
        return foreground;
    }

}
