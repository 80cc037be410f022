/*
 * Records a dialog button press as event id "7". The raw button value is turned into a readable
 * word and stored under "item_id" after the basic bean has written the shared fields.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.bean.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * Dialog or AlertDialog button click event
 *
 */
public class DialogButtonClickEvent implements AnalyticsEventBeanGenerator {
    private static final String KEY_CLICKED_BUTTON = "item_id";
    public final EventBasicBean mBasicBean;
    public final int mClickedButton;

    /**
     * The bean is not checked here; both fillAnalyticsEventField and toString call through it.
     */
    public DialogButtonClickEvent(EventBasicBean basicBean, int clickedButton) {
        this.mBasicBean = basicBean;
        this.mClickedButton = clickedButton;
    }

    /**
     * Maps the DialogInterface button constants to words. For example, BUTTON_POSITIVE gives
     * "positive", and a value outside the three constants, such as 2, gives "unknown(2)".
     */
    private static String getDialogButtonDesc(int clickedButton) {
        String desc;
        switch (clickedButton) {
            case DialogInterface.BUTTON_POSITIVE:
                desc = "positive";
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                desc = "negative";
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                desc = "neutral";
                break;
            default:
                desc = "unknown(" + clickedButton + ")";
        }
        return desc;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mBasicBean.fillAnalyticsEventField(eventBean);
        eventBean.mEventId = "7";
        // The event stores the descriptive word, not the raw int, so a list item index shows up as
        // "unknown(n)".
        eventBean.mEventData.addProperty(KEY_CLICKED_BUTTON, getDialogButtonDesc(mClickedButton));
    }

    @Override
    public String toString() {
        // Uses the same word mapping as the stored event.
        return "DialogButtonClickEvent{" +
                "mBasicBean=" + mBasicBean +
                ", mClickedButton=" + getDialogButtonDesc(mClickedButton) +
                '}';
    }
}
