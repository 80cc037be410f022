/*
 * Hands out one scroll collector per ScrollView instance for the current page and reports every
 * collector's maximum scroll offset when the page is left. Collectors are keyed by identity hash,
 * and the map is cleared after reporting.
 */
package com.cydetec.sdk.analytics.internal.collector;

import android.util.SparseArray;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.utils.ScrollViewCollector;

/**
 * 需要自动化埋点可以实现接口 {@link ScrollViewCollector}
 */
public class ScrollViewCollectorManager {
    private static final String TAG = "ScrollViewCollectorManager";

    private final SparseArray<ScrollViewCollectorImpl> mScrollCollector = new SparseArray<>();

    /**
     * Collectors are reported in SparseArray key order, then removed.
     */
    public void beforeActivityLeave() {
        int size = mScrollCollector.size();
        for (int i = 0; i < size; i++) {
            ScrollViewCollectorImpl scrollCollector = mScrollCollector.valueAt(i);
            scrollCollector.report();
        }

        mScrollCollector.clear();
    }

    /**
     * Returns the existing collector for this view instance if there is one, so repeated calls
     * keep accumulating into the same maximum.
     */
    public ScrollViewCollector obtainScrollCollector(@NonNull ScrollView scrollView) {
        int identityHashCode = System.identityHashCode(scrollView);

        ScrollViewCollectorImpl scrollViewCollector = mScrollCollector.get(identityHashCode);

        if (scrollViewCollector == null) {
            scrollViewCollector = ScrollViewCollectorImpl.newCollector(scrollView);
            mScrollCollector.put(identityHashCode, scrollViewCollector);
        }
        return scrollViewCollector;
    }
}
