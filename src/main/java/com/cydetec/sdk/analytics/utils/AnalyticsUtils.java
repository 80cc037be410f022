package com.cydetec.sdk.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.R;
import com.cydetec.sdk.analytics.annotations.PageId;
import com.cydetec.sdk.analytics.annotations.Pid;
import com.cydetec.sdk.analytics.dependency.AnalyticsBasePageParams;
import com.cydetec.sdk.analytics.dependency.AnalyticsExtraParams;
import com.cydetec.sdk.analytics.internal.appstate.PageDataManager;

import java.util.Map;

/**
 * Static helpers that keep analytics data on a View as tags: -9005 expose flag, -9006 tracking
 * version, -9007 expose id, -9008 in-activity id, plus the R.id keys.
 */
public class AnalyticsUtils {

    private AnalyticsUtils() {
        throw new AssertionError("No instance");
    }

    /**
     * Returns false for a null context, and also if reading the application info throws.
     */
    public static boolean appDebuggable(Context context) {
        if (context == null) return false;
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * One counter shared by all views. It restarts at 0 with the process, so ids are only distinct
     * within one run.
     */
    private static int INCRE_TAG_NUM = 0;

    /**
     * DIG_2.0_EXPOSE_ID_x
     */
    private static String createUniqueExposeId() {
        // Post-increment hands out the current value first. The first two calls give
        // "DIG_2.0_EXPOSE_ID_0" and then "DIG_2.0_EXPOSE_ID_1".
        return "DIG_2.0_EXPOSE_ID_" + INCRE_TAG_NUM++;
    }

    /**
     * 获取 基础PgPage
     *
     * @param pageParams data
     * @return data
     */
    @Nullable
    public static Map<String, Object> getBasePageParams(@Nullable final Object pageParams) {
        if (pageParams instanceof AnalyticsBasePageParams) {
            return ((AnalyticsBasePageParams) pageParams).getBasePageParams();
        } else {
            return null;
        }
    }

    /**
     * 获取附加参数
     *
     * @param pageParams data
     * @param pid        pid of ui element
     * @return extra data
     */
    @Nullable
    public static JsonObject getExtraParams(@Nullable final Object pageParams, final int pid) {
        if (pageParams instanceof AnalyticsExtraParams) {
            return ((AnalyticsExtraParams) pageParams).getExtraParams(pid);
        } else {
            return null;
        }
    }

    /**
     * 获取组件PgPid的注解 - PageId
     *
     * @param clz 组件类
     * @return 组件PgPid
     */
    @Nullable
    public static String getPageIdAnnotation(@NonNull Class<?> clz) {
        PageId pgPageId = clz.getAnnotation(PageId.class);
        return pgPageId != null ? pgPageId.value() : null;
    }

    /**
     * 获取组件PgPid的注解 - Pid
     *
     * @param clz 组件类
     * @return 组件PgPid
     */
    @Nullable
    public static String getPidAnnotation(@NonNull Class<?> clz) {
        Pid pgPid = clz.getAnnotation(Pid.class);
        return pgPid != null ? pgPid.value() : null;
    }

    /**
     * 用于ListCell中的 曝光/点击的 附加参数
     * 不存在时创建并保存到 view 上
     *
     * @param viewWithExtParam ui element
     * @return extra
     */
    @NonNull
    public static JsonObject getExtraParamObject(@NonNull View viewWithExtParam) {
        if (viewWithExtParam == null) return new JsonObject();

        Object obj = viewWithExtParam.getTag(R.id.analytics_sdk_event_extra);
        // The stored object itself is returned, so callers add fields to it in place.
        if (obj instanceof JsonObject) {
            return (JsonObject) obj;
        } else {
            JsonObject object = new JsonObject();
            viewWithExtParam.setTag(R.id.analytics_sdk_event_extra, object);
            return object;
        }
    }

    /**
     * set the associated element id of the view
     *
     * @param view ui element
     * @param id   id of associating
     */
    public static void setViewAssociatedId(@NonNull View view, String id) {
        view.setTag(R.id.analytics_sdk_view_associated_id, id);
    }

    /**
     * set pid to view for view positioning
     * This method combines
     * setViewId(),
     * setViewAssociatedId(),
     * setViewExposeFlag()
     * and setViewTrackingVersion()
     *
     * @param view             view
     * @param viewPid          pid
     * @param eleId            associatedId
     * @param needViewOnScreen need view on screen
     */
    public static void setViewDigV2Param(@NonNull View view, @NonNull String viewPid, @Nullable String eleId, boolean needViewOnScreen) {
        // An empty pid or element id leaves any earlier value on the view untouched. The expose
        // flag and version "2.0" are always rewritten.
        if (!TextUtils.isEmpty(viewPid)) {
            setViewId(view, viewPid);
        }

        if (!TextUtils.isEmpty(eleId)) {
            setViewAssociatedId(view, eleId);
        }
        setViewExposeFlag(view, needViewOnScreen);
        setViewTrackingVersion(view, "2.0");
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.i("", "setViewDigV2Param: itemId:" + viewPid + ";eleId:" + eleId + ";exposed:" + needViewOnScreen);
        }
    }

