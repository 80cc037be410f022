/*
 * Records a check-state change on a compound button as event id "7", the same id that view clicks,
 * list item clicks and dialog button clicks use.
 */
package com.cydetec.sdk.analytics.internal.event;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * CompoundButton(CheckBox/RadioButton/Switch/ToggleButton) check state change event Bean
 *
 */
public class CompoundButtonCheckChangeEvent implements AnalyticsEventBeanGenerator {
    public final ViewEventBasicBean mClickBasicBean;
    public final boolean mChecked;

    public CompoundButtonCheckChangeEvent(@NonNull ViewEventBasicBean clickBasicBean, boolean checked) {
        this.mClickBasicBean = clickBasicBean;
        this.mChecked = checked;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        this.mClickBasicBean.fillAnalyticsEventField(eventBean);
        // Only the basic bean's fields and the id reach the event. mChecked is not written to the
        // event data, so it is visible only through toString.
        eventBean.mEventId = "7";
    }

    @NonNull
    @Override
    public String toString() {
        return "BtnCheckStateChange: checked: " + mChecked + ", " + mClickBasicBean.toString();
    }
}
