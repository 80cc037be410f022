/*
 * Holds one slot of the activity stack: a weak reference to the Activity, its class name, its
 * lifecycle state and its page data. A frame is filled from a live Activity by the five-argument
 * setTo, copied from another frame, or cleared by setTo(null). A static table maps state ints to
 * ActivityState constant names for logging.
 */
package com.cydetec.sdk.analytics.internal.appstate.lifecycle;

import android.app.Activity;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.utils.base.StringUtil;
import com.cydetec.sdk.analytics.bean.UniqIdBean;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.manager.AnalyticsPageParamsManager;
import com.cydetec.sdk.analytics.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStateStackFrame {
    private static final boolean DEBUG = true;
    private static final SparseArray<String> sStateMap = new SparseArray<>();

    public static String getStateDesc(@ActivityState int state) {
        return sStateMap.get(state);
    }

    static {
        // Reads ActivityState's public static final int fields once, at class load. A value with
        // no constant makes getStateDesc return null, and if two constants share a value only one
        // name is kept.
        Field[] fields = ActivityState.class.getFields();
        for (Field field : fields) {
            if ((field.getModifiers() & (Modifier.FINAL | Modifier.STATIC | Modifier.PUBLIC)) == (Modifier.FINAL | Modifier.STATIC | Modifier.PUBLIC) && int.class.equals(field.getType())) {
                try {
                    sStateMap.put(field.getInt(null), field.getName());
                } catch (IllegalAccessException e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Nullable
    private WeakReference<Activity> mActivityRef;
    @Nullable
    private String mActivityClass;

    /**
     * 1 is the initial state, which setTo(null) restores and ActivityStateStack counts when
     * checking whether all frames are initial.
     */
    @ActivityState
    public int mState = 1;
    /**
     * provide for business
     */
    public String mUiCode;
    /**
     * provide for business
     */
    public String mPid;
    /**
     * provide for business
     */
    public Map<String, Object> mBasePageParams;
    /**
     * provide for business
     */
    public String mPageTitle;
    /**
     * provide for business
     * <p>这个页面是否是多page方式实现的</p>
     */
    public boolean mIsMultiPageActivity;

    private void setActivity(@Nullable Activity activity) {
        mActivityRef = (activity == null) ? null : new WeakReference<>(activity);
        mActivityClass = AnalyticsTools.getClassName(activity);
    }

    @Nullable
    public Activity getActivity() {
        return (mActivityRef == null) ? null : mActivityRef.get();
    }

    @Nullable
    public String getActivityClass() {
        return mActivityClass;
    }

    public void setTo(ActivityStateStackFrame climber) {
        if (climber != null) {
            // This copies references, so afterwards both frames share the same WeakReference and
            // the same mBasePageParams map.
            mActivityRef = climber.mActivityRef;
            mActivityClass = climber.mActivityClass;
            mState = climber.mState;
            mUiCode = climber.mUiCode;
            mPid = climber.mPid;
            mPageTitle = climber.mPageTitle;
            mBasePageParams = climber.mBasePageParams;
            mIsMultiPageActivity = climber.mIsMultiPageActivity;

        } else {
            mActivityRef = null;
            mActivityClass = null;
            mState = 1;
            mUiCode = null;
            mPid = null;
            mPageTitle = null;
            mBasePageParams = null;
            mIsMultiPageActivity = false;
        }
    }

    @Override
    public String toString() {
        return StringUtil.format("[%s:%b, %s, uiCode:%s, multiPage: %b",
                mActivityClass, getActivity() != null,
                getStateDesc(mState), mUiCode, mIsMultiPageActivity);
    }

    public void setTo(Activity activity, @ActivityState int state, String uiCode, String pid, boolean isMultiPageActivity) {
        setActivity(activity);
        // add extra info
        mPageTitle = DigUtils.getActivityTitle(activity);
        mBasePageParams = AnalyticsUtils.getBasePageParams(activity);

        // 添加uniqIds信息
        CopyOnWriteArrayList<UniqIdBean> uniqIds = AnalyticsPageParamsManager.getInstance().getPageUniqIds(activity);
        if (uniqIds != null) {
            // With uniqIds but no base params, a one-entry map is created. Otherwise the key is
            // put into the map returned by getBasePageParams itself.
            if (mBasePageParams == null) {
                mBasePageParams = new HashMap<>(1);
            }
            mBasePageParams.put("uniqids", uniqIds);
        }

        mState = state;
        mUiCode = uiCode;
        mPid = pid;
        mIsMultiPageActivity = isMultiPageActivity;
    }
}
