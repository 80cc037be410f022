/*
 * ScrollView that hands every scroll position change to a ScrollViewCollector obtained from
 * AnalyticsUtils for this view, after the framework has handled the scroll. The collector is
 * looked up on first use and kept in a field for later calls.
 */
package com.cydetec.sdk.analytics.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cydetec.sdk.analytics.utils.AnalyticsUtils;
import com.cydetec.sdk.analytics.utils.ScrollViewCollector;

public class AnalyticsScrollView extends ScrollView {


    private ScrollViewCollector mCollector;

    public AnalyticsScrollView(Context context) {
        super(context);
    }

    public AnalyticsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalyticsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public AnalyticsScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null result is not cached, so the lookup is retried on every scroll until AnalyticsUtils
     * returns a collector.
     */
    @Nullable
    private ScrollViewCollector getCollector() {
        if (mCollector != null) {
            return mCollector;
        }
        return (mCollector = AnalyticsUtils.getCollector(this));
    }

    @Override
    public void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        final ScrollViewCollector collector = getCollector();
        if (collector != null) {
            // Only the new offsets are forwarded; the previous oldL and oldT values are dropped.
            collector.onScrollChanged(l, t);
        }
    }
}
