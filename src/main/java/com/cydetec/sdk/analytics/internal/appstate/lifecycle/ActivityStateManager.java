/*
 * Turns Activity lifecycle callbacks into enter and leave analytics events and keeps a three-frame
 * ActivityStateStack of the current page and two previous pages. onActivityLifecycleEvent is the
 * entry point: it records the new state on matching frames, then acts on that state. Depending on
 * the state it makes the Activity current, reports an enter, notifies the start/stop monitor,
 * drops page collectors, or reports a leave and pushes an empty current frame. Enter and leave
 * events carry "1" and "0", and app start/stop arrives through the callback registered in the
 * constructor. Getters read the stack, and notifyPageShown lets a multi-page Activity switch pages
 * while staying current.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.dig.refer.DigClient;
import com.cydetec.sdk.analytics.internal.appstate.PageDataManager;
import com.cydetec.sdk.analytics.internal.event.state.ActivityStateBean;
import com.cydetec.sdk.analytics.internal.processor.AnalyticsEventDispatcher;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class ActivityStateManager implements AppStartStopCallback {
    private static final String TAG = "ActivityStateManager";

    public static ActivityStateManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Slot CURRENT holds the page in front; leaving pushes frames toward older slots, and app
     * start pulls them back.
     */
    private final ActivityStateStack mStateStack = new ActivityStateStack();

    private void dump() {
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, mStateStack.toString());
        }
    }

    /**
     * Reports the leave while the Activity is still in CURRENT. It then pushes an empty frame with
     * state 1, so the left Activity moves to PREVIOUS and the next entered Activity fills CURRENT.
     */
    private void onLeaveActivity(@NonNull Activity activity) {
        AnalyticsEventDispatcher eventDispatcher = AnalyticsEventDispatcher.getInstance();
        if (AnalyticsTools.isMultiPageActivity(activity)) {
            // A multi-page Activity flushes its page collectors before the page leave event is
            // sent.
            PageDataManager.getInstance().beforeActivityLeave(activity);
            eventDispatcher.onPageEnterLeaveEvent(activity, "0");
        } else {
            eventDispatcher.onActivityEnterLeaveEvent(activity, "0");
        }
        mStateStack.updateCurrentActivity(null, 1, null, null);
    }

    private void onResume(@NonNull Activity activity) {
        // empty-resume特殊处理
        boolean isEmptyResume = getCurrentActivity() == null;
        if (isEmptyResume) {
            onEnterActivity(activity, 4);
        }
        reportEnterActivity(activity);
    }

    private void reportEnterActivity(@NonNull Activity activity) {
        AnalyticsEventDispatcher eventDispatcher = AnalyticsEventDispatcher.getInstance();
        if (AnalyticsTools.isMultiPageActivity(activity)) {
            eventDispatcher.onPageEnterLeaveEvent(activity, "1");
        } else {
            eventDispatcher.onActivityEnterLeaveEvent(activity, "1");
        }
    }

    @Nullable
    public Activity getActivityByActivityId(String activityId) {
        return mStateStack.getActivityByActivityId(activityId);
    }

    @NonNull
    public ActivityStateBean getActivityState() {
        ActivityStateStackFrame curStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.CURRENT);
        ActivityStateStackFrame prevStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.PREVIOUS);
        // Frames are never null, so an empty PREVIOUS just gives a null uiCode and class.
        return new ActivityStateBean(AppStartStopMonitor.getInstance().getAppState(), curStateBean.mPid, curStateBean.mPageTitle, curStateBean.mUiCode, prevStateBean.mUiCode, curStateBean.getActivityClass(), prevStateBean.getActivityClass(), curStateBean.mBasePageParams);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mStateStack.getActivity(ActivityStateStack.Pos.CURRENT);
    }

    @Nullable
    public String getCurrentActivityClass() {
        return mStateStack.getActivityClass(ActivityStateStack.Pos.CURRENT);
    }

    public int getCurrentActivityState() {
        return mStateStack.getActivityState(ActivityStateStack.Pos.CURRENT);
    }

    @Nullable
    public String getCurrentUiCode() {
        return mStateStack.getUiCode(ActivityStateStack.Pos.CURRENT);
    }

    @Nullable
    public Activity getPreviousActivity() {
        return mStateStack.getActivity(ActivityStateStack.Pos.PREVIOUS);
    }

    @Nullable
    public String getPreviousActivityClass() {
        return mStateStack.getActivityClass(ActivityStateStack.Pos.PREVIOUS);
    }

    public int getPreviousActivityState() {
        return mStateStack.getActivityState(ActivityStateStack.Pos.PREVIOUS);
    }

    @Nullable
    public String getPreviousUiCode() {
        return mStateStack.getUiCode(ActivityStateStack.Pos.PREVIOUS);
    }

    /**
     * 业务方可以调用该方法通知SDK更新页面信息
     */
    public void notifyPageShown(@NonNull final Activity activity) {
        // Acts only when the given Activity is the one in CURRENT, and returns early when its
        // uiCode has not changed.
        ActivityStateStackFrame curStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.CURRENT);
        boolean isSame = (activity == curStateBean.getActivity());
        String newUiCode = AnalyticsTools.getUiCode(activity);
        if (isSame) {
            if (TextUtils.equals(newUiCode, curStateBean.mUiCode)) {
                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.i(TAG, "notifyPageShown: already shown. activity: %s, uiCode: %s", AnalyticsTools.getClassName(activity), newUiCode);
                }
                return;
            }
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.i(TAG, "notifyPageShown: activity: %s", AnalyticsTools.getSimpleClassName(activity) + ";lastUiCode:" + curStateBean.mUiCode + ";newUiCode:" + newUiCode);
            }
            // Only a multi-page Activity in state 4 records the switch as a leave and then an
            // enter. Any other Activity just gets the DigClient notification and dump, and its
            // CURRENT frame keeps the old uiCode.
            if (curStateBean.mIsMultiPageActivity) {
                // NOTE: activity当前页面为多page,则此时上报退出当前页面
                if (curStateBean.mState == 4) {
                    AnalyticsEventDispatcher eventDispatcher = AnalyticsEventDispatcher.getInstance();
                    eventDispatcher.onPageEnterLeaveEvent(activity, "0");
                    // 先上报离开下信息，再更新页面信息，同时上报进入下一页面信息
                    String newPid = AnalyticsTools.getPid(activity);
                    int state = curStateBean.mState;
                    // Pushes a new frame for the same Activity, so PREVIOUS keeps the old page's
                    // uiCode and pid.
                    mStateStack.updateCurrentActivity(activity, state, newUiCode, newPid);
                    eventDispatcher.onPageEnterLeaveEvent(activity, "1");
                } else {
                    if (LJAnalyticsLog.LOG) {
                        LJAnalyticsLog.w(TAG, "notifyPageShown: support only when activity in resumed state. activity: %s, uiCode: %s", AnalyticsTools.getSimpleClassName(activity), newUiCode);
                    }
                }
            }
            DigClient.notifyPageShown(activity);
            dump();
        }
        // else 不做任何处理。
    }

    /**
     * @param activity 生命周期开始更改的Activity，不能为null
     * @param state    生命周期
     * @link ActivityState
     */
    public void onActivityLifecycleEvent(@NonNull Activity activity, @ActivityState int state) {
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "onActivityLifecycleEvent: %s, %s", AnalyticsTools.getSimpleClassName(activity), ActivityStateStackFrame.getStateDesc(state));
        }
        // Recorded before the switch so the handlers see the new state. If all three frames are
        // then in state 1, updateActivityState itself makes this Activity current.
        mStateStack.updateActivityState(activity, state);
        switch (state) {
            case 3:
                onEnterActivity(activity, state);
                break;
            case 4:
                onResume(activity);
                break;
            case 6:
                AppStartStopMonitor.getInstance().onActivityStopped(activity);
                break;
            case 7:
                PageDataManager.getInstance().onActivityDestroyed(activity);
                break;
            case 5:
                onLeaveActivity(activity);
                break;
        }
        // Applies the state again after the handlers have shifted or rewritten frames, so each
        // frame now holding this Activity carries it.
        mStateStack.updateActivityState(activity, state);
        dump();
        if (state == 4) {
            LJAnalyticsLog.d(TAG, "===============");
        }
    }

    @Override
    public void onAppStart() {
        AnalyticsEventDispatcher.getInstance().onAppStartStopEvent("1");
        // Drops the CURRENT frame and moves older frames up. For example, after a leave has pushed
        // an empty CURRENT, the Activity that was left returns to CURRENT.
        mStateStack.goBackOneFrame();
    }

    @Override
    public void onAppStop() {
        AnalyticsEventDispatcher.getInstance().onAppStartStopEvent("0");
    }

    /**
     * The monitor call runs first, so any onAppStart it triggers shifts the frames before CURRENT
     * is written. CURRENT is then overwritten in place, without pushing.
     */
    public void onEnterActivity(@NonNull Activity activity, int state) {
        AppStartStopMonitor.getInstance().onActivityStarted(activity);
        mStateStack.setCurrentActivity(activity, state, AnalyticsTools.getUiCode(activity), AnalyticsTools.getPid(activity));
    }

    private ActivityStateManager() {
        // Registration happens on construction, so onAppStart and onAppStop can only arrive once
        // getInstance has been called.
        AppStartStopMonitor.getInstance().registerCallback(this);
    }

    /**
     * Builds the bean from whichever of the three frames holds this Activity, with the next older
     * frame as its previous page. PREVIOUS_2 has no older frame, so its previous fields are null,
     * and an Activity found in no frame gives null.
     */
    public ActivityStateBean getActivityState(@NonNull Activity activity) {
        ActivityStateStackFrame curStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.CURRENT);
        ActivityStateStackFrame prevStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.PREVIOUS);
        if (activity == curStateBean.getActivity()) {
            return new ActivityStateBean(AppStartStopMonitor.getInstance().getAppState(), curStateBean.mPid, curStateBean.mPageTitle, curStateBean.mUiCode, prevStateBean.mUiCode, curStateBean.getActivityClass(), prevStateBean.getActivityClass(), curStateBean.mBasePageParams);
        } else if (activity == prevStateBean.getActivity()) {
            ActivityStateStackFrame preAStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.PREVIOUS_2);
            return new ActivityStateBean(AppStartStopMonitor.getInstance().getAppState(), prevStateBean.mPid, prevStateBean.mPageTitle, prevStateBean.mUiCode, preAStateBean.mUiCode, prevStateBean.getActivityClass(), preAStateBean.getActivityClass(), prevStateBean.mBasePageParams);
        } else if (activity == mStateStack.getStateInfoBean(ActivityStateStack.Pos.PREVIOUS_2).getActivity()) {
            ActivityStateStackFrame preAStateBean = mStateStack.getStateInfoBean(ActivityStateStack.Pos.PREVIOUS_2);
            return new ActivityStateBean(AppStartStopMonitor.getInstance().getAppState(), preAStateBean.mPid, preAStateBean.mPageTitle, preAStateBean.mUiCode, null, preAStateBean.getActivityClass(), null, preAStateBean.mBasePageParams);
        } else {
            return null;
        }
    }


    public static class InstanceHolder {
        /**
         * The singleton is created on first getInstance; the lint suppression covers keeping it in
         * a static field.
         */
        @SuppressLint("StaticFieldLeak")
        public static ActivityStateManager sInstance = new ActivityStateManager();

        private InstanceHolder() {
        }
    }


}
