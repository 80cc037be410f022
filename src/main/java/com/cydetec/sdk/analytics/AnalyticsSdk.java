/*
 * Holds the SDK's process-wide state in static fields: the host dependency, an optional OkHttp
 * interceptor, input-event listeners and a trace-version flag. init must run before any call that
 * reads the dependency, since notifyPageShown calls getDependency().isDebug() and would throw
 * NullPointerException on a null dependency. The init overloads chain down to the four-argument
 * form, which stores the dependency and interceptor, may load sensors and register lifecycle
 * callbacks, then sets logging and view exposure tracking from the debug flag. recordEvent turns a
 * manual event into a storage bean and hands it to the storage manager.
 */
package com.cydetec.sdk.analytics;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;
import com.cydetec.common.dig.sensors.MySensorsDataAPI;
import com.cydetec.sdk.analytics.dependency.AnalyticsInputEventListener;
import com.cydetec.sdk.analytics.dependency.AnalyticsSdkDependency;
import com.cydetec.sdk.analytics.exception.AnalyticsMisuseException;
import com.cydetec.sdk.analytics.internal.appstate.lifecycle.ActivityStateManager;
import com.cydetec.sdk.analytics.internal.appstate.lifecycle.AnalyticsActivityLifecycleCallbacks;
import com.cydetec.sdk.analytics.internal.storage.AnalyticsStorageManager;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.StorageUtils;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;

public class AnalyticsSdk {
    private static final String TAG = "AnalyticsSdk";

    private static AnalyticsSdkDependency sAnalyticsSdkDependency;
    private static Interceptor sInterceptor;
    private static List<AnalyticsInputEventListener> sListenerList;

    private static boolean isAppSupportTraceVersion2;

    /**
     * The list is created on first add, so getAnalyticsInputEventListener returns null until then;
     * the same listener added twice is kept twice.
     */
    public static void addAnalyticsInputEventListener(AnalyticsInputEventListener eventListener) {
        if (sListenerList == null) {
            sListenerList = new ArrayList<>();
        }
        sListenerList.add(eventListener);
    }

    /**
     * Returns the live list itself, so changes made by callers affect it.
     */
    public static List<AnalyticsInputEventListener> getAnalyticsInputEventListener() {
        return sListenerList;
    }

    public static AnalyticsSdkDependency getDependency() {
        return sAnalyticsSdkDependency;
    }

    @Nullable
    public static Interceptor getInterceptor() {
        return sInterceptor;
    }

    public static void init(@NonNull Context context, @NonNull AnalyticsSdkDependency dependency) {
        init(context, dependency, null);
    }

    /**
     * False until setAppSupportTraceVersion2(true) is called; init does not change it.
     */
    public static boolean isAppSupportTraceVersion2() {
        return isAppSupportTraceVersion2;
    }

    public static void loadSensorsAndRegisterLifecycleCallbacks(@NonNull Context context){
        // Called only for its side effect; the returned instance is not kept.
        MySensorsDataAPI.getInstance();
        AnalyticsActivityLifecycleCallbacks.getInstance().register(context);
    }

    /**
     * 通知框架某个Activity显示出来了。
     *
     * <p>适用于多页应用的某个Activity承载了多个页面，如果不主动通知框架，框架无法得知当前显示的页面是哪个。
     */
    public static void notifyPageShown(@NonNull Activity activity) {
        AnalyticsTools.requireParamNonNull(activity);
        // In debug mode a non-multi-page activity is treated as misuse and throws; in release the
        // check is skipped and the notice is forwarded anyway.
        if (getDependency().isDebug() && !AnalyticsTools.isMultiPageActivity(activity)) {
            throw new AnalyticsMisuseException(String.format(Locale.ROOT, "Activity %s is not a multi-page activity", AnalyticsTools.getClassName(activity)));
        }
        ActivityStateManager.getInstance().notifyPageShown(activity);
    }

    /**
     * 手动记录某个事件发生
     */
    public static void recordEvent(@NonNull String eventId, @NonNull Map<String, String> data) {
        AnalyticsTools.requireParamNonNull(eventId);
        AnalyticsTools.requireParamNonNull(data);

        // Guarded by the flag so data.toString() is not built when logging is off.
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "recordEvent, eventId: %s, data: %s", eventId, data.toString());
        }

        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBeanForExternalEvent();
        eventBean.mEventId = eventId;
        // Each map entry becomes a string property of the event data; an empty map still stores an
        // event carrying only its id.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            eventBean.mEventData.addProperty(entry.getKey(), entry.getValue());
        }

        AnalyticsStorageManager.getInstance().insertEvent(eventBean);
    }

    public static void setAppSupportTraceVersion2(boolean supportTraceVersion2) {
        isAppSupportTraceVersion2 = supportTraceVersion2;
    }

    /**
     * 设置 ViewTracker 曝光统计功能的开关
     * @param context 初始化ViewTracker的必需参数，默认会调用 Context#getApplicationContext()
     * @param trackerExposure 外统是否进行曝光统计
     * @param logOpen 是否输出LOGcat日志
     */
    public static void switchTrackerExposureFeature(@NonNull Context context, boolean trackerExposure, boolean logOpen) {
        // Keeps the application context, not the passed one, so an Activity passed here is not
        // held by the static config.
        ViewTrackerConfig.mApplication = context.getApplicationContext();
        ViewTrackerConfig.trackerExposureOpen = trackerExposure;
        ViewTrackerConfig.logOpen = logOpen;
    }

    /**
     * 初始化框架。
     */
    public static void init(@NonNull Context context, @NonNull AnalyticsSdkDependency dependency, @Nullable Interceptor interceptor) {
        init(context, dependency, interceptor, false);
    }

    public static void init(@NonNull Context context, @NonNull AnalyticsSdkDependency dependency, @Nullable Interceptor interceptor, boolean viewTracker) {
        // With viewTracker true, context is not checked and sensors and lifecycle callbacks are
        // not set up; context must still be non-null because switchTrackerExposureFeature
        // dereferences it below.
        if (viewTracker) {
            AnalyticsTools.requireParamNonNull(dependency);
            sAnalyticsSdkDependency = dependency;
            sInterceptor = interceptor;
        } else {
            AnalyticsTools.requireParamNonNull(context);
            AnalyticsTools.requireParamNonNull(dependency);
            sAnalyticsSdkDependency = dependency;
            sInterceptor = interceptor;
            loadSensorsAndRegisterLifecycleCallbacks(context);
        }

        // Logging follows the host's debug flag, and exposure tracking is always switched on, with
        // its logcat output tied to the same flag.
        LJAnalyticsLog.LOG = dependency.isDebug();


        switchTrackerExposureFeature(context, true, dependency.isDebug());
    }

}
