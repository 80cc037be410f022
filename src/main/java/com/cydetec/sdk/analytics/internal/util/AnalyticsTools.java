/*
 * Resolves the page an analytics event belongs to and supplies small shared helpers.
 * getCurrentActivity walks a view's context chain to an Activity, then falls back to an
 * activity-id lookup and finally to the current or paused page tracked by ActivityStateManager.
 * Page ids come from an implemented interface first and from a class annotation second, and
 * getUiCodeOrClassName adds the class name as a last resort. The other helpers check arguments,
 * stamp and format event times, and give class names for log messages.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.dependency.AnalyticsPageInfo;
import com.cydetec.sdk.analytics.dependency.AnalyticsPidInfo;
import com.cydetec.sdk.analytics.internal.appstate.lifecycle.ActivityStateManager;
import com.cydetec.sdk.analytics.utils.AnalyticsUtils;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用的工具类方法归并至此.
 */
@SuppressWarnings("unused")
public class AnalyticsTools {
    private static final String TAG = "AnalyticsTools";

    /**
     * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance
     * on its first get(). Locale.ROOT keeps the digits and separators the same on every device
     * locale, but the time zone is still the default one.
     */
    private static final ThreadLocal<SimpleDateFormat> sFormalDateTimeFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            // 线程安全
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        }
    };

    private AnalyticsTools() {
        throw new AssertionError("No instance");
    }

    /**
     * Fails with IllegalArgumentException rather than NullPointerException and returns the
     * argument unchanged, so it can be used inline in an assignment.
     */
    public static <T extends Object> T requireParamNonNull(T object) {
        if (object == null) {
            throw new IllegalArgumentException("arg is null");
        } else {
            return object;
        }
    }

    /**
     * The message names the argument; for example, passing "adapter" as the name gives "adapter is
     * null".
     */
    public static <T extends Object> T requireParamNonNull(T object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " is null");
        }
        return object;
    }

    @Nullable
    public static Activity getCurrentActivity(@Nullable View v) {
        Activity activity = null;
        Context context = null;
        if (v != null) {
            context = v.getContext();
            activity = getActivityFromContext(context);
        }

        // Reached when v is null or its context chain holds no Activity, for example a view built
        // on the application context.
        if (activity == null) {
            // only for activity id approach
            // 通过view.getActivityId反查
            String activityId = AnalyticsUtils.getViewInActivityId(v);
            if (!TextUtils.isEmpty(activityId)) {
                activity = ActivityStateManager.getInstance().getActivityByActivityId(activityId);
            }
            // fallback to use resumed activity
            // 取当前页面（或暂停数据上报的页面）
            if (activity == null) {
                activity = getActivityFromTopActivity();
            }
        }

        // The base context is printed as well, to show what the wrapper held instead of an
        // Activity.
        if (LJAnalyticsLog.LOG && activity == null) {
            Context baseContext = null;
            if (context instanceof ContextWrapper) {
                ContextWrapper ctxWrapper = (ContextWrapper) context;
                baseContext = ctxWrapper.getBaseContext();
            }
            String basicInfo = String.format(Locale.ROOT, "can not find associated activity for view %s, context: %s, baseContext: %s",
                    getClassName(v),
                    getClassName(context),
                    getClassName(baseContext));
            LJAnalyticsLog.e(TAG, basicInfo);
        }

        return activity;
    }

    @Nullable
    private static Activity getActivityFromContext(@Nullable Context context) {
        // Unwraps recursively. A ContextThemeWrapper around an Activity returns that Activity on
        // the second call. A null context, or a chain that ends in a base that is not an Activity,
        // gives null.
        if (context instanceof Activity) {
            return ((Activity) context);
        }

        if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @Nullable
    private static Activity getActivityFromTopActivity() {
        ActivityStateManager asm = ActivityStateManager.getInstance();
        // Only when the state manager has no current activity is the previous page considered, and
        // only if it is recorded as paused; otherwise null is returned.
        Activity topActivity = asm.getCurrentActivity();
        if (topActivity == null) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "getTopActivity: curr:[%s, %s], prev:[%s, %s]",
                        asm.getCurrentUiCode(), asm.getCurrentActivityClass(),
                        asm.getPreviousUiCode(), asm.getPreviousActivityClass());
            }
            // 5: 上一个页面处于 paused 状态
            if (asm.getPreviousActivityState() == 5) {
                topActivity = asm.getPreviousActivity();

                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.d(TAG, "get current activity from previous in paused state: %s", AnalyticsTools.getSimpleClassName(topActivity));
                }
            }
        }
        return topActivity;
    }

    public static String getPid(@Nullable Activity activity) {
        return getPidImpl(activity);
    }

    public static String getUiCode(@Nullable Activity activity) {
        return getUiCodeImpl(activity);
    }

    /**
     * 先查接口，再查注解
     */
    private static String getUiCodeImpl(@Nullable Object object) {
        if (object == null) {
            return null;
        }

        // If the page's own getAnalyticsPageId throws, the error is logged and swallowed, and the
        // lookup falls through to the annotation. An empty id falls through the same way.
        try {
            if (object instanceof AnalyticsPageInfo) {
                String uiCode = ((AnalyticsPageInfo) object).getAnalyticsPageId();
                if (!TextUtils.isEmpty(uiCode)) {
                    return uiCode;
                }
            }
        } catch (Throwable e) {
            LJAnalyticsLog.release_w(TAG, "getUiCodeImpl>> e:" + e);
        }

        return AnalyticsUtils.getPageIdAnnotation(object.getClass());
    }

    /**
     * 先查接口，再查注解, 再查类名
     */
    public static String getUiCodeOrClassName(@Nullable Object object) {
        // An object with neither a non-empty interface id nor an annotation gives its fully
        // qualified class name. A null object gives null from both steps.
        String uiCode = getUiCodeImpl(object);
        return TextUtils.isEmpty(uiCode) ? getClassName(object) : uiCode;
    }

    /**
     * Uses the same order as the UI code lookup but has no try/catch, so an exception from
     * getAnalyticsPid reaches the caller.
     */
    public static String getPidImpl(@Nullable Object object) {
        if (object == null) {
            return null;
        }

        if (object instanceof AnalyticsPidInfo) {
            String pid = ((AnalyticsPidInfo) object).getAnalyticsPid();
            if (!TextUtils.isEmpty(pid)) {
                return pid;
            }
        }

        return AnalyticsUtils.getPidAnnotation(object.getClass());
    }

    public static boolean isMultiPageActivity(@Nullable Activity activity) {
        // True only when the activity implements AnalyticsPageInfo; a null activity gives false.
        return activity instanceof AnalyticsPageInfo;
    }

    /**
     * 获取 RecyclerView 的 Adapter 的 ID(可能为 UI Code 或类名)，方便设置 RecyclerView 监听器的时候，
     * 使用一个统一的 ID.
     */
    public static String getRecyclerViewIdFromAdapter(@NonNull RecyclerView.Adapter adapter) {
        // Adapters of the same class that have no page id share their class name as the id.
        return getUiCodeOrClassName(adapter);
    }

    /**
     * @return 事件触发时间（毫秒时间戳）
     * @see #formatFormalTime
     */
    public static long getEventTime() {
        return System.currentTimeMillis();
    }

    public static String formatFormalTime(long time) {
        final SimpleDateFormat dateTimeFormatter = sFormalDateTimeFormatter.get();
        // Output follows yyyy-MM-dd HH:mm:ss in the default time zone, and the milliseconds of the
        // timestamp are dropped.
        return dateTimeFormatter.format(new Date(time));
    }

    //--------------------------------------------- 日志辅助方法 ---------------------------------------------

    @Nullable
    public static String getClassName(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getName();
    }

    @Nullable
    public static String getSimpleClassName(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass().getSimpleName();
    }

    /**
     * Overload resolution picks this version for a Class argument, so passing a Class returns that
     * class's own name rather than "java.lang.Class". A bare null literal also resolves here,
     * because Class is more specific than Object.
     */
    public static String getClassName(@Nullable Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return clazz.getName();
    }

    public static String getSimpleClassName(@Nullable Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return clazz.getSimpleName();
    }

}
