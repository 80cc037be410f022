/*
 * Gathers tracking items that pages post and ties them to activity lifecycle events. The singleton
 * registers itself with AppStartStopMonitor when it is created. Between lifecycle events,
 * postMethod stamps each item with the last seen activity string and buffers it. On lifecycle type
 * 5, the buffered wrappers are saved to DbCache, the items are handed to the activity stack, and
 * both buffers are cleared. Type 3 marks the activity as current and, after init, triggers
 * sendData once. The page getters all delegate to TracksActivityStack.
 */
package com.cydetec.pagetracks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.pagetracks.appstate.TracksActivityFrame;
import com.cydetec.pagetracks.appstate.TracksActivityLifecycleCallbacks;
import com.cydetec.pagetracks.appstate.TracksActivityStack;
import com.cydetec.pagetracks.dependency.AppStartStopCallback;
import com.cydetec.pagetracks.dependency.TracksCallBack;
import com.cydetec.pagetracks.dependency.TracksRefer;
import com.cydetec.pagetracks.operator.DataWrapper;
import com.cydetec.pagetracks.operator.DbCache;
import com.cydetec.pagetracks.operator.TracksExecutorManager;
import com.cydetec.pagetracks.operator.TracksItemData;
import com.cydetec.pagetracks.operator.TracksParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TracksManager implements AppStartStopCallback {
    private static final String TAG = "TracksManager";
    /**
     * Set only by init, and it gates the one-time sendData call on lifecycle type 3.
     */
    private static boolean restart = false;
    /**
     * Holds the toString of the last activity that was not ignored. It stays null until the first
     * such lifecycle event, so postMethod needs that event to have happened first.
     */
    private Object mActivity;
    /**
     * Makes sure this instance calls sendData at most once.
     */
    private boolean uploaded = false;

    /**
     * Both buffers fill through postMethod and are emptied together on lifecycle type 5.
     */
    private List<DataWrapper> mCacheBuffer = new ArrayList<>();
    private List<TracksItemData> cache = new ArrayList<>();
    private TracksActivityStack mStateStack = new TracksActivityStack();


    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static TracksManager sInstance = new TracksManager();

        private InstanceHolder() {
        }
    }

    public static TracksManager getInstance() {
        return InstanceHolder.sInstance;
    }


    private TracksManager() {
        AppStartStopMonitor.getInstance().registerCallback(this);
    }

    /**
     * An activity is skipped if it is null or its class carries TracksRefer with ignore() set to
     * true.
     */
    private boolean ignore(Activity activity) {
        if (activity == null) {
            return true;
        }
        Class clazz = activity.getClass();
        if (clazz.isAnnotationPresent(TracksRefer.class)) {
            TracksRefer refer = (TracksRefer) clazz.getAnnotation(TracksRefer.class);
            return refer.ignore();
        }
        return false;
    }

    /**
     * The restart flag is set before lifecycle callbacks are registered, so the first type 3 event
     * already sees it.
     */
    public static void init(Context context) {
        restart = true;
        DbCache.getInstance().init(context);
        TracksActivityLifecycleCallbacks.getInstance().register(context);
    }

    private List<TracksItemData> lockParamCheckWarning(List<TracksItemData> data, TracksParams params) {
        for (TracksItemData datum : data) {
            if (TextUtils.isEmpty(datum.getUniqueIdentifier())) {
                String warning = "Tracks SDK 报错警告！检测到有页面必传字段(uniqueIdentifier)内容缺失，请及时填充，避免上报时被过滤抛弃。\n错误页面日志示例:" + JsonTools.toJson(datum);
            }
        }
        return data;
    }


    /**
     * The wrappers are copied into a new list because the caller clears mCacheBuffer right after
     * this call. Nothing is saved when the list is empty.
     */
    private void storeData(List<DataWrapper> wrappers) {
        List<DataWrapper> buck = new ArrayList<>();
        buck.addAll(wrappers);
        if (buck.size() > 0) {
            DbCache.getInstance().saveAllData(buck);
        }
    }

    /**
     * 获取上一个页面自定义参数
     */

    public @NonNull
    HashMap<String, List<JsonObject>> getBeforeActivityCusParams() {
        // The getters below pass straight through to mStateStack.
        return mStateStack.getBeforeActivityCusParams();
    }

    public
    @NonNull
    Activity getBeforeActivity() {
        return mStateStack.getBeforeActivity();
    }


    public HashMap<String, List<JsonObject>> getCurrentActivityCusParams() {
        return mStateStack.getCurrentActivityCusParams();
    }

    public
    @NonNull
    Activity getCurrentActivity() {
        return mStateStack.getCurrentActivity();
    }


    public @NonNull
    HashMap<String, List<JsonObject>> getCurrentStackActivityCusParams() {
        return mStateStack.getCurrentStackActivityCusParams();
    }

    public
    @NonNull
    Activity getCurrentStackActivity() {
        return mStateStack.getCurrentStackActivity();
    }

    public @NonNull
    List<TracksActivityFrame> getFrameList() {
        return mStateStack.getFrameList();
    }

    public @NonNull
    List<TracksActivityFrame> getFrameStack() {
        return mStateStack.getFrameStack();
    }

    public @NonNull
    HashMap<String, List<JsonObject>> getPreviousActivityCusParams() {
        return mStateStack.getPreviousActivityCusParams();
    }

    public
    @NonNull
    Activity getPreviousActivity() {
        return mStateStack.getPreviousActivity();
    }

    public void onEnterActivity(@NonNull Activity activity, int type) {

    }

    public void onActivityLifecycleEvent(@NonNull Activity activity, int type) {
        if (ignore(activity)) {
            return;
        }
        mActivity = activity.toString();
        switch (type) {
            case 3:
                // Runs only after init, and only once for this instance. Setting the current
                // activity still happens on every type 3 event.
                if (restart) {
                    if (!uploaded) {
                        sendData();
                        uploaded = true;
                    }
                }
                mStateStack.setCurrentActivity(activity, type);
                break;
            case 5:
                // The save and the stack update must come before the clears, or the buffered items
                // would be lost.
                storeData(mCacheBuffer);
                mStateStack.updateCurrentActivityInfo(cache, activity);
                cache.clear();
                mCacheBuffer.clear();
                break;
        }
    }

    /**
     * @param uploadParams 当前列表页面数据有页面唯一标识，不同的页面品类数据。
     * @param data         接口数据类型
     */
    public void postMethod(TracksParams uploadParams, List<TracksItemData> data, TracksCallBack callBack) {
        // Throws when the list is null or empty.
        if (data == null || data.size() <= 0) {
            throw new IllegalArgumentException("List<TracksItemData> data is null, data must be not null and size > =1");
        }
        lockParamCheckWarning(data, uploadParams);
        for (TracksItemData datum : data) {
            // Each item is tagged with the activity string from the last lifecycle event, not with
            // the page that made the call.
            datum.setActivityClass(mActivity.toString());
        }
        // The wrapper keeps the params and callback with the items for the later DbCache save.
        DataWrapper dataWrapper = new DataWrapper(data, uploadParams, callBack);
        cache.addAll(data);
        mCacheBuffer.add(dataWrapper);
    }


    @Override
    public void onAppStart() {

    }

    @Override
    public void onAppStop() {

    }

    /**
     * Submits a Runnable to TracksExecutorManager, passing false as the second argument.
     */
    public void sendData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        TracksExecutorManager.getInstance().processEvent(runnable, false);
    }



}