    /**
     * 设置是否需要可见才统计曝光，开启时生成新的点击曝光id
     *
     * @param view             view
     * @param needViewOnScreen need view on screen
     */
    public static void setViewExposeFlag(@NonNull View view, boolean needViewOnScreen) {
        if (needViewOnScreen) {
            // Each call with true issues a fresh expose id. Turning the flag off clears only -9005
            // and leaves the last expose id on -9007.
            view.setTag(-9005, needViewOnScreen);
            //重置需要重新生成新的 点击曝光id
            view.setTag(-9007, createUniqueExposeId());
        } else {
            view.setTag(-9005, null);
        }
    }

    /**
     * 是否需要可见才统计曝光
     *
     * @param view view
     * @return data
     */
    public static boolean isViewNeedExpose(@NonNull View view) {
        Object o = view.getTag(-9005);
        // A missing tag, or anything that is not a Boolean under -9005, counts as false.
        if (o != null && o instanceof Boolean) {
            return (boolean) o;
        } else {
            return false;
        }
    }

    public static void setViewTrackingVersion(@NonNull View view, String trackVersion) {
        view.setTag(-9006, trackVersion);
    }

    public static String getViewTrackingVersion(@NonNull View view) {
        Object o = view.getTag(-9006);
        if (o != null) {
            // Non-String tags are turned into text with String.valueOf.
            return String.valueOf(o);
        } else {
            return null;
        }
    }

    /**
     * 同时设置曝光标记与埋点版本
     *
     * @param view             view
     * @param needViewOnScreen need view on screen
     * @param trackVersion     track version
     */
    public static void setViewExposeFlag(@NonNull View view, boolean needViewOnScreen, String trackVersion) {
        setViewExposeFlag(view, needViewOnScreen);
        setViewTrackingVersion(view, trackVersion);
    }

    /**
     * get the associated element id of the view
     *
     * @param view view
     * @return data
     */
    public static String getViewAssociatedId(@NonNull View view) {
        if (view.getTag(R.id.analytics_sdk_view_associated_id) != null) {
            // Throws ClassCastException if something other than a String was stored under this
            // tag.
            return (String) view.getTag(R.id.analytics_sdk_view_associated_id);
        }
        return null;
    }

    /**
     * set a id to one view
     *
     * @param id id
     */
    public static void setViewId(@NonNull View view, CharSequence id) {
        // The id goes to both the content description and a tag. Accessibility services also read
        // the content description.
        view.setContentDescription(id);
        view.setTag(R.id.analytics_sdk_view_item_id, id);
    }

    /**
     * set a id to one view
     *
     * @param viewInActivityId view
     */
    public static void setViewInActivityId(@NonNull View view, String viewInActivityId) {
        view.setTag(-9008, viewInActivityId);
    }

    /**
     * view id: the content description, or the item id tag when it is empty
     *
     * @param view block
     * @return data
     */
    public static CharSequence getViewId(@NonNull View view) {
        CharSequence viewId = view.getContentDescription();
        // The content description wins, so changing it later overrides the id set by setViewId.
        if (TextUtils.isEmpty(viewId)) {
            Object itemId = view.getTag(R.id.analytics_sdk_view_item_id);
            if (itemId != null) {
                // Throws ClassCastException if the tag holds something other than a CharSequence.
                viewId = (CharSequence) itemId;
            }
        }

        return viewId;
    }

    /**
     * 获取 view 的唯一曝光id
     *
     * @param view view
     * @return data
     */
    public static String getViewExposeId(@NonNull View view) {
        if (view == null) return "";
        Object o = view.getTag(-9007);
        // A view without an expose id yields "" rather than null.
        return o != null ? (String) o : "";
    }

    /**
     * @param view view
     * @return data
     */
    @Nullable
    public static String getViewInActivityId(@NonNull View view) {
        if (view == null) return "";
        Object o = view.getTag(-9008);
        // Returns "" rather than null when the tag is absent.
        return o != null ? (String) o : "";
    }

    @Nullable
    public static ScrollViewCollector getCollector(@NonNull ScrollView scrollView) {
        return PageDataManager.getInstance().obtainScrollCollector(scrollView);
    }

}
