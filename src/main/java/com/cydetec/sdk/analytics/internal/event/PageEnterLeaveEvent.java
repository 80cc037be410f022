/*
 * Describes entering or leaving a page as event id "6". It stores the action under "status" and
 * optional extra JSON under "extra" after the shared EventBasicBean fields have been filled.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.internal.event.bean.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Page/Activity/View Enter or Leave Event Bean
 *
 */
public class PageEnterLeaveEvent implements AnalyticsEventBeanGenerator {

    private static final String KEY_ACTION = "status";
    private static final String KEY_EXTRA = "extra";
    public static final String ACTION_ENTER = "1";
    public static final String ACTION_LEAVE = "0";

    @NonNull
    public final EventBasicBean mEventBasicBean;
    public final JsonObject mExtraParams;
    @Action
    public final String mAction;

    public PageEnterLeaveEvent(@NonNull EventBasicBean eventBasicBean, @Action String action, @Nullable JsonObject extraParams) {
        this.mEventBasicBean = eventBasicBean;
        this.mAction = action;
        // Null or empty extras are stored as null. Otherwise the object returned by
        // GsonUtils.deepCopy is kept instead of the caller's own JsonObject.
        this.mExtraParams = GsonUtils.isEmpty(extraParams) ? null : GsonUtils.deepCopy(extraParams);
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mEventBasicBean.fillAnalyticsEventField(eventBean);
        eventBean.mEventId = "6";
        eventBean.mEventData.addProperty(KEY_ACTION, String.valueOf(mAction));
        // Gson's JsonObject.add stores JsonNull for a null value, so events without extras still
        // carry "extra" as JSON null.
        eventBean.mEventData.add(KEY_EXTRA, mExtraParams);
    }

    @Override
    public String toString() {
        // Any action other than ACTION_ENTER prints as "leave", and the extras are not shown.
        return String.format(Locale.ROOT, "PageEnterLeaveEvent: action:%s, %s", ACTION_ENTER.equals(mAction) ? "enter" : "leave", mEventBasicBean.toString());
    }

    @StringDef({ACTION_ENTER, ACTION_LEAVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
