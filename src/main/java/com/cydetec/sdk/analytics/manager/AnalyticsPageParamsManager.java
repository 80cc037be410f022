/*
 * Keeps a per-Activity parameter map whose only key here is KEY_UNIQIDS, holding an ordered list
 * of UniqIdBean pid/uniqid pairs. Activities are weak keys, so an entry disappears once its
 * Activity is garbage collected. Both methods are synchronized on the singleton and lazily create
 * the map and the list. getPageUniqIds hands out the live list, so later setPageUniqIds calls show
 * up in it. Callers can iterate safely while adds happen because the list is copy-on-write.
 */
package com.cydetec.sdk.analytics.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.bean.UniqIdBean;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按 Activity 记录页面参数
 * 类似附加参数管理
 */
public class AnalyticsPageParamsManager {
    private final static String TAG = "AnalyticsPageParamsManager";

    public static class InstanceHolder {
        public static final AnalyticsPageParamsManager sInstance = new AnalyticsPageParamsManager();

        private InstanceHolder() {
        }
    }

    public static AnalyticsPageParamsManager getInstance() {
        return AnalyticsPageParamsManager.InstanceHolder.sInstance;
    }

    //uniqids：头部的最近点击的 “点击曝光id”与元素id 列表
    public static final String KEY_UNIQIDS = "uniqids";
    /**
     * The inner maps are held strongly by the WeakHashMap, so they must not keep a reference back
     * to their Activity, or the entry could never be cleared.
     */
    private final WeakHashMap<Activity, Map<String, Object>> mWeakActivityParamsMap;

    private AnalyticsPageParamsManager() {
        mWeakActivityParamsMap = new WeakHashMap<>();
    }

    /**
     * for private data
     *
     * @param activity forActivity
     * @return data
     */
    @SuppressWarnings("unchecked")
    public synchronized CopyOnWriteArrayList<UniqIdBean> getPageUniqIds(@NonNull Activity activity) {
        // A null Activity yields null rather than an empty list, despite the annotation.
        if (activity == null) return null;
        Map<String, Object> paramsMap = mWeakActivityParamsMap.get(activity);
        if (paramsMap == null) {
            paramsMap = new HashMap<>(1);
            mWeakActivityParamsMap.put(activity, paramsMap);
        }

        // The unchecked cast holds because only these two methods write under KEY_UNIQIDS, always
        // storing a CopyOnWriteArrayList.
        CopyOnWriteArrayList<UniqIdBean> list = (CopyOnWriteArrayList<UniqIdBean>) paramsMap.get(KEY_UNIQIDS);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            paramsMap.put(KEY_UNIQIDS, list);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setPageUniqIds(@NonNull Activity activity,
                                            @NonNull String pid, @NonNull String uniqid) {
        Map<String, Object> paramsMap = mWeakActivityParamsMap.get(activity);
        if (paramsMap == null) {
            paramsMap = new HashMap<>(1);
            mWeakActivityParamsMap.put(activity, paramsMap);
        }

        CopyOnWriteArrayList<UniqIdBean> list = (CopyOnWriteArrayList<UniqIdBean>) paramsMap.get(KEY_UNIQIDS);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            paramsMap.put(KEY_UNIQIDS, list);
        }
        // Appends without de-duplication, so setting the same pair twice stores two entries in
        // call order.
        list.add(new UniqIdBean(pid, uniqid));
    }
}
