package com.cydetec.sdk.analytics.internal.collector;

import android.view.View;
import android.view.ViewConfiguration;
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
     * Only oldt is compared. The maximum is taken over the offsets the view scrolled away from.
     */
    @Override
    public void onScrollChanged(int t, int oldt) {
        if (oldt > mMaxScrollDistance) {
            mMaxScrollDistance = oldt;
        }
    }

    public void report() {
        // A missing view or a view with no children reports nothing.
        if (mScrollView == null || mScrollView.getChildCount() <= 0) {
            return;
        }

        View childView = mScrollView.getChildAt(0);

        int scrollOffset = ViewConfiguration.get(mScrollView.getContext()).getScaledOverflingDistance();
        int childScrollHeight = childView.getHeight() + scrollOffset;
        int scrollViewShownHeight = mScrollView.getHeight() - mScrollView.getPaddingTop() - mScrollView.getPaddingBottom();

        // Requires exact equality. Example: child 3000 px, overfling 6 px and visible height 1000
        // px give true only when the maximum is 2006.
        boolean reachedBottom = (childScrollHeight - scrollViewShownHeight) == mMaxScrollDistance;

        AnalyticsEventDispatcher.getInstance().onScrollViewEvent(mScrollView, mMaxScrollDistance, reachedBottom);
    }
}
