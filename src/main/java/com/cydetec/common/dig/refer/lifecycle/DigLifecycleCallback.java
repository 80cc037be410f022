/*
 * Activity lifecycle listener that keeps the top page's UI code in PageUICode and posts page-view
 * events. Creation and new intents post a PvEvent with their own event ids. Resumes and explicit
 * notifyPageShown calls only refresh the top code. Destruction records the destroyed code and
 * drops the newest history entry for it. Every step first honours the Refer annotation's ignore
 * flag. The UI code comes from AnalyticsPageInfo, a PageId annotation or the class name, in that
 * order.
 */
package com.cydetec.common.dig.refer.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cydetec.common.dig.refer.annotations.Refer;
import com.cydetec.common.dig.refer.event.PvEvent;
import com.cydetec.common.dig.refer.evtid.PvEvt;
import com.cydetec.common.dig.refer.page.PageClient;
import com.cydetec.common.dig.refer.page.PageUICode;
import com.cydetec.sdk.analytics.annotations.PageId;
import com.cydetec.sdk.analytics.annotations.Pid;
import com.cydetec.sdk.analytics.dependency.AnalyticsPageInfo;

public class DigLifecycleCallback implements Application.ActivityLifecycleCallbacks  {
    
    /**
     * Pid 注解
     */
    private String getPid(Activity activity) {
        // Example: an activity with no Pid annotation, or with an empty value, yields
        // "pid_default".
        if (activity == null) {
            return "";
        }
        Class<?> activityCls = activity.getClass();
        if (activityCls.isAnnotationPresent(Pid.class)) {
            Pid pid = activityCls.getAnnotation(Pid.class);
            String value = pid.value();
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "pid_default";
    }

    /**
     * PageId 注解
     */
    private String getUICode(Activity activity) {
        if (activity == null) {
            return "";
        }

        //修改优先级，优先读取
        if (activity instanceof AnalyticsPageInfo && insureUICodeChangeless(activity)) {
            String analyticsPageId = ((AnalyticsPageInfo) activity).getAnalyticsPageId();
            if (!TextUtils.isEmpty(analyticsPageId)) {
                return analyticsPageId;
            }
        }

        Class<?> activityCls = activity.getClass();


        if (activityCls.isAnnotationPresent(PageId.class)) {
            PageId pageId = activityCls.getAnnotation(PageId.class);
            String value = pageId.value();
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        // The fully qualified class name is the last resort, so any non-null activity gets a
        // non-empty code.
        return activityCls.getName();
    }

    /**
     * Refer 注解
     * @return
     */
    private boolean ignore(Activity activity) {
        if (activity == null) {
            return true;
        }

        Class<?> activityCls = activity.getClass();
        // Only an explicit Refer ignore flag opts an activity out. Unannotated activities are
        // tracked.
        if (activityCls.isAnnotationPresent(Refer.class)) {
            Refer refer = activityCls.getAnnotation(Refer.class);
            return refer.ignore();
        }

        return false;
    }

    /**
     * Refer 注解
     * @param activity
     * @return
     */
    private boolean insureUICodeChangeless(Activity activity) {
        if (activity == null) {
            return false;
        }

        Class<?> activityCls = activity.getClass();
        if (activityCls.isAnnotationPresent(Refer.class)) {
            Refer refer = activityCls.getAnnotation(Refer.class);
            return refer.insureUICodeChangeless();
        }

        return false;
    }


    /**
     * 外部调用
     * @param activity
     */
    public void notifyPageShown(@NonNull Activity activity) {
        // Behaves like a resume: the top code is refreshed, but the null event id means no event
        // is posted.
        updateUiCodeAndPostPVEvent(activity, null);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateUiCodeAndPostPVEvent(activity, PvEvt.PV_ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Returning to a page, for example back from a child page, makes it the top again so later
        // events carry its code.
        updateUiCodeAndPostPVEvent(activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onNewIntent(Activity activity, Intent intent) {
        updateUiCodeAndPostPVEvent(activity, PvEvt.PV_ON_NEW_INTENT);
    }

    public void updateUiCodeAndPostPVEvent(Activity activity, String pvEventId) {
        if (ignore(activity)) {
            return;
        }

        String uiCode = getUICode(activity);
        if (TextUtils.isEmpty(uiCode)) {
            return;
        }

        // The top code is set before posting, so Event.post reads this page's code as the event's
        // UI code.
        PageUICode.setTopUICode(uiCode);
        // A null or empty event id means refresh only, with no event.
        if (!TextUtils.isEmpty(pvEventId)) {
            String pid = getPid(activity);
            new PvEvent(pid, pvEventId).post();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (ignore(activity)) {
            return;
        }

        String uiCode = getUICode(activity);
        if (TextUtils.isEmpty(uiCode)) {
            return;
        }
        // Recorded even though the history entry is removed next, so getDigUICode(true) can still
        // return the destroyed page's code.
        PageUICode.setDestoryUICode(uiCode);
        // Removes only the newest entry with this code. Older entries for the same code stay.
        PageClient.removeUselessData(uiCode);
    }


}
