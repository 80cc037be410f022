/*
 * Builds scroll events with id "8" for lists and scroll views. The two factories fill only the
 * fields that fit each source and put -1 in the other one. All four measures are written to the
 * event data as strings, next to a screen resolution that is read once per process.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.device.DeviceUtil;
import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * List/RecyclerView/ScrollView scroll event data model
 *
 */
public class ListScrollEvent implements AnalyticsEventBeanGenerator {
    public static final int NOT_BOTTOM = 0;
    public static final int REACH_BOTTOM = 1;
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_SCROLL_LEN = "scroll_len";
    // list item index
    public static final String KEY_INDEX = "index";
    public static final String KEY_IS_BOTTOM = "is_bottom";
    /**
     * Computed once in the static initializer, so ContextHolder.appContext() must be usable when
     * the class is first loaded.
     */
    private static final String SCREEN_RESOLUTION = getScreenResolution();

    /**
     * Unlike the other fields this one is not final, so it can be replaced after construction.
     */
    public ViewEventBasicBean mViewEventBasicBean;

    public final String mScreenResolution;
    public final int mScrollLength;
    public final int mMaxIndex;
    public final int mIsBottom;

    /**
     * Private, so instances come only from newListEvent and newScrollViewEvent.
     */
    private ListScrollEvent(@NonNull ViewEventBasicBean basicBean, String screenResolution, int scrollLength, int maxIndex, @BOTTOM_STATUS int isBottom) {
        this.mViewEventBasicBean = basicBean;
        this.mScreenResolution = screenResolution;
        this.mScrollLength = scrollLength;
        this.mMaxIndex = maxIndex;
        this.mIsBottom = isBottom;
    }

    /**
     * 获取屏幕像素，比如 720*1280
     *
     * @return 屏幕像素(例如 720*1280), 获取失败返回空值
     */
    private static String getScreenResolution() {
        // DeviceUtil's "WxH" text is rewritten with '*', turning "720x1280" into "720*1280". An
        // empty or null result is returned unchanged.
        Context context = ContextHolder.appContext();
        String size = DeviceUtil.getScreenSize(context);
        if (!TextUtils.isEmpty(size)) {
            size = size.replace('x', '*');
        }
        return size;
    }

    public static ListScrollEvent newListEvent(@NonNull ViewEventBasicBean clickBasicBean, int maxIndex) {
        // List events carry no scroll length (-1) and are always NOT_BOTTOM. For example, maxIndex
        // 12 yields scroll_len "-1", index "12", is_bottom "0".
        return new ListScrollEvent(clickBasicBean, SCREEN_RESOLUTION, -1, maxIndex, NOT_BOTTOM);
    }

    public static ListScrollEvent newScrollViewEvent(@NonNull ViewEventBasicBean clickBasicBean, int scrollLength, @BOTTOM_STATUS int isBottom) {
        // Scroll-view events carry no index (-1). isBottom should be NOT_BOTTOM or REACH_BOTTOM,
        // but that is checked only in source.
        return new ListScrollEvent(clickBasicBean, SCREEN_RESOLUTION, scrollLength, -1, isBottom);
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        mViewEventBasicBean.fillAnalyticsEventField(eventBean);
        eventBean.mEventId = "8";
        eventBean.mEventData.addProperty(KEY_RESOLUTION, mScreenResolution);
        // Numbers are stored as strings, so -1 is sent as "-1" rather than being left out.
        eventBean.mEventData.addProperty(KEY_SCROLL_LEN, String.valueOf(mScrollLength));
        eventBean.mEventData.addProperty(KEY_INDEX, String.valueOf(mMaxIndex));
        eventBean.mEventData.addProperty(KEY_IS_BOTTOM, String.valueOf(mIsBottom));
    }

    @Override
    public String toString() {
        // Only mIsBottom equal to 1 prints as "yes"; every other value prints as "no".
        return String.format(Locale.ROOT, "ListScrollEvent: %s, length:%d, index:%d, isBottom:%s, %s",
                mScreenResolution, mScrollLength, mMaxIndex, mIsBottom == 1 ? "yes" : "no", mViewEventBasicBean.toString());
    }

    @IntDef({NOT_BOTTOM, REACH_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BOTTOM_STATUS {
    }
}
