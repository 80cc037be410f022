/*
 * Turns a view's basic event fields into a click event with id "7", the same id the dialog, list
 * item and check-change events use.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * Click Event Bean Class
 *
 */
public class ViewClickEvent implements AnalyticsEventBeanGenerator {
    public final ViewEventBasicBean mBasicBean;

    public ViewClickEvent(@NonNull ViewEventBasicBean basicBean) {
        this.mBasicBean = basicBean;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mBasicBean.fillAnalyticsEventField(eventBean);
        // Set after the basic bean has filled its fields, so this id wins if that call also wrote
        // one.
        eventBean.mEventId = "7";
    }

    @NonNull
    @Override
    public String toString() {
        return "ViewClick: " + mBasicBean.toString();
    }

}
