package com.cydetec.sdk.analytics.internal.collector;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.processor.AnalyticsEventDispatcher;
import com.cydetec.sdk.analytics.utils.ScrollViewCollector;

public class ScrollViewCollectorImpl implements ScrollViewCollector {
    private ScrollView mScrollView;
    private int mMaxScrollDistance = 0;

    private ScrollViewCollectorImpl(@NonNull ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public static ScrollViewCollectorImpl newCollector(@NonNull ScrollView scrollView) {
        return new ScrollViewCollectorImpl(scrollView);
    }

    /**
     * Only t is compared. The maximum is taken over the offsets the view scrolled to.
     */
    @Override
    public void onScrollChanged(int t, int oldt) {
        if (t > mMaxScrollDistance) {
            mMaxScrollDistance = t;
        }
    }

    public void report() {
        // A missing view or a view with no children reports nothing.
        if (mScrollView == null || mScrollView.getChildCount() <= 0) {
            return;
        }

        View childView = mScrollView.getChildAt(0);

        int scrollViewShownHeight = mScrollView.getHeight() - mScrollView.getPaddingTop() - mScrollView.getPaddingBottom();

        // True once the maximum reaches the scroll range. Example: child 3000 px and visible height
        // 1000 px give true when the maximum is at least 2000.
        boolean reachedBottom = (childView.getHeight() - scrollViewShownHeight) <= mMaxScrollDistance;

        AnalyticsEventDispatcher.getInstance().onScrollViewEvent(mScrollView, mMaxScrollDistance, reachedBottom);
    }
}
