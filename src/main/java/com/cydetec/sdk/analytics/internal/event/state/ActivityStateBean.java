/*
 * Immutable holder of the page state attached to an event: app state, product id, page title,
 * current and previous UI code and activity, and optional base-page parameters. EventBasicBean
 * reads these fields during fill. The parameter map is kept as passed, without a copy, so later
 * changes by its owner are visible here.
 */
package com.cydetec.sdk.analytics.internal.event.state;

import androidx.annotation.Nullable;

import com.cydetec.common.utils.base.StringUtil;

import java.util.Map;

public class ActivityStateBean {
    public final int mAppState;
    public final String mCurrentPid;

    public final String mCurrentPageTitle;

    @Nullable
    public final String mCurrentUiCode;
    @Nullable
    public final String mPreviousUiCode;
    @Nullable
    public final String mCurrentActivity;

    @Nullable
    public final String mPreviousActivity;

    /**
     * EventBasicBean reads "uniqids" as a UniqIdBean list plus String and JsonElement values from
     * this map; it skips values of other types.
     */
    @Nullable
    public final Map<String,Object> mBasePageParams;

    public ActivityStateBean(int appState, String currentPid, String currentPageTitle,
                             @Nullable String currentUiCode,
                             @Nullable String previousUiCode,
                             @Nullable String currentActivity,
                             @Nullable String previousActivity,
                             @Nullable Map<String,Object> basePageParams) {
        mAppState = appState;
        mCurrentPid = currentPid;
        mCurrentPageTitle = currentPageTitle;

        mCurrentUiCode = currentUiCode;
        mPreviousUiCode = previousUiCode;
        mCurrentActivity = currentActivity;
        mPreviousActivity = previousActivity;

        mBasePageParams = basePageParams;
    }

    @Override
    public String toString() {
        // Shows only the current and previous UI code and activity pairs; pid, title, app state
        // and parameters are left out.
        return StringUtil.format("curr:[%s, %s], prev:[%s, %s]",
                mCurrentUiCode, mCurrentActivity, mPreviousUiCode, mPreviousActivity);
    }

}
