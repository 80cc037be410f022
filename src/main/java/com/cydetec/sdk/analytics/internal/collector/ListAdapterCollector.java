/*
 * Holds the highest item position seen for one AdapterView and its adapter, and sends that single
 * number to the dispatcher when report is called.
 */
package com.cydetec.sdk.analytics.internal.collector;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.cydetec.sdk.analytics.internal.processor.AnalyticsEventDispatcher;

/**
 * 仅仅是用于保存某一个页面列表items曝光最大值
 */
public class ListAdapterCollector {
    private final AdapterView mAdapterView;
    private final Adapter mAdapter;
    /**
     * Starts at 0, so position 0 or negative positions never change it.
     */
    private int mMaxPosition = 0;

    public ListAdapterCollector(AdapterView adapterView, Adapter adapter) {
        mAdapterView = adapterView;
        mAdapter = adapter;
    }

    public void report() {
        AnalyticsEventDispatcher.getInstance().onListAdapterEvent(mAdapterView, mAdapter, mMaxPosition);
    }

    /**
     * Keeps the larger value; for example 4, then 2, then 7 leaves 7.
     */
    public void updateMaxPosition(int position) {
        if (position > mMaxPosition) {
            mMaxPosition = position;
        }
    }
}
