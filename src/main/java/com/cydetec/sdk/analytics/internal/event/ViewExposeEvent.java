/*
 * Turns a view's basic event fields into an exposure event for a chosen control.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * 指定控件曝光埋点事件
 *
 */
public class ViewExposeEvent implements AnalyticsEventBeanGenerator {

    public final ViewEventBasicBean mBasicBean;

    public ViewExposeEvent(@NonNull ViewEventBasicBean basicBean) {
        this.mBasicBean = basicBean;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        // Unlike the other generators here it sets no event id, so mEventId keeps whatever the
        // basic bean or the passed AnalyticsEventBean already holds.
        mBasicBean.fillAnalyticsEventField(eventBean);
    }

}
