/*
 * Describes an app start or stop as event id "5". fillAnalyticsEventField first lets the shared
 * EventBasicBean write the common fields, then sets the id and a "status" property that holds the
 * action string.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.cydetec.sdk.analytics.internal.event.bean.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * App Start Or Stop event bean.
 *
 */
public class AppStartStopEvent implements AnalyticsEventBeanGenerator {

    /**
     * Event data key under which the action string is stored.
     */
    private static final String KEY_ACTION = "status";
    /**
     * app start in context of EventId:5
     */
    public static final String ACTION_START = "1";
    /**
     * app stop in context of EventId:5
     */
    public static final String ACTION_STOP = "0";

    @NonNull
    public final EventBasicBean mEventBasicBean;
    @Action
    public final String mAction;

    public AppStartStopEvent(@NonNull EventBasicBean eventBasicBean, @Action String action) {
        this.mEventBasicBean = eventBasicBean;
        this.mAction = action;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mEventBasicBean.fillAnalyticsEventField(eventBean);
        // Set after the basic bean has filled its fields, so this id wins if that call also wrote
        // one.
        eventBean.mEventId = "5";
        // String.valueOf turns a null action into the text "null" rather than failing.
        eventBean.mEventData.addProperty(KEY_ACTION, String.valueOf(mAction));
    }

    @Override
    public String toString() {
        // Any action other than ACTION_START, null included, prints as "stop".
        return String.format(Locale.ROOT, "AppStartStopEvent: %s, %s", ACTION_START.equals(mAction) ? "start" : "stop", mEventBasicBean.toString());
    }

    @StringDef({ACTION_START, ACTION_STOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
