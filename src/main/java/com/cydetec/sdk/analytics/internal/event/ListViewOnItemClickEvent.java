/*
 * Records an AdapterView item click as event id "7". The parent view id is kept with the click
 * fields for debugging output.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.util.Locale;

/**
 * AdapterView Item click event
 *
 */
public class ListViewOnItemClickEvent implements AnalyticsEventBeanGenerator {
    public final ViewEventBasicBean mClickBasicBean;
    public final String mParentViewId;

    public ListViewOnItemClickEvent(@NonNull ViewEventBasicBean clickBasicBean, String parentViewId) {
        this.mClickBasicBean = clickBasicBean;
        this.mParentViewId = parentViewId;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mClickBasicBean.fillAnalyticsEventField(eventBean);
        // Only the basic bean's fields and the id are written. mParentViewId appears only in
        // toString.
        eventBean.mEventId = "7";
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "ListItemClick: parentId:%s, %s", mParentViewId, mClickBasicBean.toString());
    }
}
