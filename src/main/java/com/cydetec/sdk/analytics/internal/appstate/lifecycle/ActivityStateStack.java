/*
 * Holds a fixed array of three ActivityStateStackFrame objects indexed by Pos. Pages move by
 * copying fields between frames, not by moving the objects. updateCurrentActivity pushes toward
 * older slots, goBackOneFrame pulls toward CURRENT, and setCurrentActivity rewrites slot 0 in
 * place. Lookups read the frame at a Pos index, while the update methods match frames by Activity
 * identity.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class ActivityStateStack {

    /**
     * These source-only constants are array indices, so any other int passed as a Pos throws
     * ArrayIndexOutOfBoundsException.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Pos {
        int CURRENT = 0;
        int PREVIOUS = 1;
        int PREVIOUS_2 = 2;
    }

    /**
     * Filled in the constructor and never set to null afterwards, so every getter can use a frame
     * directly; an emptied frame is cleared through setTo(null).
     */
    @NonNull
    private final ActivityStateStackFrame[] mStateBeans = new ActivityStateStackFrame[3];


    public ActivityStateStack() {
        for (int i = 0; i < mStateBeans.length; i++) {
            mStateBeans[i] = new ActivityStateStackFrame();
        }
    }

    @Nullable
    public Activity getActivity(@Pos int i) {
        return mStateBeans[i].getActivity();
    }

    /**
     * 通过activityId获取Activity
     */
    @Nullable
    public Activity getActivityByActivityId(String activityId) {
        if (TextUtils.isEmpty(activityId)) {
            return null;
        }
        ActivityStateStackFrame[] array = mStateBeans;
        for (ActivityStateStackFrame stateBean : array) {
            Activity activity = stateBean.getActivity();
            // Compares the id with the Activity's toString, ignoring case, and skips frames whose
            // Activity has been collected.
            if (activity != null && activityId.equalsIgnoreCase(activity.toString())) {
                return stateBean.getActivity();
            }
        }
        return null;
    }

    @Nullable
    public String getActivityClass(@Pos int i) {
        return mStateBeans[i].getActivityClass();
    }

    @ActivityState
    public int getActivityState(@Pos int i) {
        return mStateBeans[i].mState;
    }

    @NonNull
    public ActivityStateStackFrame getStateInfoBean(@Pos int i) {
        return mStateBeans[i];
    }

    @Nullable
    public String getUiCode(@Pos int i) {
        return mStateBeans[i].mUiCode;
    }

    public void goBackOneFrame() {
        for (int i = 0; i < mStateBeans.length - 1; i++) {
            // Ascending order reads slot i+1 before it is overwritten. With three slots, 0 gets 1,
            // 1 gets 2, and then slot 2 is cleared to state 1.
            mStateBeans[i].setTo(mStateBeans[i + 1]);
        }
        mStateBeans[mStateBeans.length - 1].setTo(null);
    }

    /**
     * 设置当前Activity
     *
     * @param activity
     * @param state     @ActivityState
     * @param uiCode
     * @param pid
     */
    public void setCurrentActivity(@Nullable Activity activity, @ActivityState int state, String uiCode, String pid) {
        mStateBeans[0].setTo(activity, state, uiCode, pid, AnalyticsTools.isMultiPageActivity(activity));
    }

    @Override
    public String toString() {
        return "ActivityStateStack{" +
                "mStateBeans=" + Arrays.toString(mStateBeans) +
                "}";
    }

    public void updateActivityState(@NonNull Activity activity, @ActivityState int state) {
        // Matching is by identity, so the same Activity in several slots, such as a multi-page
        // Activity after a page switch, gets the state in each one.
        Arrays.stream(mStateBeans).filter(s -> s.getActivity() == activity).forEach(s -> s.mState = state);
        // 所有帧都处于初始状态时，重新设置当前Activity
        int initFrames = (int) Arrays.stream(mStateBeans).filter(s -> s.mState == 1).count();
        if (initFrames == mStateBeans.length) {
            ActivityStateManager.getInstance().onEnterActivity(activity, state);
        }
    }

    public void updateActivityStateStackBeans(@NonNull Activity activity) {
        ActivityStateStackFrame[] array = mStateBeans;
        for (ActivityStateStackFrame stateBean : array) {
            if (stateBean.getActivity() == activity) {
                // UI可能有更新，需要去重新计算
                String uiCode = AnalyticsTools.getUiCode(activity);
                String pid = AnalyticsTools.getPid(activity);
                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.i("", "updateActivityStateStackBeans: activity: %s", AnalyticsTools.getSimpleClassName(activity) + ";stateBean.mUiCode:" + stateBean.mUiCode + ";newUiCode:" + uiCode + ";stateBean.mPid:" + stateBean.mPid + ";newPid:" + pid);
                }
                // An empty result leaves the stored value in place, so a page whose uiCode or pid
                // cannot be computed keeps the old one.
                if (!TextUtils.isEmpty(uiCode)) {
                    stateBean.mUiCode = uiCode;
                }
                if (!TextUtils.isEmpty(pid)) {
                    stateBean.mPid = pid;
                }
            }
        }
    }

    public void updateCurrentActivity(@Nullable Activity activity, @ActivityState int state, String uiCode, String pid) {
        // Descending order copies each slot before it is overwritten: 1 into 2, then 0 into 1, and
        // the old PREVIOUS_2 is lost. Ascending order would copy slot 0 into every slot.
        for (int i = mStateBeans.length - 2; i >= 0; i--) {
            mStateBeans[i + 1].setTo(mStateBeans[i]);
        }
        setCurrentActivity(activity, state, uiCode, pid);
    }

    /**
     * 更新ActivityState页面信息
     */
    public void updateActivityStateStackBeans() {
        ActivityStateStackFrame[] array = mStateBeans;
        for (ActivityStateStackFrame stateBean : array) {
            // UI可能有更新，需要去重新计算
            Activity activity = stateBean.getActivity();
            if (activity != null) {
                String uiCode = AnalyticsTools.getUiCode(activity);
                if (!TextUtils.isEmpty(uiCode)) {
                    stateBean.mUiCode = uiCode;
                }
                String pid = AnalyticsTools.getPid(activity);
                if (!TextUtils.isEmpty(pid)) {
                    stateBean.mPid = pid;
                }
            }
        }
    }
}
